/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvivo.getnetserviceapp.impl;

public class RFDeviceName {
}
