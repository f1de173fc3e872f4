/*
 * Sets up a screen that adds nothing beyond what the base activity provides.
 */
package com.pelnorex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class RegisterCustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }
}
