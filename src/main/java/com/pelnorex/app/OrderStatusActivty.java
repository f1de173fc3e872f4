/*
 * Tracks whether the vendor accepts one order and shows who will deliver it. The order ID and the
 * delivery person's name and number come from intent extras, which are also saved as the last
 * order, or from that saved last order when the islast extra is set. Once an ID is known, a Timer
 * asks the server for the status every 10 seconds on the main thread until the vendor accepts or
 * rejects. The answer is written into the stored orders for the My orders list. A rate-the-app
 * prompt may also appear, and leaving the screen returns to TestMain.
 */
package com.pelnorex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Order_detail;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStatusActivty extends AppCompatActivity {

    TextView statusTxt, orderIdTxt, deliveryBoyNameTxt, deliveryNoTxt;
    AVLoadingIndicatorView indicatorView;
    LinearLayout phoneLayout;
    String orderId = "";
    String deliverBoyName = "";
    String deliveryBoyNumber = "";
    AsyncHttpClient client = null;
    String asynchResult = "";
    String asynchMessage = "";
    Button retryBtn;
    /**
     * Main-thread handler that holds the delayed rate prompt; onDestroy removes its pending
     * message.
     */
    Handler handler = new Handler();
    /**
     * callAsynchronousTask replaces this each time polling starts; onDestroy and the final status
     * answers cancel whichever instance it holds.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderstatuslayout);


        statusTxt = (TextView) findViewById(R.id.statusTxt);
        orderIdTxt = (TextView) findViewById(R.id.orderidtxt);
        deliveryBoyNameTxt = (TextView) findViewById(R.id.deliveryBoyNameTxt);
        deliveryNoTxt = (TextView) findViewById(R.id.phoneNoTxt);
        phoneLayout = (LinearLayout) findViewById(R.id.contactNoLayout);
        indicatorView = (AVLoadingIndicatorView) findViewById(R.id.customProgress);
        retryBtn = (Button) findViewById(R.id.retryBtn);
        // True when the screen is opened to review the last order rather than a newly placed one;
        // it defaults to false.
        boolean isLast = getIntent().getBooleanExtra("islast", false);

        if (isLast) {
            // LastOrder holds the order written by the extras branch below, so reopening the
            // screen with islast shows that same order.
            SharedPreferences preferences = getSharedPreferences("LastOrder", MODE_PRIVATE);
            orderId = preferences.getString("lastorderId", "");
            deliverBoyName = preferences.getString("deliveryboyName", "");
            deliveryBoyNumber = preferences.getString("mobile", "");
            if (Common.isDebugging) {
                Toast.makeText(this, "Last orderId : " + orderId, Toast.LENGTH_SHORT).show();
            }
            // A saved ID starts polling at once. An empty ID, which is the default when nothing
            // was saved, hides the status views and shows an error whose confirm button closes the
            // screen.
            if (!orderId.equals("")) {
                indicatorView.setVisibility(View.GONE);
                statusTxt.setVisibility(View.VISIBLE);
                orderIdTxt.setText("OrderId : " + orderId);
                deliveryBoyNameTxt.setText("Delivery Associate : " + deliverBoyName);
                deliveryNoTxt.setText(deliveryBoyNumber);
                callAsynchronousTask(orderId);
                deliveryNoTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials straight away and needs CALL_PHONE. If that permission
                        // is not granted the tap does nothing, because no permission request is
                        // made here.
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + deliveryBoyNumber));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (ActivityCompat.checkSelfPermission(OrderStatusActivty.this, Manifest.permission.CALL_PHONE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            startActivity(callIntent);
                        }
                    }
                });
            }
            else if(orderId.equals("")){
                indicatorView.setVisibility(View.GONE);
                statusTxt.setVisibility(View.GONE);
                orderIdTxt.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                deliveryBoyNameTxt.setVisibility(View.GONE);
                new SweetAlertDialog(OrderStatusActivty.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("No order found")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                OrderStatusActivty.this.finish();
                            }
                        }).show();

            }

        }
        // Read once here so the delayed prompt can greet the user by name; it is empty when no
        // user name was saved.
        final String userName = getSharedPreferences("Credentials", MODE_PRIVATE).getString("userName", "");
        // showAppRateAlert also records the current time, so this prompt appears at most once per
        // 14 days. It shows 7 seconds after the screen opens, unless the screen is gone by then.
        if (showAppRateAlert()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderStatusActivty.this);
                    builder.setCancelable(false)
                            .setTitle("Rate Us!!")
                            .setMessage("Hey " + userName + " liked Foodcart ? \nPlease give some time to rate the app")
                            .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    final String appPackageName = getPackageName();
                                    try {
                                        // The market: link opens the store app. When no app
                                        // handles it, ActivityNotFoundException sends the user to
                                        // the store's web page instead.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();

                }
            }, 7000);
        }
        String extraOrderId = getIntent().getStringExtra("orderid");
        String extraName = getIntent().getStringExtra("deliveryBoyName");
        String extraMobile = getIntent().getStringExtra("deliveryBoyMobile");
        // This branch needs all three extras. If any one is missing, the values loaded by the
        // islast branch, if any, stay in place.
        if (extraOrderId != null && extraName != null && extraMobile != null) {
            orderId = extraOrderId;
            deliverBoyName = extraName;
            deliveryBoyNumber = extraMobile;

            indicatorView.setVisibility(View.GONE);
            // Saving the extras as the last order is what lets a later visit with islast find this
            // order.
            SharedPreferences preferences = getSharedPreferences("LastOrder", MODE_PRIVATE);
            SharedPreferences.Editor statusEdt = preferences.edit();
            statusEdt.putString("lastorderId", orderId);
            statusEdt.putString("deliveryboyName", deliverBoyName);
            statusEdt.putString("mobile", deliveryBoyNumber);
            statusEdt.apply();
            statusTxt.setVisibility(View.VISIBLE);
            orderIdTxt.setText("OrderId : " + orderId);
            deliveryBoyNameTxt.setText("Delivery Associate : " + deliverBoyName);
            deliveryNoTxt.setText(deliveryBoyNumber);
            callAsynchronousTask(orderId);
            deliveryNoTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + deliveryBoyNumber));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (ActivityCompat.checkSelfPermission(OrderStatusActivty.this, Manifest.permission.CALL_PHONE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                }
            });
        }
        // The retry button, which fetchOrderStatus makes visible while an answer is pending or
        // negative, returns to TestMain; CLEAR_TOP drops the screens above an existing TestMain.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderStatusActivty.this, TestMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Neither the rate prompt nor the polling outlives the screen.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back works like the retry button: it returns to TestMain, clears the screens above it
        // and closes this one.
        Intent intent = new Intent(this, TestMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sends one GET with mode=orderstatus and the order ID to Common.orderstatusURL and updates
     * the screen from the answer. The body is read as a JSON array whose elements are JSON
     * objects. For each element with status SUCCESS, its result field is itself JSON text that
     * holds OrderStatus. Calls reach this method on the main thread, from callAsynchronousTask or
     * from the failure dialog.
     */
    private void fetchOrderStatus(final String orderId) {
        client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("mode", "orderstatus");
        params.put("orderid", orderId);

        client.get(Common.orderstatusURL, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator shows while each request runs and is hidden in onFinish,
                // which runs after success or failure.
                indicatorView.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                indicatorView.hide();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Below Lollipop a platform AlertDialog is used, otherwise a SweetAlertDialog. In
                // both cases confirming sends the same request once more, alongside any polling
                // that is still running.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderStatusActivty.this);
                    builder.setCancelable(false)
                            .setTitle("Sorry...")
                            .setMessage("unable to fetch order status please try again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    fetchOrderStatus(orderId);

                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    new SweetAlertDialog(OrderStatusActivty.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("unable to fetch order status please try again")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    fetchOrderStatus(orderId);
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                try {
                    // jarray.getString(j) returns each element as text, which is then parsed again
                    // into a JSONObject.
                    JSONArray jarray = new JSONArray(s);
                    for (int j = 0; j < jarray.length(); j++) {
                        JSONObject jObject = new JSONObject(jarray.getString(j));

                        // Elements whose status is not SUCCESS are skipped. A malformed body or a
                        // missing key ends parsing in the catch below and leaves the screen as it
                        // was.
                        if (jObject.getString("status").equals("SUCCESS")) {
                            String result = jObject.getString("result");
                            JSONObject resultObject = new JSONObject(result);
                            String orderStatus = resultObject.getString("OrderStatus");

                            // Order Not Placed is the vendor's rejection, so status 1 is stored
                            // and polling stops.
                            if (orderStatus.equals("Order Not Placed")) {
                                statusTxt.setText("Your order has not been confirmed by the vendor yet, please try again");
                                statusTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                                indicatorView.hide();
                                retryBtn.setVisibility(View.VISIBLE);
                                retryBtn.setText("View order status");
                                setOrderStatus(orderId, "1");
                                timer.cancel();
                            } else if (orderStatus.equals("Order Placed")) {
                                // Order Placed is acceptance, so status 0 is stored, the retry
                                // button is hidden and polling stops.
                                statusTxt.setText("Your order has been successfully accepted by the vendor, delivery person will contact you shortly.");
                                statusTxt.setTextColor(Color.GREEN);
                                indicatorView.hide();
                                retryBtn.setVisibility(View.GONE);
                                setOrderStatus(orderId, "0");
                                timer.cancel();



                            } else if (orderStatus.equals("No status")) {
                                // No status means the vendor has not answered yet. Nothing is
                                // stored and the timer keeps polling, so a later tick may bring
                                // one of the answers above.
                                statusTxt.setText("Order placed, Waiting for conformation from vendor");
                                statusTxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                                indicatorView.hide();
                                retryBtn.setVisibility(View.VISIBLE);
                                retryBtn.setText("View order status");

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
     * Records the vendor's answer on the order in My orders.
     */
    private void setOrderStatus(String orderId, String status) {
        // Every stored order with a matching ID is updated, then the whole list is saved back; if
        // no ID matches, the list is saved unchanged.
        List<Order_detail> orders = Common.getOrders(this);
        for (Order_detail order : orders) {
            if (order.getOrderID().equals(orderId)) {
                order.setStatus(status);
            }
        }
        Common.saveOrders(this, orders);
    }

    /**
     * Starts polling for orderId: the first fetch runs at once, then one runs every 10 seconds
     * until the timer is cancelled.
     */
    public void callAsynchronousTask(final String orderId) {
        // Created on the calling thread, which is the main thread when called from onCreate, so
        // each post runs the fetch where it may touch views. The TimerTask itself runs on the
        // Timer's own background thread.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // An exception thrown while starting a request is caught and dropped, so
                        // it never reaches the main thread's loop.
                        try {

                            fetchOrderStatus(orderId);

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 10000); // poll every 10000 ms
    }

    /**
     * Returns true at most once in any 14-day window and records when it does. 14 days is
     * 1000*60*60*24*14 = 1,209,600,000 ms, which still fits in an int. With the stored default of
     * 0, the first call shows the prompt. A call 10 days after that gives 864,000,000 ms, which is
     * under the limit, so it returns false.
     */
    private boolean showAppRateAlert() {
        boolean displayAlert = false;
        try {
            Date currentDate = new Date();
            long currentMilli = currentDate.getTime();
            SharedPreferences sp = getSharedPreferences("ShowAlert", MODE_PRIVATE);
            long alertMilli = sp.getLong("ShowAlert", 0);
            if ((currentMilli - alertMilli) < (1000 * 60 * 60 * 24 * 14)) {
                displayAlert = false;
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("ShowAlert", currentMilli);
                // commit writes synchronously, so the new time is stored before the prompt is
                // scheduled.
                editor.commit();
                displayAlert = true;
            }


        } catch (Exception ex) {
            // On any exception displayAlert stays false, so the prompt is skipped.
            ex.printStackTrace();
        }

        return displayAlert;
    }


}
