/*
 * Single-method callback used to signal that a service is ready.
 */
package com.dalvivo.getnetserviceapp;

public interface ServiceCallback {
    void serviceReady();
}
