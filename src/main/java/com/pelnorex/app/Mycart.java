/*
 * Builds the cart list once in onCreate from Common.cartList, one text line per food with its
 * quantity and line total, and opens the order summary on checkout. Later cart changes show only
 * when the screen is created again.
 */
package com.pelnorex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelnorex.app.Model.FoodModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cart's lines and leads on to the order summary.
 */
public class Mycart extends AppCompatActivity {
    ListView listCart;
    Button btnCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycart);
        listCart = (ListView) findViewById(R.id.listCart);
        btnCheckout = (Button) findViewById(R.id.btnCheckout);

        List<String> lines = new ArrayList<String>();
        for (FoodModel food : Common.cartList) {
            // The line total is quantity times the price parsed as an integer; for example, 2 ×
            // 160 gives Rs. 320. A non-numeric price throws here, and cartList must be non-null.
            int price = food.getQuantity() * Integer.parseInt(food.getFoodPrice());
            lines.add(food.getFoodName() + "  x " + food.getQuantity() + "  Rs. " + price);
        }
        listCart.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));

        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so going back from the summary returns to the cart.
                startActivity(new Intent(Mycart.this, ActivityOrderDetails.class));
            }
        });
    }
}
