// Stand-in for Google Play services' Status (needs Google's services on a device).
package com.google.android.gms.common.api;

public class Status {
    final String message;

    public Status(String message) {
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Status{" + message + "}";
    }
}
