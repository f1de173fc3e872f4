/*
 * Shows one restaurant's menu and, on request, its contact details, using data handed over by
 * RestaurantAdapter. onCreate reads the intent extras, saves the coordinates to the "LocName"
 * preferences and copies the restaurant id from the "ResId" preferences into Common.restaurantID.
 * It then binds the header views and fills the menu list from Common.result. The settings menu
 * item opens a dialog with address, hours and contact fields, and its direction button starts
 * ShowLocation with the same coordinates.
 */
package com.pelnorex.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnorex.app.Model.MenuModel;
import com.loopj.android.http.AsyncHttpClient;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class RestaurantDetailsActivity extends AppCompatActivity {

ListView listMenu;

  AsyncHttpClient client;
  String asyncResult="";
  String asyncMessage="";
TextView txtName;
    /**
     * All of these come from intent extras in onCreate except restaurantId, which comes from
     * shared preferences; any extra that was not put is null.
     */
    String restaurantName,restaurantAddress,email,pincode,city,openingDay,openingHours,landNo,mobileNo,State,ImageURL,restaurantId,latitude,longitude;
    ImageView img;

    ProgressBar showprogress;
	JSONObject jsonObject=null;
    Toolbar toolBar;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);

        // The up arrow this shows arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        restaurantName=getIntent().getStringExtra("RestaurantName");
        restaurantAddress=getIntent().getStringExtra("RestaurantAddress");
        openingDay=getIntent().getStringExtra("OpeningDay");
        openingHours=getIntent().getStringExtra("OpeningHour");
        email=getIntent().getStringExtra("email");
        pincode=getIntent().getStringExtra("pincode");
        city=getIntent().getStringExtra("City");
        landNo=getIntent().getStringExtra("LandNo");
        mobileNo=getIntent().getStringExtra("mobile");
        State=getIntent().getStringExtra("State");
        // Absent when the row had no image name, so it stays null and loadinitialsetup uses the
        // splash image instead.
        ImageURL=getIntent().getStringExtra("ImageURL");

        latitude=getIntent().getStringExtra("Latitude");
        longitude=getIntent().getStringExtra("Longitude");

        // The two keys differ in capitalisation ("latitude" and "Longitude"), so any reader must
        // use exactly these spellings.
        SharedPreferences locPref = getSharedPreferences("LocName", MODE_PRIVATE);
        SharedPreferences.Editor edit = locPref.edit();
        edit.putString("latitude", latitude);
        edit.putString("Longitude", longitude);
        edit.apply();

        // RestaurantAdapter writes this id just before starting the activity; "" is returned if
        // nothing was stored.
        SharedPreferences sp=getSharedPreferences("ResId", MODE_PRIVATE);

        restaurantId=sp.getString("RestaurantId", "");

        Common.restaurantID=restaurantId;



        // Must run before the menu list is filled below, since it assigns listMenu.
        loadinitialsetup();
		
		
		// Null extras become "N/A" here so the dialog's equals("null") checks never run on null;
		// fields holding the literal text "null" are handled there instead.
		if(openingHours==null){
            openingHours="N/A";
        }
		
		if(openingDay==null){
            openingDay="N/A";
        }
		
		if(email==null){
            email="N/A";
        }
		
		if(landNo==null){
            landNo="N/A";
        }
		
		if(mobileNo==null){
            mobileNo="N/A";
        }

        // The menu comes from Common.result, not from the intent, and the parsed list is also kept
        // in Common.menuList.
        Common.menuList = MenuModel.populateFromDownload(Common.result);
        MenuAdapter adapter = new MenuAdapter(this,Common.menuList);
        listMenu.setAdapter(adapter);
	
    }

    private void loadinitialsetup() {

        listMenu=(ListView)findViewById(R.id.listMenu);
        txtName=(TextView)findViewById(R.id.txtName1);
        txtName.setText(restaurantName);

        img=(ImageView)findViewById(R.id.img);

        // Without a URL the splash mipmap is set as the view's background rather than as its
        // image.
        if(ImageURL!=null)
        Picasso.with(this).load(ImageURL).into(img);
        else
            img.setBackgroundDrawable(getResources().getDrawable(R.mipmap.splash));

        showprogress=(ProgressBar)findViewById(R.id.showprogress);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen rather than navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_settings) {

            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent because the dialog supplies its own container.
            View promptsView = inflater.inflate(R.layout.detail, null);

            builder.setView(promptsView);

            TextView txtTitle= (TextView) promptsView.findViewById(R.id.txtTitle);
            ImageView view=(ImageView) promptsView.findViewById(R.id.imgRes);
            TextView address1= (TextView) promptsView.findViewById(R.id.address1);
            TextView cityTxt= (TextView) promptsView.findViewById(R.id.city);
            TextView pincodeTxt= (TextView) promptsView.findViewById(R.id.pincode);
            TextView day= (TextView) promptsView.findViewById(R.id.day);
            TextView time= (TextView) promptsView.findViewById(R.id.time);
            TextView txtLand= (TextView) promptsView.findViewById(R.id.txtLand);
            TextView txtPhoneNumber= (TextView) promptsView.findViewById(R.id.txtPhoneNumber);
            TextView textEmail= (TextView) promptsView.findViewById(R.id.textEmail);

            Button btnDirection= (Button) promptsView.findViewById(R.id.btnMap);

            // Landline, mobile and email stay hidden even though they are still filled below.
            txtLand.setVisibility(View.GONE);
            txtPhoneNumber.setVisibility(View.GONE);
            textEmail.setVisibility(View.GONE);

            txtTitle.setText(restaurantName);
            address1.setText(restaurantAddress);
            cityTxt.setText(city);
            // State and pincode share one line as "State - pincode".
            pincodeTxt.setText(State+" - "+pincode);
            // Fields can hold the literal text "null"; each such field is shown as "N/A".
            if(openingDay.equals("null"))
                day.setText("N/A");
            else
                day.setText(openingDay);

            if(openingHours.equals("null"))
                time.setText("N/A");
            else
                time.setText(openingHours);
            if(landNo.equals("null"))
                txtLand.setText("N/A");
            else
                txtLand.setText(landNo);
            if(mobileNo.equals("null"))
                txtPhoneNumber.setText("N/A");
            else
                txtPhoneNumber.setText(mobileNo);
            if(email.equals("null"))
                textEmail.setText("N/A");
            else
                textEmail.setText(email);

            // Passes on the coordinate strings from the intent, which ShowLocation parses as
            // doubles.
            btnDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i=new Intent(RestaurantDetailsActivity.this, ShowLocation.class);
                    i.putExtra("Latitude",latitude);
                    i.putExtra("Longitude",longitude);
                    startActivity(i);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
