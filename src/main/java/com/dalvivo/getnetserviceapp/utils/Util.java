/*
 * Static helpers in four groups: hex and byte conversions, add and subtract on big-endian base-256
 * digit arrays, text files in the app's private files directory, and card track strings. The track
 * helpers form a pipeline: getTrack1 and getTrack2 cut each track from one combined string,
 * decodeTrack1 and decodeTrack2 parse them into TrackData, mergeTracks combines the two with track
 * 1 winning, and injectTrackDataResponse writes the result into fixed columns of a response
 * string. readFile and writeFile both call checkCreateFile first, so reading a file that does not
 * exist yet returns an empty string instead of failing.
 */
package com.dalvivo.getnetserviceapp.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Formatter;
import java.util.Locale;

public class Util {

    /**
     * Each byte becomes two hex digits, and Formatter treats negative bytes as unsigned, so {0x0A,
     * -1} gives "0AFF".
     */
    public static String byteArrayToHexString(byte[] array) {
        Formatter formatter = new Formatter();
        for (byte b : array) {
            formatter.format("%02x", b);
        }
        return formatter.toString().toUpperCase();
    }

    /**
     * An odd-length string gets a leading zero first, so "ABC" becomes "0ABC" and then {10, 188}.
     */
    public static int[] hexStringToIntArray(String hexString) {
        if ((hexString.length() % 2) != 0) {
            hexString = "0" + hexString;
        }
        int[] returnValue = new int[hexString.length() / 2];
        int i1 = 0;
        for (int i2 = 0; i2 < returnValue.length; i2++, i1 += 2) {
            returnValue[i2] = Integer.parseInt(hexString.substring(i1, i1 + 2), 16);
        }
        return returnValue;
    }

    /**
     * Each value is padded to an even number of lowercase digits, so {10, 256} gives "0a" + "0100"
     * = "0a0100".
     */
    public static String intArrayToHexString(int[] values) {
        String interim = "";
        for (int i = 0; i < values.length; i++) {
            String hexaPart = Integer.toHexString(values[i]);
            if ((hexaPart.length() % 2) != 0) {
                hexaPart = "0" + hexaPart;
            }
            interim += hexaPart;
        }
        if((interim.length() % 2)!= 0){
            interim = "0" + interim;
        }
        return interim;
    }

    /**
     * numY must be no longer than numX, and the result keeps numX's length, so a final carry is
     * dropped. For example, {1,255}+{1} gives {2,0}, and {255}+{1} gives {0}.
     */
    public static int[] execSum(int[] numX, int[] numY) {
        int[] result = new int[numX.length];
        int i = numX.length - 1;
        int j = numY.length - 1;
        int flag = 0, sum;
        while (j >= 0) {
            sum = numY[j] + numX[i] + flag;
            result[i--] = sum % 256;
            flag = sum / 256;
            j--;
        }
        while (i >= 0) {
            sum = numX[i] + flag;
            result[i--] = sum % 256;
            flag = sum / 256;
        }
        return result;
    }

    /**
     * A borrow is paid by decrementing numX in place, so the caller's array changes. For example,
     * {1,0}-{1} borrows at the low byte (256+0-1=255), then numX[0] drops to 0, giving {0,255} and
     * leaving numX as {0,0}.
     */
    public static int[] execSub(int[] numX, int[] numY) {
        int[] result = new int[numX.length];
        int i = numX.length - 1;
        int j = numY.length - 1;
        int flag = 0;
        while (j >= 0) {
            if (flag == -1) {
                numX[i]--;
                flag = 0;
            }
            boolean borrow = numY[j] > numX[i];
            result[i] = (borrow ? 256 : 0) + numX[i] - numY[j];
            flag = borrow ? -1 : 0;
            i--;
            j--;
        }
        while (i >= 0) {
            if (flag == -1) {
                numX[i]--;
                flag = 0;
            }
            // A zero byte that lent to the byte below goes to -1 and borrows in turn.
            boolean borrow = numX[i] < 0;
            result[i] = (borrow ? 256 : 0) + numX[i--];
            flag = borrow ? -1 : 0;
        }
        return result;
    }

