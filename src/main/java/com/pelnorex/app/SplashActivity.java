/*
 * Shows a portrait, full-screen splash image and, after three seconds, restores the saved address
 * and cart lists into Common and then routes the user. With a connection it first fetches the
 * server's version code, records in the Ver preferences whether it equals the installed
 * versionCode, and then calls startNewActivity. Without a connection it calls startNewActivity at
 * once. startNewActivity opens TestMain when the Registration or Skip preferences allow it, and
 * otherwise fades in the skip/register panel, whose buttons take those paths themselves. A failed
 * version request shows an error dialog instead of routing on.
 */
package com.pelnorex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.pelnorex.app.Model.FoodModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before the saved lists are restored and routing starts: 3000 ms is
     * three seconds.
     */
    int SPLASH_TIME_OUT = 3000;

    RelativeLayout skiplayout;
    ImageView imgSplash;
    Button registerBtn;
    TextView skipTxt;
    VideoView showVideoAnim;
    ProgressBar pBar;
    /**
     * Installed version code read in onCreate. It stays 0 when the package lookup fails, so the
     * server check then matches only a VersionCode of 0.
     */
    int versioncode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_activity_layout);
        try {
            PackageInfo pInfo = SplashActivity.this.getPackageManager().getPackageInfo(SplashActivity.this.getPackageName(), 0);
            versioncode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        skiplayout = findViewById(R.id.skiplayout);
        imgSplash = findViewById(R.id.imgsplash);
        registerBtn = findViewById(R.id.registerBtn);
        skipTxt = findViewById(R.id.skipTxt);
        pBar = findViewById(R.id.pBar);
        // Tints the spinner shown while the version request runs with the primary colour; MULTIPLY
        // blends that colour with the drawable's own pixels.
        pBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        showVideoAnim = findViewById(R.id.imgsplashVideo);

        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // startNewActivity checks Skip/isSkipped, so after this tap later launches go
                // straight to TestMain without showing this panel.
                SharedPreferences sp = getSharedPreferences("Skip",MODE_PRIVATE);
                sp.edit().putBoolean("isSkipped",true).apply();
                Intent i = new Intent(SplashActivity.this, TestMain.class);
                startActivity(i);
                finish();
            }
        });

        // The video view stays hidden and only the still image shows; nothing in onCreate starts
        // the video.
        showVideoAnim.setVisibility(View.GONE);
        imgSplash.setVisibility(View.VISIBLE);
        // This method will be executed once the timer is over
        // Start your app main activity

        new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Restores the list saved under Address_preference/jsonAddresslist. When
                    // nothing is stored, the empty string makes Gson return null, so
                    // Common.addressList can be null.
                    String jsonAddresslist = getApplicationContext().getSharedPreferences("Address_preference",
                            Context.MODE_PRIVATE).getString("jsonAddresslist", "");
                    Type type1 = new TypeToken<ArrayList<Address>>() {
                    }.getType();
                    Common.addressList = new Gson().fromJson(jsonAddresslist, type1);

                    // Restores the cart that SubMenuAdapter.addToCart saves under
                    // MY_PREFS_NAME/jsoncartlist. With no saved cart Common.cartList is null,
                    // which addToCart and SubMenuActivity.clickedOnCartIcon both treat as an empty
                    // cart.
                    String jsonCartlist = getApplicationContext().getSharedPreferences("MY_PREFS_NAME",
                            Context.MODE_PRIVATE).getString("jsoncartlist", "");
                    Type type = new TypeToken<ArrayList<FoodModel>>() {
                    }.getType();
                    Common.cartList = new Gson().fromJson(jsonCartlist, type);



                    // Both branches end in startNewActivity, except a failed server request, whose
                    // dialog decides the next step.
                    if(haveNetworkConnection()) {

                                checkVersionCodeFromServer();

                    }else{


                            startNewActivity();

                    }

                }

        }, SPLASH_TIME_OUT);


        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, RegistrationActivity.class));
                // Common.isfromSplash is set to true on the way to RegistrationActivity, and the
                // splash is finished so Back does not return to it.
                Common.isfromSplash = true;
                finish();
            }
        });
    }


    /**
     * Returns true at most once per 24 hours: when the stored videomili time is at least
     * 86,400,000 ms old, it stamps the current time and returns true, otherwise it returns false.
     * Example: a stamp 23 hours old gives false; one 25 hours old gives true and a new stamp; no
     * stamp reads as 0 and gives true. Any exception is logged and false is returned.
     */
    private boolean showVideoSplash() {
        boolean displayVideo = false;
        try {
            Date currentDate = new Date();
            long currentMilli = currentDate.getTime();

            SharedPreferences sp = getSharedPreferences("ShowVideo", Context.MODE_PRIVATE);
            long videoMilli = sp.getLong("videomili", 0);
            long milliDiff = currentMilli - videoMilli;
            int mlsperday = 1000 * 60 * 60 * 24;

            if (milliDiff < mlsperday) {
                displayVideo = false;
            } else {

                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("videomili", currentMilli);
                // commit writes synchronously, so the new stamp is stored before the method
                // returns.
                editor.commit();
                displayVideo = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return displayVideo;
    }

    /**
     * Registered users, or users who have tapped skip, go straight to TestMain and this activity
     * finishes. Anyone else stays here and sees the skip/register panel fade in, and leaves only
     * through its skip text or register button.
     */
    private void startNewActivity(){
        SharedPreferences sp1 = getSharedPreferences("Registration",MODE_PRIVATE);
        boolean isReg = sp1.getBoolean("isRegistered",false);

        SharedPreferences sp = getSharedPreferences("Skip",MODE_PRIVATE);
        boolean isSkipped = sp.getBoolean("isSkipped",false);

        if(!isReg) {
            if (!isSkipped) {
                Animation animateFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                skiplayout.setVisibility(View.VISIBLE);
                skiplayout.setAnimation(animateFadeIn);
            } else {
                skiplayout.setVisibility(View.GONE);
                Intent i = new Intent(SplashActivity.this, TestMain.class);
                startActivity(i);
                finish();
            }
        }else{
            skiplayout.setVisibility(View.GONE);
            Intent i = new Intent(SplashActivity.this, TestMain.class);
            startActivity(i);
            finish();
        }

    }

    /**
     * Fetches the server version with a 30 second timeout. Only a reply with status SUCCESS and a
     * numeric VersionCode stores Ver/isLatest; every reply leads on to startNewActivity.
     */
    private void checkVersionCodeFromServer() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);
        client.get(Common.versionURL, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                // The spinner is visible only between onStart and onFinish, which run for both
                // success and failure.
                pBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // called when request is finished
                super.onFinish();
                pBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Neither failure branch calls startNewActivity, so the splash stays on screen
                // while the dialog is up.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SplashActivity.this);
                    builder
                            .setCancelable(false)
                            .setTitle("Sorry...")
                            .setMessage("unable to establish internet connection")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                // On older devices OK only closes the dialog, which leaves the
                                // user on the splash with no retry.
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();


                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new SweetAlertDialog(SplashActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("unable to establish internet connection,try again")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // On newer devices, confirming repeats the whole request, so
                                    // each failure shows a fresh dialog until a request gets
                                    // through.
                                    checkVersionCodeFromServer();

                                }
                            })
                            .show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a status field throws here and lands in the catch below.
                    if (jsonObject.getString("status").equals("SUCCESS")) {
                        // ------------------- version code from the server ---------------------------------------------------

                        int verCode = Integer.parseInt(jsonObject.getString("VersionCode"));
                        // Any difference counts as not latest, in either direction. With
                        // versioncode 12, a server VersionCode of 12 stores isLatest true, while
                        // 13 or 11 stores false. Both branches then route on the same way.
                        if (verCode == versioncode) {

                            SharedPreferences verPref=getSharedPreferences("Ver", MODE_PRIVATE);
                            verPref.edit().putBoolean("isLatest",true).apply();

                            startNewActivity();
                        } else {


                            SharedPreferences verPref=getSharedPreferences("Ver", MODE_PRIVATE);
                            verPref.edit().putBoolean("isLatest",false).apply();
                            startNewActivity();
                        }

                    } else {
                        // A non-SUCCESS status writes nothing, so any earlier Ver/isLatest value
                        // stays in place.
                        startNewActivity();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable reply routes on as an offline launch does.
                    startNewActivity();
                }
            }
        });
    }

    private boolean haveNetworkConnection() {
        // Starts true, so if Common.checkNetworkConnection throws, the launch still tries the
        // server and relies on onFailure for a real outage.
        boolean haveConnection = true;
        try {
            haveConnection = Common.checkNetworkConnection(this);
        } catch (Exception ex) {

        }
        return haveConnection;

    }
}
