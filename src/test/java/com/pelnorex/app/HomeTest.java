/*
 * Drives the restaurant list, the details screen with its menus, the sub-menu of foods and the map
 * screen under Robolectric, against the test backend. Screens are chained: a click records a
 * started intent, next picks it up and the following activity is built from that intent. The row
 * and text helpers read list rows, and home waits for the asynchronous download and asserts the
 * two restaurants the later checks rely on. Opening hours are generated relative to the current
 * time, so the open and closed cases hold whenever the tests run.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnorex.app.Model.RestaurantModel;
import com.pelnorex.backend.Backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {

    /**
     * A RecyclerView creates view holders only during layout, so the list is measured and laid out
     * on a 1080 by 1920 area first; a position outside that area still gives null.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i);
    }

    static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static TestMain home() {
        final TestMain main = Robolectric.buildActivity(TestMain.class).setup().get();
        // The adapter is set only once the restaurant download finishes, so the test polls instead
        // of asserting at once.
        waitFor(() -> main.recyclerView.getAdapter() != null);
        assertEquals(2, main.recyclerView.getAdapter().getItemCount());
        return main;
    }

    @Test
    public void homeListsRestaurantsAndLeadsToMenusAndFoods() {
        TestMain main = home();
        assertEquals("Vembanad Spice Kitchen", text(row(main.recyclerView, 0).itemView, R.id.restaurantaNameTxt));
        assertEquals("Infopark Curry House", text(row(main.recyclerView, 1).itemView, R.id.restaurantaNameTxt));

        row(main.recyclerView, 0).itemView.findViewById(R.id.restaurantaNameTxt).performClick();
        RestaurantDetailsActivity details = Robolectric.buildActivity(RestaurantDetailsActivity.class,
                next(main, RestaurantDetailsActivity.class)).setup().get();
        ListView menus = details.listMenu;
        // Robolectric's ListView makes no child views until populateItems, so without it
        // getChildAt returns null.
        shadowOf(menus).populateItems();
        assertEquals(2, menus.getChildCount());
        assertEquals("Starters", text(menus.getChildAt(0), R.id.txtCategory));
        assertEquals("Main Course", text(menus.getChildAt(1), R.id.txtCategory));

        // Main Course is the second menu, and the static subMenuList is expected to hold its three
        // foods.
        menus.getChildAt(1).performClick();
        SubMenuActivity sub = Robolectric.buildActivity(SubMenuActivity.class,
                next(details, SubMenuActivity.class)).setup().get();
        assertEquals(3, SubMenuActivity.subMenuList.size());
        assertEquals("Kerala Fish Curry", SubMenuActivity.subMenuList.get(0).getFoodName());
        assertEquals("Kerala Parotta", SubMenuActivity.subMenuList.get(2).getFoodName());
        assertEquals(3, sub.listMenu.getAdapter().getCount());
    }

    @Test
    public void eachRowChecksItsOwnHours() {
        // R%1$s reuses the first argument, so restaurant 7 is named R7, and the plain %s after it
        // still takes the second argument, the hours.
        String r = "{'RestaurantID':'%s','RestaurantName':'R%1$s','OpeningHours':'%s','Address':'','City':'',"
                + "'State':'','Pincode':'','Email':'','LandNo':'','MobileNo':'','OpeningDay':'',"
                + "'RestaurantImageURL':'null','Latitude':'','Longitude':''}";
        // Three rows: 7 is open all day, 8 opens one hour from now, and 9's closing time on the
        // clock comes before its opening time, e.g. at 3.00 PM it reads 02.00 PM - 01.00 PM.
        String json = "[" + String.format(r, "7", "12.00 AM - 11.59 PM") + ","
                + String.format(r, "8", hours(1, 2)) + "," + String.format(r, "9", hours(-1, -2)) + "]";
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RestaurantAdapter(activity, RestaurantModel.populateFromDownload(json)));

        row(list, 0).itemView.findViewById(R.id.containerLayout).performClick();
        next(activity, RestaurantDetailsActivity.class);
        // Tapping an open row stores its ID in the ResId preferences before the details screen
        // starts.
        assertEquals("7", prefs("ResId").getString("RestaurantId", ""));

        row(list, 1).itemView.findViewById(R.id.containerLayout).performClick();
        // Row 8 has not opened yet, so a Sorry dialog appears and no activity is started.
        assertEquals("Sorry...", sweet().getTitleText());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Opened an hour ago, closing in 23 hours: past midnight, as a night kitchen's hours run.
        row(list, 2).itemView.findViewById(R.id.restaurantaNameTxt).performClick();
        next(activity, RestaurantDetailsActivity.class);
    }

    /** Opening hours as the catalogue writes them, from and to these hours away from now. */
    static String hours(int from, int to) {
        // A 12-hour clock with a dot, as in 12.00 AM - 11.59 PM; hours(1, 2) called at 3.30 PM
        // gives 04.30 PM - 05.30 PM.
        SimpleDateFormat format = new SimpleDateFormat("hh.mm aa");
        long now = System.currentTimeMillis();
        return format.format(new Date(now + from * 3600000L)) + " - " + format.format(new Date(now + to * 3600000L));
    }

    @Test
    public void failedDownloadShowsDialogWhoseConfirmRetries() {
        // The backend is down while the first download runs, so that download fails and the dialog
        // appears.
        backend.stop();
        final TestMain main = Robolectric.buildActivity(TestMain.class).setup().get();
        cn.pedant.SweetAlert.SweetAlertDialog dialog = waitForSweet("Sorry...");
        // Restarted before confirming, so the retried download succeeds and fills the list.
        backend = Backend.start();
        confirm(dialog);
        waitFor(() -> main.recyclerView.getAdapter() != null);
        assertEquals(2, main.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void optionsMenuOpensMyOrdersAndLastOrderStatus() {
        TestMain main = home();
        shadowOf(main).clickMenuItem(R.id.action_myorders);
        next(main, MyOrderActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_orderstatus);
        // The order status item opens the status screen flagged with islast.
        assertTrue(next(main, OrderStatusActivty.class).getBooleanExtra("islast", false));
    }

    @Test
    public void detailsInfoDialogLeadsToMapMarker() {
        // These extras feed both the info dialog and the map intent checked below.
        Intent intent = new Intent().putExtra("RestaurantName", "Vembanad Spice Kitchen")
                .putExtra("OpeningHour", "12.00 AM - 11.59 PM")
                .putExtra("Latitude", "9.9658").putExtra("Longitude", "76.2885");
        RestaurantDetailsActivity details = Robolectric.buildActivity(RestaurantDetailsActivity.class, intent).setup().get();
        shadowOf(details).clickMenuItem(R.id.action_settings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vembanad Spice Kitchen", text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("12.00 AM - 11.59 PM", text(dialog.getWindow().getDecorView(), R.id.time));

        dialog.findViewById(R.id.btnMap).performClick();
        Intent map = next(details, ShowLocation.class);
        assertEquals("9.9658", map.getStringExtra("Latitude"));
        assertEquals("76.2885", map.getStringExtra("Longitude"));
        ShowLocation show = Robolectric.buildActivity(ShowLocation.class, map).setup().get();
        // The test expects this view's text to name a marker at the coordinates passed in the
        // intent.
        TextView view = (TextView) show.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(view.getText().toString().startsWith("Marker at [9.9658, 76.2885]"));
    }
}
