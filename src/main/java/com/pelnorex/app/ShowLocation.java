/*
 * Shows a single marker on a Google map at the coordinates passed in the "Latitude" and
 * "Longitude" extras, and zooms to it.
 */
package com.pelnorex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowLocation extends AppCompatActivity {

GoogleMap googleMap;
    String latitude,longitude;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView (R.layout.activity_path_google_map);

       latitude=getIntent().getStringExtra("Latitude");
       longitude=getIntent().getStringExtra("Longitude");

       doMapwork();


   }

    private void doMapwork() {

        // getMap() can return null when the map is not available, in which case nothing is drawn.
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        googleMap = fm.getMap();

        if(googleMap!=null) {

            MarkerOptions opt=new MarkerOptions();


            // Both extras must be decimal strings; Double.parseDouble throws on null or
            // non-numeric text.
            double lat=Double.parseDouble(latitude);
            double longi=Double.parseDouble(longitude);

            opt.position(new LatLng(lat,longi));
            opt.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_icon));
            googleMap.addMarker(opt);


            // Centers on the marker first, then animates the zoom to level 16 around that point.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat,longi)));
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));

        }

}

    @Override
    public void onBackPressed() {
        finish();
    }
}
