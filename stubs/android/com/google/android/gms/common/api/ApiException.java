// Stand-in for Google Sign-In (no Google Play services here): see README.md, "Stand-ins".
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Play services' ApiException is built from a Status instead.
     */
    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
