/*
 * Shows Common.addressList through an AddressAdapter and shows or hides a progress bar in answer
 * to local broadcasts that the adapter sends while its requests run. The receiver is registered in
 * onCreate and removed in onDestroy, so broadcasts reach it only while this screen exists. The add
 * button replaces this screen with RegistrationActivity in new-address mode.
 */
package com.pelnorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Lists the saved delivery addresses; a row's submit places the order. A new address is added
 * through RegistrationActivity.
 */
public class AddressListActivity extends AppCompatActivity {
    ListView listAddress;
    Button btnAddNew;
    ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // AddressAdapter reports its requests with "carticonupdated" broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("carticonupdated"));
        listAddress = (ListView) findViewById(R.id.listAddress);
        btnAddNew = (Button) findViewById(R.id.btnAddNew);
        pBar = (ProgressBar) findViewById(R.id.pBar);

        listAddress.setAdapter(new AddressAdapter(this, Common.addressList));

        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressListActivity.this, RegistrationActivity.class);
                intent.putExtra("isNewAddress", true);
                startActivity(intent);
                // Finishing here means going back from the registration screen does not return to
                // this list.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps LocalBroadcastManager from holding and calling into this destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Assigned by the field initializer, which runs during construction, so it is already set when
     * onCreate registers it. Any message other than the two names, or a missing one, leaves the
     * bar as it is.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if ("showProgress".equals(message)) {
                pBar.setVisibility(View.VISIBLE);
            } else if ("hideProgress".equals(message)) {
                pBar.setVisibility(View.GONE);
            }
        }
    };
}
