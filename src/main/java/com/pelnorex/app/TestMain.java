/*
 * Home screen that fetches the restaurant catalogue as soon as it is created and shows it in a
 * vertical RecyclerView. A failed fetch shows a dialog whose confirm button tries again, so the
 * screen retries as long as the user keeps confirming. A successful reply is kept whole in
 * Common.result before it is parsed for this list, so other screens can parse the foods from the
 * same text without another request. The options menu opens the order history or the order status
 * screen with "islast" set.
 */
package com.pelnorex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.RestaurantModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Home screen: downloads the restaurant catalogue into Common.result and lists the restaurants.
 */
public class TestMain extends AppCompatActivity {
    RecyclerView recyclerView;
    ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        pBar = (ProgressBar) findViewById(R.id.pBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadRestaurants();
    }

    private void loadRestaurants() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 30 seconds; after that the request fails into onFailure.
        client.setTimeout(30 * 1000);
        client.get(Common.restaurantURL, new TextHttpResponseHandler() {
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
                new SweetAlertDialog(TestMain.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry...")
                        .setContentText("unable to establish internet connection,try again")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The dialog is dismissed first, then loadRestaurants starts a new
                                // request with a fresh client; each failure opens a new dialog.
                                sDialog.dismiss();
                                loadRestaurants();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // Stored even when the reply starts with "ERROR"; in that case the parsers return
                // empty lists and the list shows no rows.
                Common.result = response;
                recyclerView.setAdapter(new RestaurantAdapter(TestMain.this, RestaurantModel.populateFromDownload(response)));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_myorders) {
            startActivity(new Intent(this, MyOrderActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_orderstatus) {
            // Both menu items open a new screen on top of this one; this one also passes "islast"
            // as true.
            startActivity(new Intent(this, OrderStatusActivty.class).putExtra("islast", true));
            return true;
        }
        // Items other than these two are left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
