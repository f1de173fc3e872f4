/*
 * Drives the cart flow end to end against the backend: adding dishes from a menu, the quantity
 * screen, the cart list, the order summary's charges and the checkout checks. Static helpers set
 * up each stage: menu opens a SubMenuActivity on real catalogue data, fillCart writes
 * Common.cartList directly, and summary or checkout opens the order summary. The dish names,
 * prices and menu rows asserted here come from the backend's "restaurants" reply.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnorex.app.Model.FoodModel;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTest {

    static SubMenuActivity menu(String restaurant, String parent) throws Exception {
        // The catalogue is fetched only once per test; a later call for another restaurant reuses
        // Common.result.
        if (Common.result.isEmpty()) {
            Common.result = get("restaurants");
        }
        Common.restaurantID = restaurant;
        SubMenuActivity sub = Robolectric.buildActivity(SubMenuActivity.class,
                new Intent().putExtra("parentId", parent)).setup().get();
        // populateItems lays out the list rows so that getChildAt returns them for clicks.
        shadowOf(sub.listMenu).populateItems();
        return sub;
    }

    static void add(SubMenuActivity sub, int row) {
        // Row indexes count from the first laid-out child, so 0 is the first dish shown.
        sub.listMenu.getChildAt(row).findViewById(R.id.btnAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fillCart(String... nameQtyPrice) {
        Common.cartList = new ArrayList<FoodModel>();
        // Arguments come in triples of name, quantity and price, so their count must be a multiple
        // of 3. FoodID is the triple's start index, so the first food gets "0" and the second gets
        // "3".
        for (int i = 0; i < nameQtyPrice.length; i += 3) {
            FoodModel food = new FoodModel();
            food.setFoodID(String.valueOf(i));
            // All foods share restaurant "1", so a cart built here never mixes restaurants.
            food.setRestaurantID("1");
            food.setFoodName(nameQtyPrice[i]);
            food.setQuantity(Integer.parseInt(nameQtyPrice[i + 1]));
            food.setFoodPrice(nameQtyPrice[i + 2]);
            Common.cartList.add(food);
        }
    }

    static ActivityOrderDetails summary() {
        return Robolectric.buildActivity(ActivityOrderDetails.class).setup().get();
    }

    static ActivityOrderDetails checkout() {
        ActivityOrderDetails details = summary();
        // Each call builds a new summary screen, so nothing from an earlier checkout carries over.
        click(details, R.id.btnSubmit);
        return details;
    }

    @Test
    public void addRaisesQuantityAndRefusesAnotherRestaurant() throws Exception {
        Common.result = get("restaurants");
        // This menu screen is created and destroyed first; its badge staying "0" shows that a
        // destroyed screen's badge is not updated.
        TextView leftBadge = Robolectric.buildActivity(SubMenuActivity.class).setup().destroy().get().countTxt;
        SubMenuActivity sub = menu("1", "1");
        add(sub, 0);
        // Adding the same row twice raises one line to quantity 2 rather than adding a second
        // line.
        add(sub, 0);
        assertEquals("0", leftBadge.getText().toString());
        assertEquals(1, Common.cartList.size());
        assertEquals("Chicken 65", Common.cartList.get(0).getFoodName());
        assertEquals(2, Common.cartList.get(0).getQuantity());
        assertTrue(prefs("MY_PREFS_NAME")
                .getString("jsoncartlist", "").contains("\"Quantity\":2"));
        // The badge reads "1" after two adds, so it counts lines, not units.
        assertEquals("1", sub.countTxt.getText().toString());
        assertEquals("Item added to cart", ShadowToast.getTextOfLatestToast());

        // Restaurant "2" differs from the cart's "1", so this add is refused and the cart keeps
        // its single line at quantity 2.
        SubMenuActivity other = menu("2", "3");
        add(other, 0);
        assertEquals("You can't order from two different restaurants at a time", sweet().getTitleText());
        assertEquals(1, Common.cartList.size());
        assertEquals(2, Common.cartList.get(0).getQuantity());
    }

    @Test
    public void cartButtonNeedsItems() throws Exception {
        SubMenuActivity sub = menu("1", "1");
        // Common.cartList is null after the reset, so the cart button shows the empty-cart error
        // instead of opening the cart.
        click(sub, R.id.fab);
        assertEquals("Sorry...", sweet().getTitleText());
        assertEquals("Your cart is empty..Please add items...", sweet().getContentText());

        fillCart("Chicken 65", "1", "160");
        click(sub, R.id.fab);
        next(sub, Mycart.class);
    }

    @Test
    public void foodRowOpensQuantityScreen() throws Exception {
        SubMenuActivity sub = menu("1", "2");
        // Clicking the row itself, not its add button, opens the quantity screen with the dish's
        // name and price as text extras.
        sub.listMenu.performItemClick(sub.listMenu.getChildAt(0), 0, 0);
        Intent intent = next(sub, AddOrderActivity.class);
        assertEquals("Kerala Fish Curry", intent.getStringExtra("MenuName"));
        assertEquals("220", intent.getStringExtra("Price"));

        AddOrderActivity order = Robolectric.buildActivity(AddOrderActivity.class, intent).setup().get();
        click(order, R.id.txtAdd);
        click(order, R.id.txtAdd);
        // The quantity starts at 1, so two adds give 3, and the total is 3 × 220 = 660.
        assertEquals("3", order.txtQty.getText().toString());
        assertEquals("Rs. 660", order.txtTotal.getText().toString());
        // Three minus clicks from 3 would reach 0, but the quantity stops at 1.
        for (int i = 0; i < 3; i++) {
            click(order, R.id.txtMinus);
        }
        assertEquals("1", order.txtQty.getText().toString());
        assertEquals("Rs. 220", order.txtTotal.getText().toString());

        click(order, R.id.txtAdd);
        click(order, R.id.txtAdd);
        // Adding to the cart stores quantity 3, saves the cart JSON, updates the menu badge and
        // finishes the quantity screen.
        click(order, R.id.btnCart);
        assertEquals(1, Common.cartList.size());
        assertEquals("Kerala Fish Curry", Common.cartList.get(0).getFoodName());
        assertEquals(3, Common.cartList.get(0).getQuantity());
        assertTrue(prefs("MY_PREFS_NAME")
                .getString("jsoncartlist", "").contains("\"Quantity\":3"));
        assertEquals("1", sub.countTxt.getText().toString());
        assertTrue(order.isFinishing());

        AddOrderActivity again = Robolectric.buildActivity(AddOrderActivity.class, intent).setup().get();
        click(again, R.id.txtAdd);
        // A second visit starts again at 1; one add gives 2, which is summed into the existing
        // line: 3 + 2 = 5.
        click(again, R.id.btnCart);
        assertEquals(1, Common.cartList.size());
        assertEquals(5, Common.cartList.get(0).getQuantity());
    }

    @Test
    public void cartListsLinesAndChecksOut() {
        fillCart("Chicken 65", "2", "160", "Kerala Parotta", "3", "25");
        Mycart cart = Robolectric.buildActivity(Mycart.class).setup().get();
        ListView list = cart.listCart;
        assertEquals(2, list.getAdapter().getCount());
        // Line totals are 2 × 160 = 320 and 3 × 25 = 75, with two spaces between the parts.
        assertEquals("Chicken 65  x 2  Rs. 320", list.getAdapter().getItem(0));
        assertEquals("Kerala Parotta  x 3  Rs. 75", list.getAdapter().getItem(1));
        click(cart, R.id.btnCheckout);
        next(cart, ActivityOrderDetails.class);
    }

    @Test
    public void chargesOnBothSidesOfFreeDelivery() {
        fillCart("Malabar Chicken Biryani", "1", "200");
        ActivityOrderDetails details = summary();
        // The subtotal of 200 is shown without "Rs."; the total of 230 is 200 + 10 container
        // charge + 20 delivery.
        assertEquals("200", details.txtSubtotal.getText().toString());
        assertEquals("Rs. 10", details.txtContainerCharges.getText().toString());
        assertEquals("Rs. 20", details.deliveryChargeTxt.getText().toString());
        assertEquals("Rs. 230", details.txtTotal.getText().toString());

        fillCart("Chicken 65", "1", "160", "Kerala Parotta", "2", "40");
        details = summary();
        // A subtotal of 160 + 2 × 40 = 240 gets free delivery, so the total is 240 + 10 = 250.
        assertEquals("free", details.deliveryChargeTxt.getText().toString());
        assertEquals("Rs. 250", details.txtTotal.getText().toString());
    }

    @Test
    public void checkoutStopsOfflineOrForAGuestWithoutAddress() {
        fillCart("Chicken 65", "1", "160");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, checkout stops at the connection message.
        shadowOf(cm).setActiveNetworkInfo(null);
        checkout();
        assertEquals("Please check your internet connection", sweet().getContentText());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online but neither logged in nor holding an address, the guest gets a plain
        // AlertDialog, not a SweetAlertDialog.
        checkout();
        assertEquals("Please login or register",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void checkoutLeadsToAddressList() {
        fillCart("Chicken 65", "1", "160");
        // Logged in with stored credentials, checkout builds one address from them and saves it in
        // the "Address_preference" file.
        prefs("Login").edit().putBoolean("isLogin", true).commit();
        prefs("Credentials").edit()
                .putString("userName", "Anu").putString("userNo", "9846000000")
                .putString("userLocality", "Ravipuram").putString("userPinCode", "682016").commit();
        next(checkout(), AddressListActivity.class);
        assertEquals(1, Common.addressList.size());
        assertEquals("Anu", Common.addressList.get(0).getName());
        assertEquals("Ravipuram", Common.addressList.get(0).getLocality());
        assertTrue(prefs("Address_preference")
                .getString("jsonAddresslist", "").contains("9846000000"));

        // With the login flag off and the shared list cleared, the same address comes back, so it
        // is read again from storage on the device.
        prefs("Login").edit().putBoolean("isLogin", false).commit();
        Common.addressList = null;
        next(checkout(), AddressListActivity.class);
        assertEquals("Anu", Common.addressList.get(0).getName());
    }
}
