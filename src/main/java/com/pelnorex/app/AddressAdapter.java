/*
 * Shows saved delivery addresses as list rows and turns a tap on a row's submit button into a
 * placed, assigned order. getView fills a recycled row through MyHolder and attaches two
 * listeners. Delete removes the entry from Common.addressList and rewrites the stored JSON copy.
 * Submit compares the restaurant position stored in "LocName" with the geocoded locality, asks the
 * server for nearby delivery associates, and hands the first one to sendOrderDetails. That method
 * posts the address and cart as '~' and '|' delimited strings; on success it records the order,
 * empties the cart and calls assignOrder. The fields client and deliveryBoy* are shared across
 * these asynchronous steps, and progress and cart-icon changes go out through updatepointCount.
 */
package com.pelnorex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.pelnorex.app.Model.FoodModel;
import com.pelnorex.app.Model.Order;
import com.pelnorex.app.Model.Order_detail;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list given to the constructor is the one getView and sendOrderDetails index by position, but
 * deletions act on Common.addressList, so both must be the same list object for a removed row to
 * vanish on notifyDataSetChanged.
 */
public class AddressAdapter extends ArrayAdapter<Address> {

    /**
     * View holder kept in each row's tag, so a recycled row reuses these lookups instead of
     * calling findViewById again on every bind.
     */
    class MyHolder {

        TextView txtName;
        TextView txtAddress1;
        TextView txtAddress2;
        TextView txtCity;
        TextView txtStatePincode;
        TextView txtEmail;
        TextView txtMobile;
        Button btnSubmit;
        ImageView deleteBtn;

        /**
         * Looks up each child id once per inflated row; if list_address_item lacks one of these
         * ids, that field stays null and the setText or listener call in getView throws, which
         * getView's outer catch prints.
         */
        MyHolder(View v) {
            txtName = (TextView) v.findViewById(R.id.txtName);
            txtAddress1 = (TextView) v.findViewById(R.id.txtAddress1);
            txtAddress2 = (TextView) v.findViewById(R.id.txtAddress2);
            txtCity = (TextView) v.findViewById(R.id.txtCity);
            txtStatePincode = (TextView) v.findViewById(R.id.txtStatePincode);
            txtEmail = (TextView) v.findViewById(R.id.txtEmail);
            txtMobile = (TextView) v.findViewById(R.id.txtMobile);
            btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
            deleteBtn = (ImageView) v.findViewById(R.id.deleteBtn);
        }
    }

    /**
     * Same list object passed to super, so ArrayAdapter's count and this field's positions
     * describe the same rows.
     */
    List<Address> addressList = null;
    LayoutInflater inflater = null;
    Context context;
    boolean alreadyInCart = false;
    int value;

    /**
     * Replaced with a new AsyncHttpClient on every submit tap and again in sendOrderDetails;
     * assignOrder uses its own local client instead.
     */
    AsyncHttpClient client = null;
    String asynchResult = "";
    /**
     * Holds the "result" text of the last place-order reply, in both the SUCCESS and ERROR
     * branches, and is shown as the error message in the second case.
     */
    String asynchMessage = "";
    /**
     * Set from the first associate in the locate reply; sendOrderDetails and assignOrder take a
     * parameter of the same name that hides this field inside them.
     */
    String deliveryBoyId = "";

    /**
     * Name and contact number of the chosen associate, shown in the assignment dialog and passed
     * to the order status screen.
     */
    String deliveryBoyName = "";
    String deliveryBoyContactNo = "";


