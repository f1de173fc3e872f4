/*
 * Exercises ordering from the cart: the summary, the address list with its distance check, placing
 * an order, the status screen that polls for the vendor's answer, the rating prompt and My Orders.
 * Static helpers first set the shared state the screens read: Common's cart, address list and
 * restaurant ID, and the address and restaurant-position preferences. openAddressList then walks
 * from cart to summary to the list. The geocoder shadow places Ravipuram near the saved restaurant
 * position and any other locality far from it. Each status screen a test builds is recorded, so
 * its polling timer is cancelled after the test.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.pelnorex.app.Model.FoodModel;
import com.pelnorex.app.Model.Order_detail;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = OrderTest.HostGeocoder.class)
public class OrderTest extends AppTest {

    /** The host's geocoding of the localities these tests use. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<android.location.Address> getFromLocationName(String name, int max) {
            // Ravipuram differs from 9.9658, 76.2885 by 0.0012° latitude and 0.0015° longitude,
            // about 0.13 km and 0.16 km, so about 0.2 km. The other point differs by 0.1346° and
            // 0.0685°, about 15 km and 7.5 km, so about 17 km.
            android.location.Address a = new android.location.Address(Locale.getDefault());
            if (name.equals("Ravipuram")) {
                a.setLatitude(9.9670);
                a.setLongitude(76.2870);
            } else {
                a.setLatitude(10.1004);
                a.setLongitude(76.3570);
            }
            return Collections.singletonList(a);
        }
    }

    /**
     * Filled by status(), so stopPolling can reach each status screen built in the test.
     */
    final List<OrderStatusActivty> statusScreens = new ArrayList<>();

    @After
    public void stopPolling() {
        for (OrderStatusActivty screen : statusScreens) {
            // A java.util.Timer keeps its thread until cancelled, so an uncancelled screen would
            // go on polling into later tests.
            screen.timer.cancel();
        }
    }

    static Address address(String locality, boolean isNew) {
        Address a = new Address();
        a.setName("Anu");
        a.setMobileno("9847000001");
        a.setEmail("anu@example.com");
        a.setAddress1("12, Temple Road");
        a.setLocality(locality);
        a.setCity("Kochi");
        a.setState("Kerala");
        a.setPincode("682016");
        a.setNew(isNew);
        return a;
    }

    /** Saves the addresses and the restaurant's position as the screens before the list do. */
    static void saveAddresses(Address... addresses) {
        // The address array is stored as JSON under jsonAddresslist, and the restaurant's position
        // under the keys latitude and Longitude, spelled as given.
        prefs("Address_preference").edit().putString("jsonAddresslist", new Gson().toJson(addresses)).commit();
        prefs("LocName").edit()
                .putString("latitude", "9.9658").putString("Longitude", "76.2885").commit();
        // Copied into an ArrayList because Arrays.asList is fixed-size and the delete test removes
        // an entry from Common.addressList.
        Common.addressList = new ArrayList<>(java.util.Arrays.asList(addresses));
    }

    static void fillCart() {
        FoodModel food = new FoodModel();
        food.setFoodID("1");
        food.setMenuID("1");
        food.setRestaurantID("1");
        food.setFoodName("Chicken 65");
        food.setFoodPrice("160");
        food.setQuantity(2);
        // Mutable, since placing an order empties the cart; one line of two Chicken 65 at 160 for
        // restaurant 1.
        Common.cartList = new ArrayList<>(Collections.singletonList(food));
        Common.restaurantID = "1";
    }

    /**
     * Only a dialog still showing counts, so a dismissed one with the same title is skipped; null
     * when none is showing.
     */
    static Dialog shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) d).getTitleText()) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /** Cart -> summary -> address list; returns the list screen. */
    static AddressListActivity openAddressList() {
        Mycart cart = Robolectric.setupActivity(Mycart.class);
        click(cart, R.id.btnCheckout);
        ActivityOrderDetails summary = Robolectric.buildActivity(ActivityOrderDetails.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        click(summary, R.id.btnSubmit);
        return Robolectric.buildActivity(AddressListActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
    }

    static View row(AddressListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listAddress);
        // getView with a null convertView inflates a new row on each call, so each call gives a
        // fresh view for that position.
        return listView.getAdapter().getView(position, null, listView);
    }

    /** Submits the first address and confirms the thank-you dialog; returns the status screen's intent. */
    static Intent submit(AddressListActivity list) {
        row(list, 0).findViewById(R.id.btnSubmit).performClick();
        // The order is placed asynchronously, so the thank-you dialog is awaited rather than
        // expected at once.
        waitFor(() -> shown("Thank you for using Foodcart") != null);
        confirm((SweetAlertDialog) shown("Thank you for using Foodcart"));
        return shadowOf(list).getNextStartedActivity();
    }

    OrderStatusActivty status(Intent intent) {
        OrderStatusActivty screen = Robolectric.buildActivity(OrderStatusActivty.class, intent).setup().get();
        statusScreens.add(screen);
        return screen;
    }

    static String text(OrderStatusActivty screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void orderPlacedFromCartReachesTheStatusScreen() {
        fillCart();
        saveAddresses(address("Ravipuram", false));
        Intent intent = submit(openAddressList());

        assertEquals(OrderStatusActivty.class.getName(), intent.getComponent().getClassName());
        OrderStatusActivty screen = status(intent);
        // ORD-1 is the first order this test places on the backend.
        assertEquals("OrderId : ORD-1", text(screen, R.id.orderidtxt));
        assertEquals("Delivery Associate : Arun Kumar", text(screen, R.id.deliveryBoyNameTxt));
        assertEquals("9846100001", text(screen, R.id.phoneNoTxt));
        // Placing the order empties the cart and adds it to the saved orders read back below.
        assertTrue(Common.cartList.isEmpty());
        List<Order_detail> orders = Common.getOrders(screen);
        assertEquals("ORD-1", orders.get(0).getOrderID());
        assertEquals("2", orders.get(0).getOrderList().get(0).getQuantity());
        assertEquals("4", orders.get(0).getStatus());
    }

    @Test
    public void addressBeyondFourKilometresIsRefused() {
        fillCart();
        saveAddresses(address("Aluva", false));
        AddressListActivity list = openAddressList();
        row(list, 0).findViewById(R.id.btnSubmit).performClick();
        SweetAlertDialog far = waitForSweet("Sorry...");
        assertEquals("Restaurant is far from your locality", far.getContentText());
        // A refused address leaves the cart as it was and records no order.
        assertEquals(1, Common.cartList.size());
        assertTrue(Common.getOrders(list).isEmpty());

        // Before any restaurant's screen has saved its position.
        confirm(far);
        prefs("LocName").edit().clear().commit();
        row(list, 0).findViewById(R.id.btnSubmit).performClick();
        assertEquals("Restaurant is far from your locality", waitForSweet("Sorry...").getContentText());
    }

    @Test
    public void statusFollowsTheVendorAndMyOrdersListsBothAnswers() {
        fillCart();
        saveAddresses(address("Ravipuram", false));
        final OrderStatusActivty first = status(submit(openAddressList()));
        // The waiting message shows until the vendor answers.
        waitFor(() -> text(first, R.id.statusTxt).startsWith("Order placed, Waiting"));
        // Marks ORD-1 as accepted on the backend; the screen sees this on a later poll.
        backend.answer("ORD-1", true);
        waitFor(() -> text(first, R.id.statusTxt).startsWith("Your order has been successfully accepted"));
        // Once an answer arrives the screen stops polling, so its timer must already be cancelled.
        assertCancelled(first.timer);

        // The rating dialog is posted with a delay, so the main looper is advanced seven seconds
        // of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("Rate Us!!", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

        fillCart();
        Intent second = submit(openAddressList());
        backend.answer("ORD-2", false);
        status(second);
        // Opened with only islast, the screen has to find the latest order itself, ORD-2.
        final OrderStatusActivty last = status(new Intent(RuntimeEnvironment.getApplication(), OrderStatusActivty.class)
                .putExtra("islast", true));
        assertEquals("OrderId : ORD-2", text(last, R.id.orderidtxt));
        // Granted so tapping the number can start the dial intent checked next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        last.findViewById(R.id.phoneNoTxt).performClick();
        assertEquals("tel:9846100001", shadowOf(last).getNextStartedActivity().getDataString());
        waitFor(() -> text(last, R.id.statusTxt).startsWith("Your order has not been confirmed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The count covers all dialogs shown in the test, so 1 means the rejected order added no
        // second Rate Us prompt.
        assertEquals(1, countRateUs());

        MyOrderActivity myOrders = Robolectric.setupActivity(MyOrderActivity.class);
        android.support.v7.widget.RecyclerView recycler = myOrders.findViewById(R.id.RecyclerView);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Rows follow the order of placing: ORD-1 accepted, ORD-2 rejected.
        assertEquals("Order Confirmed", statusOfRow(recycler, 0));
        assertEquals("Order Rejected", statusOfRow(recycler, 1));
    }

    @Test
    public void leftStatusScreenNeitherPromptsNorPolls() {
        ActivityController<OrderStatusActivty> screen = Robolectric.buildActivity(OrderStatusActivty.class,
                new Intent().putExtra("orderid", "ORD-7").putExtra("deliveryBoyName", "Arun Kumar")
                        .putExtra("deliveryBoyMobile", "9846100001")).setup();
        // Leaving through back and then ending the lifecycle must stop both the delayed rating
        // prompt and the polling.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, countRateUs());
        assertCancelled(screen.get().timer);
    }

    /**
     * Timer.schedule throws IllegalStateException once the timer is cancelled, so a schedule that
     * succeeds means the timer is still live and the test fails. The empty task does nothing if it
     * runs. The AssertionError is not caught, since it is not an IllegalStateException.
     */
    static void assertCancelled(Timer timer) {
        try {
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
            throw new AssertionError("still polling");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void addNewActivityReportsTheServersAnswerOnly() {
        fillCart();
        // No saved addresses, so the address typed into the form is the only one.
        Common.addressList = new ArrayList<>();
        AddNewActivity form = Robolectric.setupActivity(AddNewActivity.class);
        form.edtName.setText("Anu");
        form.edtMobile.setText("9847000001");
        form.edtEmail.setText("anu@example.com");
        form.edtAddress1.setText("12, Temple Road");
        form.edtCity.setText("Kochi");
        form.edtState.setText("Kerala");
        form.edtPincode.setText("682016");
        click(form, R.id.btnSubmit);
        // The cart empties only after the order goes through, so the test waits for it.
        waitFor(() -> Common.cartList.isEmpty());
        assertEquals("Thank you for using Foodcart", sweet().getContentText());
        // Success is reported through the SweetAlert dialog alone, with no plain AlertDialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        fillCart();
        // With the backend down, the same submit must show the no-response toast and keep the
        // cart.
        backend.stop();
        click(form, R.id.btnSubmit);
        waitFor(() -> "No response from server. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Common.cartList.size());
    }

    static int countRateUs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && "Rate Us!!".equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))) {
                n++;
            }
        }
        return n;
    }

    static String statusOfRow(android.support.v7.widget.RecyclerView recycler, int position) {
        // Reuses HomeTest.row, which lays out the RecyclerView so the holder exists.
        View card = HomeTest.row(recycler, position).itemView;
        return ((TextView) card.findViewById(R.id.txtStatus)).getText().toString();
    }

    @Test
    public void addressListRemovesNewAddressesAndAddsThroughRegistration() {
        fillCart();
        saveAddresses(address("Ravipuram", false), address("Aluva", true));
        AddressListActivity list = openAddressList();
        // Only an address marked new gets a delete button; the first, not new, has it hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.deleteBtn).getVisibility());
        View fresh = row(list, 1);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.deleteBtn).getVisibility());

        fresh.findViewById(R.id.deleteBtn).performClick();
        confirm(waitForSweet("Sure to remove this address ?"));
        assertEquals(1, Common.addressList.size());
        // Removal rewrites the stored JSON as well as shrinking Common.addressList.
        assertFalse(prefs("Address_preference").getString("jsonAddresslist", "").contains("Aluva"));

        click(list, R.id.btnAddNew);
        // Add new opens registration in new-address mode.
        assertTrue(next(list, RegistrationActivity.class).getBooleanExtra("isNewAddress", false));
    }
}
