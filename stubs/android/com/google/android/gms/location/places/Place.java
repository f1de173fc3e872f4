// Stand-in for Google Places (needs Google's services on a device): a place known by its name.
package com.google.android.gms.location.places;

public interface Place {
    CharSequence getName();
}
