/*
 * Holds process-wide state that the screens read and write through static fields, the backend
 * URLs, and helpers for the network check, the saved order list and the login call. Orders
 * round-trip as one Gson JSON string in the "MY_PREFS_NAME" preferences, so getOrders reads back
 * what saveOrders last wrote. userLogin returns at once; its result arrives later on the given
 * context and in the "Login" and "Credentials" preferences.
 */
package com.pelnorex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.pelnorex.app.Model.FoodModel;
import com.pelnorex.app.Model.MenuModel;
import com.pelnorex.app.Model.Order_detail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared by the screens, the backend's URLs and the login request.
 */
public class Common {
    /**
     * The one server setting: every URL below is built from it.
     */
    public static final String serverURL = "http://localhost:18089/";
    /**
     * Non-final, so each URL can be reassigned on its own; each is joined with serverURL once,
     * when the class initialises.
     */
    public static String versionURL = serverURL + "version";
    public static String restaurantURL = serverURL + "restaurants";
    public static String registration_url = serverURL + "customer";
    public static String loginURL = serverURL + "login";
    public static String placeorderURL = serverURL + "placeorder";
    public static String deliveryBoyLocateURL = serverURL + "deliveryboy";
    public static String orderURL = serverURL + "order";
    public static String orderstatusURL = serverURL + "orderstatus";
    public static String picURL = serverURL + "pics/";

    /**
     * These lists start as null and are filled elsewhere; AppTest sets the address and cart lists
     * back to null before each test.
     */
    public static List<Address> addressList;
    public static List<FoodModel> cartList;
    public static List<MenuModel> menuList;
    public static List<FoodModel> foodList;
    /**
     * The downloaded catalogue; "" until TestMain has it.
     */
    public static String result = "";
    public static String restaurantID = "";
    public static String totalValue = "";
    /**
     * The count and flags below are plain statics read and changed across screens; userLogin reads
     * isfromSplash to decide whether to open TestMain.
     */
    public static int countCart = 0;
    public static boolean isLogin = false;
    public static boolean isfromSplash = false;
    public static boolean isBoundService = false;
    public static boolean isDebugging = false;
    /**
     * Written by LocationService on each GPS fix; 0.0 until the first one arrives.
     */
    public static double Latitude = 0.0;
    public static double Longitude = 0.0;

    /**
     * False when there is no active network, so getActiveNetworkInfo returns null, or when that
     * network is not connected.
     */
    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Orders placed from this device, as MyOrderActivity reads them.
     */
    public static List<Order_detail> getOrders(Context context) {
        // A missing key falls back to an empty string; Gson parses that to null, and the return
        // below turns null into an empty list.
        String json = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).getString("jsonorderlist", "");
        List<Order_detail> orders = new Gson().fromJson(json, new TypeToken<ArrayList<Order_detail>>() {
        }.getType());
        return orders == null ? new ArrayList<Order_detail>() : orders;
    }

    /**
     * commit writes synchronously before returning. The whole list replaces what was stored, so a
     * caller adding one order must pass the complete list.
     */
    public static void saveOrders(Context context, List<Order_detail> orders) {
        context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("jsonorderlist", new Gson().toJson(orders)).commit();
    }

    /**
     * Logs the user in. Success stores the login and the user's details; a wrong pair shows an
     * error. When the caller is the Login screen it is closed, opening TestMain first when the
     * splash that led there has finished.
     */
    public static void userLogin(final Context context, String mobile, String password, final ProgressBar pBar) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("password", password);
        // onStart and onFinish bracket every outcome, so the bar shows while the request runs and
        // is hidden after success, failure or a parse error.
        client.post(loginURL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                pBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                pBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any HTTP failure, including an error status from the server, shows the same
                // connection message.
                showError(context, "unable to establish internet connection,try again");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    // The reply is a JSON array whose first object carries "status" and "result";
                    // when the status is not SUCCESS, "result" is the message shown.
                    JSONObject jsonObject = new JSONArray(response).getJSONObject(0);
                    if (!jsonObject.getString("status").equals("SUCCESS")) {
                        showError(context, jsonObject.getString("result"));
                        return;
                    }
                    // On success "result" holds JSON text of an array, which is parsed again; its
                    // first element holds the user's fields.
                    JSONObject user = new JSONArray(jsonObject.getString("result")).getJSONObject(0);
                    // Two preference files are used: "Login" holds the flag and "Credentials"
                    // holds the user's details under the keys below.
                    context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).apply();
                    SharedPreferences.Editor editCred = context.getSharedPreferences("Credentials", Context.MODE_PRIVATE).edit();
                    editCred.putString("custId", user.getString("CustomerID"));
                    editCred.putString("userName", user.getString("Name"));
                    editCred.putString("userNo", user.getString("Mobile"));
                    editCred.putString("userEmail", user.getString("Email"));
                    editCred.putString("userAddress", user.getString("Address"));
                    editCred.putString("userLocality", user.getString("Locality"));
                    editCred.putString("userCity", user.getString("City"));
                    editCred.putString("userState", user.getString("State"));
                    editCred.putString("userPinCode", user.getString("Pincode"));
                    editCred.apply();
                    // The context is closed only when it is the Login screen; any other caller is
                    // left open.
                    if (context instanceof Login) {
                        if (isfromSplash) {
                            context.startActivity(new Intent(context, TestMain.class));
                        }
                        ((Activity) context).finish();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key ends here: no dialog is shown and nothing
                    // more is stored.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every error in this class uses this one dialog style, titled "Sorry...".
     */
    private static void showError(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Sorry...")
                .setContentText(message)
                .show();
    }
}