    /**
     * Two characters make one byte, high nibble first, in either letter case. An odd-length string
     * throws at the charAt(i + 1) call.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * A null array gives "". Otherwise & 0xFF maps each byte to 0–255 before padding to two
     * uppercase digits.
     */
    public static String byte2HexStr(byte[] b) {
        if (b == null) {
            return "";
        }
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            hs += (stmp.length() == 1) ? ("0" + stmp) : (stmp);
        }
        return hs.toUpperCase(Locale.getDefault()).trim();
    }

    /**
     * MODE_PRIVATE replaces any earlier content. IO errors are printed, not thrown, so a failed
     * write is silent to callers.
     */
    public static void writeFile(Context ctx, String filename, String content){
        try {
            checkCreateFile(ctx,filename);
            OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(ctx.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A "\n" goes before every line, so non-empty content starts with a newline, and callers trim
     * it off.
     */
    public static String readFile(Context ctx, String filename) {
        String ret = "";
        try {
            checkCreateFile(ctx,filename);
            InputStream inputStream = ctx.openFileInput(filename);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader( inputStreamReader );
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append("\n").append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * This builds the same getFilesDir path that openFileInput and openFileOutput use, so the
     * empty file created here is the one those calls open.
     */
    private static void checkCreateFile(Context ctx, String filename) {
        try {
            String path = ctx.getFilesDir().getPath()+"/"+filename;
            File file = new File(path);
            if(!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The offsets are fixed, and a string shorter than 87 characters throws
     * StringIndexOutOfBoundsException.
     */
    public static String getTrack1(String tracks){
        return tracks.substring(11,87);
    }

    /**
     * This needs at least 126 characters or substring throws.
     */
    public static String getTrack2(String tracks){
        return tracks.substring(89,126);
    }

    /**
     * The PAN runs from index 1 to the first '^' with spaces removed, and the name runs to the
     * second '^'. The trimmed rest gives the expiration as its first four characters plus "01",
     * and, unless exactly 13 characters remain, a service code from characters 4 to 6. For
     * example, "B1234 5678^DOE/J^2512101..." gives PAN "12345678", name "DOE/J", expiration
     * "251201" and service code "101". A blank track returns TrackData with unset fields, and a
     * missing '^' throws.
     */
    public static TrackData decodeTrack1(String track){

        String digits = null;
        TrackData data = new TrackData();

        if(track.trim().length()>0) {
            digits = track;

            int i = digits.indexOf("^");
            data.setPan(digits.substring(1, i).replace(" ", ""));
            digits = digits.substring(i + 1);

            i = digits.indexOf("^");
            data.setCardholderName(digits.substring(0, i));
            digits = digits.substring(i + 1).trim();

            if (digits.length() == 13) {
                // primeiro devolvo o shortExpiration version
                data.setExpirationDate(digits.substring(0, 4) + "01");
            } else {
                // primeiro devolvo o shortExpiration version
                data.setExpirationDate(digits.substring(0, 4) + "01");
                data.setServiceCode(digits.substring(4, 7));
            }
        }

        return data;

    }

    /**
     * This works like decodeTrack1, but the PAN starts at index 0 and ends at the first '='. There
     * is no name field.
     */
    public static TrackData decodeTrack2(String track){

        String digits = null;
        TrackData data = new TrackData();

        if(track.trim().length()>0) {

            digits = track;

            int i = digits.indexOf("=");
            data.setPan(digits.substring(0, i).replace(" ", ""));

            digits = digits.substring(i + 1).trim();

            if (digits.length() == 13) {
                // return the shortExpiration version
                data.setExpirationDate(digits.substring(0, 4) + "01");
            } else {
                // primeiro devolvo o shortExpiration version
                data.setExpirationDate(digits.substring(0, 4) + "01");
                data.setServiceCode(digits.substring(4, 7));
            }
        }

        return data;

    }

    /**
     * Each field is chosen separately: track1's value is used when it is non-null, otherwise
     * track2's value, which may itself be null.
     */
    public static TrackData mergeTracks(TrackData track1, TrackData track2){
        TrackData ret = new TrackData();

        if(track1.getPan()!=null){
            ret.setPan(track1.getPan());
        }else{
            ret.setPan(track2.getPan());
        }

        if(track1.getServiceCode()!=null){
            ret.setServiceCode(track1.getServiceCode());
        }else{
            ret.setServiceCode(track2.getServiceCode());
        }

        if(track1.getCardholderName()!=null){
            ret.setCardholderName(track1.getCardholderName());
        }else{
            ret.setCardholderName(track2.getCardholderName());
        }

        if(track1.getExpirationDate()!=null){
            ret.setExpirationDate(track1.getExpirationDate());
        }else{
            ret.setExpirationDate(track2.getExpirationDate());
        }

        return ret;

    }

    /**
     * resp must have at least 307 characters. The replaced block fills columns 233 to 306 exactly:
     * 2+19 for the PAN replace 233 to 253, 254 to 271 are copied, and then 3+26+6 = 35 brings the
     * position to 307.
     */
    public static String injectTrackDataResponse(TrackData track, String resp){
        String ret = "";

        ret = resp.substring(0,233);
        //add pan
        if(track.getPan()!=null){
            // two-digit pan length followed by the pan padded to 19
            ret += String.format("%02d",track.getPan().length());
            // fillSpaces only pads, so a PAN longer than 19 characters shifts every later column.
            ret += fillSpaces(track.getPan(),19);
        }else{
            ret += resp.substring(233,254);
        }

        ret += resp.substring(254,272);

        if(track.getServiceCode()!=null){
            // The code is parsed as an int and zero-padded to three digits, so "7" becomes "007".
            // A non-numeric code throws NumberFormatException.
            ret += String.format("%03d",Integer.parseInt(track.getServiceCode()));
        }else{
            ret += "000";
        }

        if(track.getCardholderName()!=null){
            ret += fillSpaces(track.getCardholderName(),26);
        }else{
            ret += "                          ";
        }

        if(track.getExpirationDate()!=null){
            ret += track.getExpirationDate();
        }else{
            ret += "000000";
        }

        ret += resp.substring(307);

        return ret;

    }

    /**
     * Spaces are added on the right until the string reaches the given length. A longer string is
     * returned unchanged.
     */
    public static String fillSpaces(String source, int length){
        String ret = source;
        for(;ret.length()<length;ret = ret+" ");
        return ret;
    }

    /**
     * 167 maps to 138, and every other code maps to 143.
     */
    public static int parseErrorCode(int errorCode){
        int ret=0;
        switch (errorCode){
            case 167:
                ret = 138;
                break;
            default:
                ret = 143;
                break;
        }
        return ret;
    }

}
