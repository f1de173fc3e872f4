/*
 * Shows the cart as an order summary and sends the user on to address selection when they submit.
 * onCreate inflates one row per entry of Common.cartList and sums quantity times price into
 * totalPrice. It then adds a fixed container charge, an optional extra item passed in the
 * launching Intent, and a delivery charge that is waived once the running total reaches 250. The
 * submit listener first checks the network and stores the displayed total in Common.totalValue. It
 * then loads the saved address list from preferences into Common.addressList and either opens
 * AddressListActivity or asks the user to log in or register.
 */
package com.pelnorex.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ActivityOrderDetails extends AppCompatActivity {

    LinearLayout layoutProduct,layoutExtraItem;
    TextView txtSubtotal,txtContainerCharges,txtTotal,txtextraItem,txtExtraprice,deliveryChargeTxt;
    Button btnSubmit ;
    EditText edtComments;
    /**
     * Raw Intent extras; either may be null when the launcher did not supply it, and the checks
     * below treat null like an empty string.
     */
    String extraItem="",extraPrice="";
    /**
     * totalPrice accumulates the cart subtotal across the loop, starting from the field default of
     * 0; extraItemprice stays 0 unless a non-empty extraPrice is parsed.
     */
    int totalPrice,extraItemprice=0;
    /**
     * Read once in onCreate from the Registration preferences; a missing key counts as not
     * registered.
     */
    boolean isRegistered=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Get references of widgets from XML layout
        layoutProduct      = (LinearLayout) findViewById(R.id.layoutProduct);
        layoutExtraItem    = (LinearLayout) findViewById(R.id.layoutExtraItem);
        txtSubtotal              = (TextView) findViewById(R.id.txtSubtotal);
        txtContainerCharges      = (TextView) findViewById(R.id.txtContainerCharges);
        txtTotal                 = (TextView) findViewById(R.id.txtTotal);
        txtextraItem             = (TextView) findViewById(R.id.txtextraItem);
        txtExtraprice            = (TextView) findViewById(R.id.txtExtraprice);
        btnSubmit                = (Button) findViewById(R.id.btnSubmit);
        deliveryChargeTxt                = (TextView) findViewById(R.id.deliveryChargeTxt);

        extraItem = this.getIntent().getStringExtra("extraItem");
        extraPrice = this.getIntent().getStringExtra("extraPrice");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("Registration", MODE_PRIVATE);
        isRegistered = prefs.getBoolean("isRegistered", false);

        // Use For loop to get data from arraylist and set view
        // Each cart entry gets its own inflated row, added to layoutProduct in cart order. An
        // empty cart adds no rows and leaves the subtotal at 0.
        for(int i=0;i<Common.cartList.size();i++) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View listItemView = layoutInflater.inflate(R.layout.list_item, null);

            TextView txtMenu = (TextView) listItemView.findViewById(R.id.txtMenu);
            TextView txtPrice = (TextView) listItemView.findViewById(R.id.txtPrice);

            txtMenu.setText(Common.cartList.get(i).getFoodName());

            // Line price is quantity times the food price parsed as an integer, so prices are
            // whole units; for example quantity 2 at "120" gives 240. The same product is computed
            // again on the next line for the running sum.
            int linePrice=(Common.cartList.get(i).getQuantity() * Integer.parseInt(Common.cartList.get(i).getFoodPrice()));

            txtPrice.setText(String.valueOf(linePrice));

            totalPrice = totalPrice+(Common.cartList.get(i).getQuantity() * Integer.parseInt(Common.cartList.get(i).getFoodPrice()));
            layoutProduct.addView(listItemView);
        }

        txtSubtotal.setText(String.valueOf(totalPrice));
        // A flat 10 per order, however many items the cart holds.
        int containerCharges=10;
        // The subtotal is written to the view and read back, so tot always equals totalPrice.
        int tot = Integer.parseInt(txtSubtotal.getText().toString());
        txtContainerCharges.setText("Rs. "+String.valueOf(containerCharges));

        if(extraItem==null || extraItem.equals("")){
            layoutExtraItem.setVisibility(View.GONE);
        }
        else{
            layoutExtraItem.setVisibility(View.VISIBLE);
            txtextraItem.setText("Extra: "+extraItem);

        }
        // This second check decides the final visibility: the extra row ends up visible only when
        // extraPrice is non-empty, whatever extraItem held.
        if(extraPrice==null || extraPrice.equals("")){
            layoutExtraItem.setVisibility(View.GONE);
        }
        else{
            txtExtraprice.setText(extraPrice);
            // Only this branch changes the price; an extra item name without a price adds nothing
            // to the total.
            extraItemprice = Integer.parseInt(extraPrice);
            layoutExtraItem.setVisibility(View.VISIBLE);
        }
        int total = tot+containerCharges+extraItemprice;
        int deliveryCharge=0;
        // The threshold is tested after the container and extra charges are added. Example:
        // subtotal 200 + container 10 + extra 30 = 240, below 250, so 20 is added for 260;
        // subtotal 290 + 10 = 300 gets free delivery and stays 300.
        if(total<250){
            deliveryCharge=20;
            deliveryChargeTxt.setText("Rs. "+"20");
        }
        else{
            deliveryCharge=0;
            deliveryChargeTxt.setText("free");
        }
        total = total+deliveryCharge;
        txtTotal.setText("Rs. "+total);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the connectivity check itself throws, haveNetworkConnection reports true, so
                // submission goes ahead.
                if (!haveNetworkConnection()) {
                    new SweetAlertDialog(ActivityOrderDetails.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please check your internet connection")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                } else
                {
                // The stored value is the displayed text including the "Rs. " prefix, e.g. "Rs.
                // 300", not a bare number.
                Common.totalValue = txtTotal.getText().toString();
                // check the Login status
                SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
                // Login state comes from the Login preferences; a missing flag counts as logged
                // out.
                if (sp.getBoolean("isLogin",false) == true)
                {

                    // if user is logged in then take the saved address from shared preferences
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("Address_preference", MODE_PRIVATE);
                    String jsonAddresslist = pref.getString("jsonAddresslist", "");

                    // getting values from json in the form of arraylist
                    Type listType = new TypeToken<ArrayList<Address>>() {
                    }.getType();

                    // When nothing was saved, the empty default string is parsed and the list may
                    // be null; the check below treats null and an empty list alike.
                    Common.addressList = new Gson().fromJson(jsonAddresslist,listType);

                    // if the address list is empty then take the saved address from Credentials shared Pre-ferences
                    if (Common.addressList == null || Common.addressList.size() == 0)
                    {

                        SharedPreferences userDetail = getSharedPreferences("Credentials", MODE_PRIVATE);
                        String userName = userDetail.getString("userName", "");
                        String userNo = userDetail.getString("userNo", "");
                        String userEmail = userDetail.getString("userEmail", "");
                        String userAddress = userDetail.getString("userAddress", "");
                        String userLocality = userDetail.getString("userLocality", "");
                        String userCity = userDetail.getString("userCity", "");
                        String userState = userDetail.getString("userState", "");
                        String userPinCode = userDetail.getString("userPinCode", "");


                        // Fallback builds a single Address from the Credentials preferences; any
                        // missing field becomes an empty string, and Address2 is not set.
                        Address adOb = new Address();
                        Common.addressList = new ArrayList<Address>();
                        adOb.setName(userName);
                        adOb.setMobileno(userNo);
                        adOb.setEmail(userEmail);
                        adOb.setAddress1(userAddress);
                        adOb.setLocality(userLocality);
                        adOb.setCity(userCity);
                        adOb.setState(userState);
                        adOb.setPincode(userPinCode);

                        Common.addressList.add(adOb);

                        Gson gson = new Gson();
                        String jsonAddresses = gson.toJson(Common.addressList);

                        SharedPreferences pr = getSharedPreferences("Address_preference", MODE_PRIVATE);
                        SharedPreferences.Editor edit = pr.edit();
                        // Saving the one-entry list under the same key means the next submit finds
                        // it and skips this fallback.
                        edit.putString("jsonAddresslist", jsonAddresses).apply();

                        Intent in = new Intent(ActivityOrderDetails.this, AddressListActivity.class);
                        startActivity(in);
                        // finish() removes this summary from the back stack, so Back from the
                        // address list does not return here.
                        finish();

                    }

                    else
                    {
                        Intent in = new Intent(ActivityOrderDetails.this, AddressListActivity.class);
                        startActivity(in);
                        finish();
                    }
                }
                else
                {
                    //take the saved address from shared preference
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("Address_preference", MODE_PRIVATE);
                    String jsonAddresslist = pref.getString("jsonAddresslist", "");
                    // getting values from json in the form of arraylist
                    Type listType = new TypeToken<ArrayList<Address>>() {
                    }.getType();

                    // Guests reach the address list only if an address was saved earlier, for
                    // example by AddNewActivity.
                    Common.addressList = new Gson().fromJson(jsonAddresslist, listType);

                    // if no address is saved then ask the user to login or register

                        if (Common.addressList == null || Common.addressList.size() == 0)
                        {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOrderDetails.this);
                            builder.setTitle("Please login or register")
                                    .setCancelable(true)
                                    .setNegativeButton("Login", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {

                                            dialogInterface.dismiss();
                                            Intent in = new Intent(ActivityOrderDetails.this, Login.class);
                                            startActivity(in);
                                            // The flag is set after the Login screen is started,
                                            // and this activity is not finished, so the summary is
                                            // still there when the user returns.
                                            Common.isLogin = true;

                                        }
                                    })
                                    .setPositiveButton("Register", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            startActivity(new Intent(ActivityOrderDetails.this, RegistrationActivity.class));
                                            Common.isLogin = true;
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        else
                        {
                            // if the user is registered or if guest is loged in
                            if(isRegistered)
                            {
                                Intent in = new Intent(ActivityOrderDetails.this, AddressListActivity.class);
                                startActivity(in);
                                finish();
                            }
                            else
                            {
                                Intent in = new Intent(ActivityOrderDetails.this, AddressListActivity.class);
                                startActivity(in);
                                finish();
                            }


                        }


                }

            }
        }});
    }

    private boolean haveNetworkConnection() {
        // Starts true, so an exception from Common.checkNetworkConnection is swallowed and treated
        // as connected.
        boolean haveConnection = true;

        try {
            haveConnection = Common.checkNetworkConnection(ActivityOrderDetails.this);
        } catch (Exception e) {
        }
        return haveConnection ;
    }
}