    /**
     * Registering list_address_item with ArrayAdapter makes getCount and getItem follow
     * addresslist; the inflater is fetched once here and reused for every new row.
     */
    public AddressAdapter(Context context, List<Address> addresslist) {
        super(context, R.layout.list_address_item, addresslist);

        this.context = context;

        this.addressList = addresslist;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A row is inflated only when no recycled view is offered. Every bind resets text, delete-icon
     * visibility and both click listeners, so nothing from the row's previous address survives
     * reuse.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_address_item, null, false);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag is always the MyHolder set when this adapter inflated the row, so the cast
            // holds for any view it gets back.
            holder = (MyHolder) convertView.getTag();
        }

        // Binding and listener setup share one try; an exception such as an index past the list
        // end is printed, and the row is returned only partly bound.
        try {
            // Declared final so both click listeners capture the Address bound in this call,
            // together with position.
            final Address obj = addressList.get(position);

            holder.txtName.setText(obj.getName());
            holder.txtAddress1.setText(obj.getAddress1());
            // The second address line view shows the locality, the same value that submit later
            // geocodes and sends as the order's locality field.
            holder.txtAddress2.setText(obj.getLocality());
            holder.txtCity.setText(obj.getCity());
            // For example, state "X" with pincode "123456" renders as "X - 123456".
            holder.txtStatePincode.setText(obj.getState() + " - " + obj.getPincode());
            holder.txtEmail.setText("Email : " + obj.getEmail());
            holder.txtMobile.setText("Contact No. : " + obj.getMobileno());

            // Only addresses flagged new offer deletion. Both branches are needed because a
            // recycled row may still carry the visibility left by its previous address.
            if (obj.isNew()) {
                holder.deleteBtn.setVisibility(View.VISIBLE);
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
            }

            // Replaced on every bind, so a click acts on the position most recently bound to this
            // row.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Below API 21 a platform AlertDialog asks for confirmation, and from 21 up a
                    // SweetAlertDialog does; the second condition is the exact complement, so
                    // exactly one branch runs.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        // before
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // setCancelable(false) means back or an outside tap cannot dismiss the
                        // dialog. Removal is wired to the negative button labelled "Remove", and
                        // the positive button only cancels.
                        builder.setCancelable(false).setMessage("Sure to remove this address ?")
                                .setNegativeButton("Remove",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Removes by index, then serializes the whole
                                                // remaining list with Gson and overwrites
                                                // "jsonAddresslist" in "Address_preference". For
                                                // example, deleting position 1 of three addresses
                                                // stores a two-element JSON array. apply() writes to
                                                // disk asynchronously.
                                                Common.addressList.remove(position);
                                                notifyDataSetChanged();

                                                // Only persistence sits in this try; if it throws,
                                                // the in-memory removal stays, the stored list keeps
                                                // the old entry, and no toast appears.
                                                try {
                                                    Gson gson = new Gson();
                                                    String jsonAddresslist = gson.toJson(Common.addressList);

                                                    SharedPreferences pref = context.getSharedPreferences("Address_preference", Context.MODE_PRIVATE);

                                                    SharedPreferences.Editor editor = pref.edit();
                                                    editor.putString("jsonAddresslist", jsonAddresslist);
                                                    editor.apply();

                                                    Toast.makeText(context, "Address has been removed!", Toast.LENGTH_SHORT).show();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }).setPositiveButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dlg = builder.create();
                        dlg.show();

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // after
                        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("Sure to remove this address ?")
                                .setContentText("")
                                .setConfirmText("Yes,remove it!")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {

                                        // Same removal and save as the older branch, but the
                                        // result is shown by morphing this dialog rather than with
                                        // a toast.
                                        Common.addressList.remove(position);
                                        notifyDataSetChanged();

                                        try {
                                            Gson gson = new Gson();
                                            String jsonAddresslist = gson.toJson(Common.addressList);

                                            SharedPreferences pref = context.getSharedPreferences("Address_preference", Context.MODE_PRIVATE);

                                            SharedPreferences.Editor editor = pref.edit();
                                            editor.putString("jsonAddresslist", jsonAddresslist);
                                            editor.apply();


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The new confirm listener replaces the removal one, so a
                                        // second tap on the now success-styled dialog only
                                        // dismisses it instead of removing another address.
                                        sDialog.setTitleText("Removed!")
                                                .setContentText("Address has been removed!")
                                                .setConfirmText("OK")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sDialog.dismiss();
                                                    }
                                                })
                                                .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                                    }

                                });
                        dialog.show();

                    }

                }
            });


            holder.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A network check that throws counts as connected, so only a check that
                    // returns false stops the request here.
                    if (haveNetworkConnection() == false) {

                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialog.setTitleText("Sorry...")
                                .setContentText("Please check your internet connection")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        // A fresh client per tap; the request built below goes through this
                        // instance and is not cancelled by later taps.
                        client = new AsyncHttpClient();

                        final RequestParams params = new RequestParams();

                        SharedPreferences locPref = context.getSharedPreferences("LocName", Context.MODE_PRIVATE);

                        // The keys "Longitude" and "latitude" differ in case and must match
                        // exactly what the writer of "LocName" used. The values are stored as
                        // strings and parsed here; before any restaurant has saved its position
                        // they read as 0.
                        double longitude = Double.parseDouble(locPref.getString("Longitude", "0"));
                        double latitude = Double.parseDouble(locPref.getString("latitude", "0"));
                        // The destination stays at latitude 0, longitude 0 when geocoding throws
                        // or finds nothing, and the distance is then measured to that point.
                        double latitudeDest = 0;
                        double longitudeDest = 0;

                        // Only the locality string is geocoded, not the full address, and at most
                        // one match is requested.
                        String address = obj.getLocality();                           // Click Location is passed here

                        // getting latitude and longitude of destination location
                        Geocoder geocoder = new Geocoder(context);
                        List<android.location.Address> addresses = null;
                        try {
                            // An IOException is printed and leaves addresses null, which falls
                            // through to the zero destination.
                            addresses = geocoder.getFromLocationName(address, 1);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (addresses != null && addresses.size() > 0) {

                            latitudeDest = addresses.get(0).getLatitude();
                            longitudeDest = addresses.get(0).getLongitude();

                        }

                        // Creating an array
                        float[] distance = new float[1];
                        float gpsDistance = 0;

                        Location.distanceBetween(latitude, longitude, latitudeDest, longitudeDest, distance); // current location , locality location
                        // distance has length 1, so this loop body runs exactly once.
                        for (int i = 0; i < distance.length; i++) {
                            gpsDistance = distance[0];

                            // 4000 meters is the delivery radius. For example, 3999.5 m queries
                            // the server for associates, while 4000.1 m shows the "far from your
                            // locality" alert.
                            if (gpsDistance <= 4000) {

                                // The "list" mode request carries the geocoded destination
                                // coordinates as decimal strings from String.valueOf.
                                params.put("mode", "list");
                                params.put("longitude", String.valueOf(longitudeDest));               // Click Location passed here
                                params.put("latitude", String.valueOf(latitudeDest));                 // Click Location passed here

                                client.get(Common.deliveryBoyLocateURL, params,
                                        new TextHttpResponseHandler() {

                                            // showProgress and hideProgress go out as local
                                            // broadcasts; onFinish follows both onSuccess and
                                            // onFailure, so progress is hidden either way.
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                updatepointCount("showProgress");
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                                updatepointCount("hideProgress");
                                            }

                                            // Runs on an HTTP error status or a transport failure;
                                            // no order is sent in that case.
                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                                        .setTitleText("Sorry...")
                                                        .setContentText("unable to fetch driver please try again")
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                                sweetAlertDialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                // The reply is a JSON array of objects each carrying
                                                // "status"; the loop keeps only the last element, so
                                                // a multi-element reply is judged by its final entry
                                                // and json points at that entry.
                                                String status = "";
                                                JSONObject json = new JSONObject();
                                                try {
                                                    JSONArray jarray = new JSONArray(responseString);
                                                    for (int i1 = 0; i1 < jarray.length(); i1++) {
                                                        json = new JSONObject(jarray.getString(i1));
                                                        status = json.getString("status");
                                                    }

                                                    // "result" is itself a JSON array encoded as a
                                                    // string, so it is parsed a second time.
                                                    if (status.equals("SUCCESS")) {

                                                        String result = json.getString("result");

                                                        // An empty result string means no associate was
                                                        // found nearby, and the toast below asks the user to
                                                        // retry.
                                                        if (!result.equals("")) {
                                                            JSONArray jArry = new JSONArray(result);
                                                            // The first associate in the result gets the order,
                                                            // sent once. The three deliveryBoy fields hold that
                                                            // associate's values, which later dialogs and the
                                                            // status screen read.
                                                            for (int i2 = 0; i2 < jArry.length(); i2++) {
                                                                JSONObject jObj = new JSONObject(jArry.getString(i2));

                                                                deliveryBoyId = jObj.getString("DeliveryboyID");
                                                                deliveryBoyContactNo = jObj.getString("Mobile");
                                                                deliveryBoyName = jObj.getString("Name");

                                                                sendOrderDetails(position, deliveryBoyId);
                                                                break;
                                                            }
                                                        } else if (result.equals("")) {
                                                            Toast.makeText(context, "No Delivery Associates found, please try again", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                            } else {
                                // show alert
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry...")
                                        .setContentText("Restaurant is far from your locality")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;

    }

    /**
     * Builds the order header and line strings, posts them, and on SUCCESS chains saveOrder, the
     * cart reset and assignOrder. It runs from the locate reply, so aObj is read by position when
     * that reply arrives.
     */
    private void sendOrderDetails(int position, final String deliveryBoyId) {

        Address aObj = addressList.get(position);

        client = new AsyncHttpClient();
        String orderDetails = "";

        final RequestParams params = new RequestParams();
        try {

            // The customer id comes from "custId" in "Credentials" and is an empty string when
            // nothing was stored.
            SharedPreferences sp = context.getSharedPreferences("Credentials", Context.MODE_PRIVATE);
            String customerId = sp.getString("custId", "");

            // An optional extra item chosen elsewhere is kept as a name and a price string in
            // "Extra".
            SharedPreferences extra = context.getSharedPreferences("Extra", Context.MODE_PRIVATE);
            String extraItemName = extra.getString("ExtraItemName", "");
            String itemPrice = extra.getString("ExtraItemprice", "");


            // Fourteen unnamed '~'-joined fields: name, mobile, email, address1, an empty slot,
            // city, state, pincode, locality, total, restaurant id, customer id, the literal
            // "true" and the associate id. Position is each field's only identification, so
            // dropping or reordering one, including the empty slot, shifts every later field.
            String address = aObj.getName() + "~" + aObj.getMobileno() + "~" + aObj.getEmail() + "~" + aObj.getAddress1() + "~" + "" + "~" + aObj.getCity()
                    + "~" + aObj.getState() + "~" + aObj.getPincode() + "~" + aObj.getLocality() + "~" + Common.totalValue + "~" + Common.restaurantID + "~" + customerId
                    + "~" + true + "~" + deliveryBoyId;                  // delivery id added here

            // Each cart line becomes foodID~restaurantID~name~price~quantity followed by '|'; for
            // example, two items give "12~3~Dosa~40~2|15~3~Tea~10~1|".
            for (int i = 0; i < Common.cartList.size(); i++) {

                orderDetails += Common.cartList.get(i).getFoodID() + "~" + Common.cartList.get(i).getRestaurantID() + "~"
                        + Common.cartList.get(i).getFoodName() + "~" + Common.cartList.get(i).getFoodPrice() + "~"
                        + Common.cartList.get(i).getQuantity() + "|";
            }

            // checking whether user has choosen any extra item
            if (!extraItemName.equals("") && !itemPrice.equals("")) {

                orderDetails += "-1~" + Common.restaurantID + "~" + extraItemName + "~" + itemPrice + "~1" + "|";

                SharedPreferences nameAddress = context.getSharedPreferences("Extra", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = nameAddress.edit();
                editor.putString("ExtraItemName", "");
                editor.putString("ExtraItemprice", "");
                editor.apply();
            }

            // Drops the trailing separator, so "12~3~Dosa~40~2|" becomes "12~3~Dosa~40~2". With an
            // empty cart and no extra, orderDetails stays "" and is sent as is.
            if (orderDetails.endsWith("|")) {
                orderDetails = orderDetails.substring(0, orderDetails.length() - 1);
            }

            params.put("Order", address);
            params.put("OrderDetails", orderDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post to placeorderURL is made outside the try, so it runs even when building the
        // params failed.
        client.post(Common.placeorderURL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                updatepointCount("showProgress");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                updatepointCount("hideProgress");
            }

            // Transport or HTTP failure: only an error dialog is shown, and the cart and saved
            // extra-free state are left as they are.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    // before
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false).setTitle("Sorry...")
                            .setMessage("unable to submit your order please try again")
                            .setNegativeButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            dialog.dismiss();

                                        }
                                    });
                    AlertDialog dlg = builder.create();
                    dlg.show();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // after
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("unable to submit your order please try again")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                }

            }

            // Unlike the locate reply, every array element is acted on here, so each SUCCESS entry
            // repeats the save, cart reset and assignment.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONArray jsonArray = new JSONArray(responseString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                        String status = jsonObject.getString("status");

                        if (status.equals("SUCCESS")) {
                            // saveOrder must run before the cart is replaced below, because it
                            // builds the order's lines from Common.cartList.
                            saveOrder(new JSONObject(jsonObject.getString("result")).getString("OrderID"), aObj);
                            // Clearing cart list

                            Common.cartList = new ArrayList<>();
                            Common.countCart = Common.cartList.size();

                            Gson gson = new Gson();
                            String jsonCartlist = gson.toJson(Common.cartList);

                            SharedPreferences pref = context.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("jsoncartlist", jsonCartlist);
                            editor.commit();

                            Common.countCart = Common.cartList.size();

                            SharedPreferences prefs = context.getSharedPreferences("CartItems", Context.MODE_PRIVATE);
                            prefs.edit().putInt("CartQuantity", Common.countCart).apply();

                            updatepointCount("updatecarticon");

                            // The result text is parsed a second time to obtain the same OrderID
                            // given to saveOrder.
                            asynchMessage = jsonObject.getString("result");

                            System.out.println("Response is : " + asynchMessage);
                            JSONObject resultObject = new JSONObject(asynchMessage);

                            final String orderid = resultObject.getString("OrderID");

                            // The part after the first '-' is what assignOrder sends; for example
                            // "A-17" sends "17". An id without '-' throws here, the outer catch
                            // prints it, and neither assignment nor the thank-you dialog happens.
                            String[] orderIdobtained = orderid.split("-");

                            // calling method and passing orderId and DeliveryID to assign
                            assignOrder(orderIdobtained[1], deliveryBoyId);

                            // success msg
                            resultObject.getString("Message");

                            // The status screen receives the full orderid, not the split part,
                            // together with the associate's name and mobile.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                // before
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false).setTitle("Thank you for using Foodcart")
                                        .setMessage("We will contact you shortly")
                                        .setNegativeButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        dialog.dismiss();
                                                        // The older branch also finishes the hosting
                                                        // activity, which needs the context to be an
                                                        // Activity; the newer branch below leaves it open.
                                                        Intent intent = new Intent(context, OrderStatusActivty.class);
                                                        intent.putExtra("orderid", orderid);
                                                        intent.putExtra("deliveryBoyName", deliveryBoyName);
                                                        intent.putExtra("deliveryBoyMobile", deliveryBoyContactNo);
                                                        context.startActivity(intent);
                                                        ((Activity) context).finish();

                                                    }
                                                });
                                AlertDialog dlg = builder.create();
                                dlg.show();

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // after
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Thank you for using Foodcart")
                                        .setContentText("We will contact you shortly ")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();

                                                // call a new activity here
                                                Intent intent = new Intent(context, OrderStatusActivty.class);
                                                intent.putExtra("orderid", orderid);
                                                intent.putExtra("deliveryBoyName", deliveryBoyName);
                                                intent.putExtra("deliveryBoyMobile", deliveryBoyContactNo);
                                                context.startActivity(intent);
                                            }
                                        })
                                        .show();
                            }
                        } else if (status.equals("ERROR")) {

                            // On ERROR the server's result text becomes the dialog message, and
                            // dismissing it opens TestMain.
                            asynchMessage = jsonObject.getString("result");

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                // before
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false).setTitle("Sorry...")
                                        .setMessage(asynchMessage)
                                        .setNegativeButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        dialog.dismiss();
                                                        Intent intent = new Intent(context, TestMain.class);
                                                        context.startActivity(intent);
                                                    }
                                                });
                                AlertDialog dlg = builder.create();
                                dlg.show();

                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // after
                                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry...")
                                        .setContentText(asynchMessage)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                Intent intent = new Intent(context, TestMain.class);
                                                context.startActivity(intent);
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Adds the placed order, the cart's lines with no answer from the vendor yet ("4"), to the
     * orders that My orders lists.
     */
    private void saveOrder(String orderId, Address aObj) {
        // Quantities are stored as strings alongside each food name.
        List<Order> lines = new ArrayList<>();
        for (FoodModel food : Common.cartList) {
            lines.add(new Order(food.getFoodName(), String.valueOf(food.getQuantity())));
        }
        // Reads the whole stored order list, appends this order with its address parts, and writes
        // the list back.
        List<Order_detail> orders = Common.getOrders(context);
        orders.add(new Order_detail(lines, aObj.getAddress1(), aObj.getLocality(), aObj.getCity(), aObj.getState(), aObj.getPincode(), orderId, "4"));
        Common.saveOrders(context, orders);
    }

    /**
     * Sends a local broadcast with action "carticonupdated" that only receivers in this app
     * process see. The "message" extra carries one of showProgress, hideProgress, updatecarticon
     * or hideAlert.
     */
    protected void updatepointCount(String message) {


        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("carticonupdated");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Uses its own client rather than the shared field, with a 30000 ms (30 s) timeout, and sends
     * the order number part together with the associate id.
     */
    private void assignOrder(String orderid, String deliveryBoyId) {

        final RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        params.put("mode", "placeordertodeliveryboy");
        params.put("orderid", orderid);
        params.put("deliveryboyid", deliveryBoyId);

        client.get(Common.orderURL, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                updatepointCount("showProgress");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                updatepointCount("hideProgress");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("unable to process please try again")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                JSONArray jarray;
                String status = "";

                try {
                    jarray = new JSONArray(responseString);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject json = new JSONObject(jarray.getString(i));
                        status = json.getString("status");
                    }
                    // As in the locate reply, only the last array element's status decides the
                    // outcome.
                    if (status.equals("SUCCESS")) {

                        new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText("Order assigned to ")
                                .setContentText(deliveryBoyName)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                        // hideProgress is sent here as well as from onFinish; hideAlert is sent
                        // only after a successful assignment.
                        updatepointCount("hideProgress");
                        updatepointCount("hideAlert");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    // assumes a connection when the check itself fails
    private boolean haveNetworkConnection() {
        // Starts as true so that the value survives when Common.checkNetworkConnection throws.
        boolean haveConnection = true;
        try {
            haveConnection = Common.checkNetworkConnection(context);
        } catch (Exception ex) {

        }
        return haveConnection;
    }

}
