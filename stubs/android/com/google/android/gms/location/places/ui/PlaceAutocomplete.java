// Stand-in for Google Places (needs Google's services on a device).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent == null ? null : intent.getStringExtra("status"));
    }
}
