/*
 * Shows one food item described by the Intent extras, lets the user pick a quantity of at least 1,
 * and hands that item and quantity to the sub menu adapter's cart logic. The item object is found
 * in the sub menu's shared static list by the "FoodID" extra. The plus and minus handlers both
 * change count, mirror it into txtQty and recompute total from the price and the shown quantity.
 */
package com.pelnorex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnorex.app.Model.FoodModel;

/**
 * Shows one menu item passed in the Intent extras, lets the user change the quantity and puts
 * that quantity of it in the cart.
 */
public class AddOrderActivity extends AppCompatActivity {
    TextView txtItem, txtPrice, txtTotal, txtDescription;
    String MenuName = "";
    TextView txtAdd, txtQty, txtMinus;
    /**
     * Quantity chosen on this screen; it starts at 1, the minus handler keeps it from going below
     * 1, and it is what the cart button adds.
     */
    int count = 1;
    String Price = "";
    Button btnCart;
    String description;
    FoodModel food;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);

        txtItem = (TextView) findViewById(R.id.txtItem);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtDescription = (TextView) findViewById(R.id.txtItemDescription);
        txtAdd = (TextView) findViewById(R.id.txtAdd);
        txtQty = (TextView) findViewById(R.id.txtQty);
        txtMinus = (TextView) findViewById(R.id.txtMinus);

        btnCart = (Button) findViewById(R.id.btnCart);

        MenuName = getIntent().getStringExtra("MenuName");
        // Price comes in as a string and must parse as a whole number, since every total below
        // runs it through Integer.parseInt.
        Price = getIntent().getStringExtra("Price");

        description = getIntent().getStringExtra("Description");
        // The food itself, from the sub menu's list that opened this screen.
        for (FoodModel item : SubMenuActivity.subMenuList) {
            // Each list entry is checked, so if several share the FoodID the last match is kept;
            // with no match, food stays null.
            if (item.getFoodID().equals(getIntent().getStringExtra("FoodID"))) {
                food = item;
            }
        }

        txtItem.setText(MenuName);
        txtDescription.setText(description);
        txtPrice.setText("Rs. " + Price);

        txtQty.setText(String.valueOf(count));
        // The total reads the quantity back from txtQty, for example Price "150" times "1" gives
        // Rs. 150.
        total = Integer.parseInt(Price) * Integer.parseInt(txtQty.getText().toString());
        txtTotal.setText("Rs. " + String.valueOf(total));

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = count + 1;
                txtQty.setText(String.valueOf(count));

                total = Integer.parseInt(Price) * Integer.parseInt(txtQty.getText().toString());
                txtTotal.setText("Rs. " + String.valueOf(total));
            }
        });

        txtMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count = count - 1;
                // At count 1, a minus press gives 0, which is reset to 1, so the total stays at
                // one unit's price.
                if (count < 1) {
                    count = 1;
                    txtQty.setText("1");
                } else {
                    txtQty.setText(String.valueOf(count));
                }

                total = Integer.parseInt(Price) * Integer.parseInt(txtQty.getText().toString());
                txtTotal.setText("Rs. " + String.valueOf(total));
            }
        });

        btnCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rules as the sub menu's Add, with the chosen quantity; a refused add
                // keeps this screen open under its warning.
                if (new SubMenuAdapter(AddOrderActivity.this, SubMenuActivity.subMenuList)
                        .addToCart(food, count)) {
                    finish();
                }
            }
        });
    }

    /**
     * Last computed line total, shared by onCreate and the plus and minus handlers.
     */
    int total;
}
