/*
 * Runs at app launch. It checks that the device's location settings allow high-accuracy updates,
 * starts the UDeviceServiceBind service, and then sends one broadcast carrying a JSON update
 * message. The settings check is asynchronous, so the service start and the broadcast happen
 * before its listeners fire.
 */
package com.dalvivo.getnetserviceapp;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed to startResolutionForResult, so the settings dialog's result can be
     * matched when it comes back to this activity.
     */
    private static final int REQUEST_CHECK_SETTINGS = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Log.d("GetnetServiceApp", String.format("versionCode: %d - versionName: %s", 16, "1_14"));



        // This only queues the location-settings check; its outcome arrives later through the task
        // listeners, so the steps below don't wait for it.
        setHighAccuracy();

        Log.d("GetnetServiceApp", "startService(UDeviceServiceBind) IN");
        Intent serviceIntent = new Intent(this, UDeviceServiceBind.class);
        // The explicit intent targets the service class directly; the activity neither binds to
        // the service nor keeps a reference to it.
        startService(serviceIntent);

        Log.d("GetnetServiceApp", "startService(UDeviceServiceBind) OUT");


        Log.d("GetnetServiceApp", "sendBroadcast(UPDATE) IN");
        Intent intent = new Intent();
        intent.setAction("");
        intent.putExtra("action", "");
        // msg holds a JSON object whose type field is "update" and whose data field names a
        // package and a version code.
        intent.putExtra("msg", "{\"data\":{\"packageName\":\"sunmi.tms.market\",\"versionCode\":1},\"flag\":0,\"time\":0,\"type\":\"update\"}");
        sendBroadcast(intent);
        Log.d("GetnetServiceApp", "sendBroadcast(UPDATE) OUT");

    }


    /**
     * Builds a high-accuracy location request at 2000 ms intervals and asks the settings client
     * whether the current device settings satisfy it. A resolvable failure opens the system dialog
     * that lets the user change the settings, and any other failure is dropped without action.
     */
    public void setHighAccuracy() {
        Log.i("LogCheck", "createLocationRequest");

        final LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        // The listeners below are registered with this activity, so they are removed when the
        // activity stops and can't fire into a stopped screen.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(MainActivity.this,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }
}
