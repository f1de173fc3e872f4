/*
 * Collects a delivery address on a form, validates it, saves it with the other addresses and posts
 * the whole cart as an order. The submit button runs CheckValidation and, only when it passes,
 * setValues. setValues appends the new Address to Common.addressList, stores the list as JSON in
 * the Address_preference preferences and calls sendOrderDetails. That method sends the address and
 * cart as tilde-separated fields to Common.placeorderURL. The reply is read in onFinish, where a
 * SUCCESS status clears and persists the cart, broadcasts a cart icon update and shows a
 * confirmation that leads to TestMain.
 */
package com.pelnorex.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddNewActivity extends AppCompatActivity {
    EditText edtName,edtMobile,edtEmail,edtAddress1,edtAddress2,edtCity,edtState,edtPincode;
    Button btnSubmit;
    /**
     * Holds the last object parsed from an order reply; being public and static, it outlives this
     * activity and is replaced on each reply.
     */
    public static JSONObject jsonObject = null;

    /**
     * Replaced by a fresh Address on every setValues call, so entries already added to the list
     * are not changed by later submits.
     */
    Address objAddress = new Address();
    AsyncHttpClient client=null;
    /**
     * asynchResult carries the reply body from onSuccess to onFinish, and asynchMessage holds the
     * text shown to the user.
     */
    String asynchResult="",asynchMessage="",url="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);

        // Get references of widgets from XML layout
        edtName      = (EditText) findViewById(R.id.edtName);
        edtMobile    = (EditText) findViewById(R.id.edtMobile);
        edtEmail     = (EditText) findViewById(R.id.edtEmail);
        edtAddress1  = (EditText) findViewById(R.id.edtAddress1);
        edtAddress2  = (EditText) findViewById(R.id.edtAddress2);
        edtCity      = (EditText) findViewById(R.id.edtCity);
        edtState     = (EditText) findViewById(R.id.edtState);
        edtPincode   = (EditText) findViewById(R.id.edtPincode);
        btnSubmit     = (Button) findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckValidation()){
                    setValues();
                }
            }
        });
    }

    /**
     * Checks fields top to bottom and stops at the first failure. That field gets an error message
     * and focus, and a touch listener clears the message the next time it is touched. Address2 is
     * optional and never checked. Returns true only when every required field passes.
     */
    public boolean CheckValidation(){
        boolean isValid = false;
        String err = "";
        String alertTitle = "Mandatory fields missing.";
        int errorCount = 0;

        if(edtName.getText().toString().trim().equals("")){
            edtName.setError("Enter name.");
            edtName.requestFocus();
            // Returning false lets the touch reach the EditText as usual, so the cursor still
            // moves.
            edtName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtName.setError(null);
                    return false;
                }
            });
        }
        else if(edtMobile.getText().toString().trim().equals("")){
            edtMobile.setError("Enter Mobile number.");
            edtMobile.requestFocus();
            edtMobile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtMobile.setError(null);
                    return false;
                }
            });
        }
        else if(edtMobile.getText().toString().trim().length()<10){
            edtMobile.setError("Mobile number should be of 10 digits.");
            edtMobile.requestFocus();
            edtMobile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtMobile.setError(null);
                    return false;
                }
            });
        }
        else if(edtEmail.getText().toString().trim().equals("")){
            edtEmail.setError("Enter Email.");
            edtEmail.requestFocus();
            edtEmail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtEmail.setError(null);
                    return false;
                }
            });
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()){
            edtEmail.setError("Incorrect Format.");
            edtEmail.requestFocus();
            edtEmail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtEmail.setError(null);
                    return false;
                }
            });
        }
        else if(edtAddress1.getText().toString().trim().equals("")){
            edtAddress1.setError("Enter address");
            edtAddress1.requestFocus();
            edtAddress1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtAddress1.setError(null);
                    return false;
                }
            });
        }
        else if(edtCity.getText().toString().trim().equals("")){
            edtCity.setError("Enter city");
            edtCity.requestFocus();
            edtCity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtCity.setError(null);
                    return false;
                }
            });
        }
        else if(edtState.getText().toString().trim().equals("")){
            edtState.setError("Enter state");
            edtState.requestFocus();
            edtState.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtState.setError(null);
                    return false;
                }
            });
        }
        else if(edtPincode.getText().toString().trim().equals("")){
            edtPincode.setError("Enter Pincode");
            edtPincode.requestFocus();
            edtPincode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    edtPincode.setError(null);
                    return false;
                }
            });
        }
        else if(errorCount==0){
            isValid = true;
        }
        else{
            isValid = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(err)
                    .setTitle(alertTitle)
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }

        return isValid;
    }
    /**
     * Takes the form values as typed, without trimming. The address is added and saved before the
     * order is sent, so it stays saved even when the request fails.
     */
    public void setValues(){

        objAddress =new Address();
        objAddress.setName(edtName.getText().toString());
        objAddress.setMobileno(edtMobile.getText().toString());
        objAddress.setEmail(edtEmail.getText().toString());
        objAddress.setAddress1(edtAddress1.getText().toString());
        objAddress.setAddress2(edtAddress2.getText().toString());
        objAddress.setCity(edtCity.getText().toString());
        objAddress.setState(edtState.getText().toString());
        objAddress.setPincode(edtPincode.getText().toString());
        // Common.addressList must be non-null here, because add is called on it directly.
        Common.addressList.add(objAddress);
        Gson gson = new Gson();
        String jsonAddresses = gson.toJson(Common.addressList);

        SharedPreferences pref = getSharedPreferences("Address_preference",MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("jsonAddresslist",jsonAddresses);
        // commit() writes synchronously, so the list is stored before the network request starts.
        edit.commit();

        // Errors while building or sending the request are only printed. The order is confirmed
        // only by the server's reply, in sendOrderDetails.
        try {
            sendOrderDetails();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendOrderDetails()
    {
        // A new client is created for each order and kept in the client field.
        client = new AsyncHttpClient();
        String orderDetails = "";


        RequestParams params = new RequestParams();

        try {
            // Field layout is name~mobile~email~address1~address2~city~state~pincode, values
            // joined as typed; an empty address2 leaves two adjacent tildes.
            String address = edtName.getText().toString() + "~" + edtMobile.getText().toString() + "~"+ edtEmail.getText().toString() +"~" + edtAddress1.getText().toString() + "~" + edtAddress2.getText().toString()+ "~" + edtCity.getText().toString() + "~" + edtState.getText().toString() + "~" + edtPincode.getText().toString();

            // Each cart entry becomes restaurantID~foodID~name~quantity~price followed by "|"; two
            // items give, for example, "5~12~Pizza~2~120|5~14~Tea~1~40|" before trimming.
            for (int i=0; i<Common.cartList.size(); i++){
                //restaurant id~menu id~menu name~qty~price
                orderDetails += Common.cartList.get(i).getRestaurantID() + "~" + Common.cartList.get(i).getFoodID() + "~"
                        + Common.cartList.get(i).getFoodName() + "~" + Common.cartList.get(i).getQuantity() + "~" + Common.cartList.get(i).getFoodPrice()+"|";
            }
            // Drops only the final separator; an empty cart leaves orderDetails as the empty
            // string.
            if (orderDetails.endsWith("|")) {
                orderDetails = orderDetails.substring(0, orderDetails.length() - 1);
            }
            params.put("Order", address);
            params.put("OrderDetails", orderDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A reply to an earlier order must not stand for this one.
        asynchResult = "";
        // onFinish runs after onSuccess or onFailure, so it sees any body that onSuccess stored.
        client.post(Common.placeorderURL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // An empty result covers both a failed request and an empty body; after a failure
                // the user sees this toast as well as the one from onFailure.
                if (asynchResult.isEmpty()) {
                    asynchMessage = "No response from server. Please try again.";

                    Toast.makeText(AddNewActivity.this, asynchMessage, Toast.LENGTH_LONG).show();

                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(asynchResult);
                        String orderStatus= "";
                        // Only the last element's status counts, and jsonObject is left on that
                        // element, whose result field becomes the dialog title below.
                        for (int j = 0; j < jsonArray.length(); j++) {
                            jsonObject = new JSONObject(jsonArray.getString(j));
                            orderStatus= jsonObject.getString("status");
                        }
                        // Any other status, including one from an empty array, shows nothing and
                        // leaves the cart untouched.
                        if(orderStatus.equals("SUCCESS")){

                            // The cart becomes an empty list, the count drops to 0 and "[]" is
                            // saved under jsoncartlist in MY_PREFS_NAME, so the cleared cart is
                            // what the stored copy holds too.
                            Common.cartList = new ArrayList<>();
                            Common.countCart = Common.cartList.size();
                            Gson gson = new Gson();
                            String jsoncartlist = gson.toJson(Common.cartList);

                            SharedPreferences pref = AddNewActivity.this.getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putString("jsoncartlist",jsoncartlist);
                            edit.commit();

                            // update cart pointer count
                            updatepointCount("updateCart");

                            asynchMessage = jsonObject.getString("result");

                            new SweetAlertDialog(AddNewActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(asynchMessage)
                                    .setContentText("Thank you for using Foodcart")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            Intent in = new Intent(AddNewActivity.this,TestMain.class);
                                            startActivity(in);
                                        }
                                    })
                                    .show();
                        }

            } catch (Exception e) {
                // Parse errors are only printed; the user gets no message in that case.
                e.printStackTrace();

            }

        }

    }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the body with the platform default charset and keeps it for onFinish.
                asynchResult = new String(response);

                System.out.println(" result: " + asynchResult);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                Toast.makeText(AddNewActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();

                Log.d("HTTP", " Failure");
            }
        });
}
    // broadcast a request to update the cart icon count
    protected void updatepointCount(String message) {
        Log.d("sender", "Broadcasting message");
        // Receivers registered with LocalBroadcastManager for the "carticonupdated" action get the
        // message extra, here "updateCart"; the broadcast stays inside this app.
        Intent intent = new Intent("carticonupdated");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
