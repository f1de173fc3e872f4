/*
 * Lists the foods of one menu of the current restaurant and keeps a cart counter in step with
 * additions made from that list. onCreate rebuilds Common.foodList from Common.result, copies into
 * subMenuList the entries whose menu ID equals the parentId extra and whose restaurant ID equals
 * Common.restaurantID, and hands that list to SubMenuAdapter. The adapter's Add button updates the
 * cart and sends local broadcasts, which mMessageReceiver turns into a new count and a toast. From
 * Lollipop on, the count and cart button are a floating button with a badge; on older devices they
 * live in an action-bar menu item.
 */
package com.pelnorex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.FoodModel;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class SubMenuActivity extends AppCompatActivity {

    ListView listMenu;
    String parentId = "";
    /**
     * Public static and replaced with a fresh list on each onCreate. The adapter is built on this
     * same list object, so ListView positions index it directly.
     */
    public static List<FoodModel> subMenuList = new ArrayList<FoodModel>();
    ImageView cartButton;
    ProgressBar showprogress;
    AsyncHttpClient client;
    FloatingActionButton fab;
    TextView countTxt, cart_text;
    /**
     * Starting count read from CartItems/CartQuantity, the value SubMenuAdapter.addToCart saves as
     * the number of cart entries.
     */
    int itemCount = 0;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the receiver checks it before use.
     */
    Menu myMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for the carticonupdated action that SubMenuAdapter.updatepointCount sends. It is
        // registered here and unregistered in onDestroy, so each registration is paired with one
        // removal.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("carticonupdated"));
        setContentView(R.layout.activity_sub_menu);
        listMenu = (ListView) findViewById(R.id.listMenu);
        countTxt = (TextView) findViewById(R.id.cartCountTxt);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Below Lollipop the floating button and its badge are hidden, and the action-bar item
        // built in onCreateOptionsMenu takes their place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            countTxt.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            countTxt.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
        showprogress = (ProgressBar) findViewById(R.id.showprogress);
        SharedPreferences preferences = getSharedPreferences("CartItems",
                MODE_PRIVATE);
        itemCount = preferences.getInt("CartQuantity", 0);
        countTxt.setText(String.valueOf(itemCount));
        parentId = getIntent().getStringExtra("parentId");
        Common.foodList = FoodModel.populateFromDownload(Common.result);
        subMenuList = new ArrayList<FoodModel>();
        for (int i = 0; i < Common.foodList.size(); i++) {
            String menuID = Common.foodList.get(i).getMenuID();
            String resId = Common.foodList.get(i).getRestaurantID();
            // Both IDs must match. The copy carries menu ID, food ID, name, price, image,
            // restaurant ID and description, and no quantity is set on it, so the list holds new
            // objects apart from Common.foodList.
            if (menuID.equals(parentId) && resId.equals(Common.restaurantID)) {
                FoodModel objMenu = new FoodModel();
                objMenu.setMenuID(Common.foodList.get(i).getMenuID());
                objMenu.setFoodID(Common.foodList.get(i).getFoodID());
                objMenu.setFoodName(Common.foodList.get(i).getFoodName());
                objMenu.setFoodPrice(Common.foodList.get(i).getFoodPrice());
                objMenu.setImage(Common.foodList.get(i).getImage());
                objMenu.setRestaurantID(Common.foodList.get(i).getRestaurantID());
                objMenu.setDescription(Common.foodList.get(i).getDescription());
                subMenuList.add(objMenu);
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedOnCartIcon();
            }
        });

        SubMenuAdapter adapter = new SubMenuAdapter(this, subMenuList);
        listMenu.setAdapter(adapter);
        // A tap on a food row opens it in AddOrderActivity; the row's Add button still adds one
        // to the cart.
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FoodModel food = subMenuList.get(position);
                Intent intent = new Intent(SubMenuActivity.this, AddOrderActivity.class);
                intent.putExtra("MenuName", food.getFoodName());
                intent.putExtra("Price", food.getFoodPrice());
                intent.putExtra("Description", food.getDescription());
                intent.putExtra("FoodID", food.getFoodID());
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.cart, menu);
        myMenu = menu;
        if (myMenu != null) {
            MenuItem item = myMenu.findItem(R.id.cart_item);


            // Lollipop and later use the floating button, so the menu item is hidden. Older
            // versions show it with a custom action view that holds the icon and the count text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                item.setVisible(false);

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                item.setVisible(true);
                MenuItemCompat.setActionView(item, R.layout.cart_text_layout);
                RelativeLayout notifyCount = (RelativeLayout) MenuItemCompat
                        .getActionView(item);

                cartButton = (ImageView)
                        menu.findItem(R.id.cart_item).getActionView().findViewById
                                (R.id.action_bar_cart_icon);
                cartButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The icon is disabled on tap so a second tap cannot launch Mycart again.
                        // clickedOnCartIcon re-enables it when nothing opens, and onResume
                        // re-enables it on return.
                        cartButton.setClickable(false);
                        clickedOnCartIcon();
                    }
                });

                cart_text = (TextView) notifyCount
                        .findViewById(R.id.action_bar_cart_icon_text);

                cart_text.setText(String.valueOf(itemCount));
            }

        }
        return true;
    }


    private void clickedOnCartIcon() {

        // A null cartList, left when no cart was saved, counts as empty just like a list of size
        // 0.
        if (Common.cartList != null && Common.cartList.size() != 0) {
            Intent intent = new Intent(SubMenuActivity.this, Mycart.class);
            startActivity(intent);
        } else {
            // Nothing opens, so the action bar icon that a tap disabled takes taps again.
            if (cartButton != null) {
                cartButton.setClickable(true);
            }
            new SweetAlertDialog(SubMenuActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Your cart is empty..Please add items...")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();

                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from Mycart, the action bar cart icon takes taps again.
        if (cartButton != null) {
            cartButton.setClickable(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate; without it the receiver would stay registered to a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            // addToCart sends updatecarticon and then ToastCartElement, so the count is refreshed
            // before the toast. The count comes from Common.countCart, which addToCart sets before
            // broadcasting.
            if (message.equals("updatecarticon")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    countTxt.setText(String.valueOf(Common.countCart));
                    if (myMenu != null) {
                        MenuItem item = myMenu.findItem(R.id.cart_item);
                        item.setVisible(false);
                    }

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // cart_text exists only after onCreateOptionsMenu has built the pre-Lollipop
                    // action view.
                    cart_text.setText(String.valueOf(Common.countCart));
                    if (myMenu != null) {
                        myMenu.findItem(R.id.cart_item).setVisible(true);
                    }
                }

            } else if (message.equals("ToastCartElement")) {
                Toast.makeText(SubMenuActivity.this, "Item added to cart", Toast.LENGTH_SHORT).show();

            }

        }
    };
}
