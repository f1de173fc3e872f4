/*
 * Tests the registration screen: validation order, registering with a typed locality, a mobile the
 * backend already knows, locating the user through GPS and LocationService, the prompt when GPS is
 * off, and adding a new address while the backend is down. Results are checked through the
 * preferences the screen writes and the dialogs it shows. typePlace enters a locality through the
 * autocomplete fragment, whose view in tests is an EditText submitted with the Done action. The
 * geocoder shadow returns whatever answer the current test last set, for every Geocoder the app
 * creates.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.pelnorex.app.Model.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = RegistrationActivityTest.HostGeocoder.class)
public class RegistrationActivityTest extends AppTest {

    /** The host's geocoding (ShadowGeocoder keeps answers per instance, and the app makes its own). */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so every Geocoder instance gives the same answer; the test sets it before
         * simulating each fix.
         */
        static List<android.location.Address> answer;

        @Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }
    }

    static RegistrationActivity open(Intent intent) {
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    static void fill(RegistrationActivity reg, String mobile) {
        reg.edtName.setText("Anu Thomas");
        reg.edtMobile.setText(mobile);
        reg.edtEmail.setText("anu@mail.in");
        reg.edtPassword.setText("pw1");
        reg.edtAddress1.setText("12, Church Road");
        reg.edtCity.setText("Kochi");
        reg.edtState.setText("Kerala");
        reg.edtPincode.setText("682024");
    }

    static void typePlace(RegistrationActivity reg, String place) {
        click(reg, R.id.manualLocTxt);
        // The manual locality entry is opened before the fragment's view is read.
        EditText input = (EditText) reg.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        input.setText(place);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static List<SweetAlertDialog> shown(String title) {
        List<SweetAlertDialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Unlike OrderTest.shown, this collects every matching dialog, showing or not, so
            // tests can count them.
            if (d instanceof SweetAlertDialog && title.equals(((SweetAlertDialog) d).getTitleText())) {
                found.add((SweetAlertDialog) d);
            }
        }
        return found;
    }

    @Test
    public void validationMarksTheFirstFailingFieldAndSendsNothing() {
        RegistrationActivity reg = open(null);
        click(reg, R.id.btnSubmit);
        // With every field empty only the name is marked, because validation stops at the first
        // failing field.
        assertEquals("Enter name.", String.valueOf(reg.inputLayoutName.getError()));
        assertNull(reg.inputLayoutMobile.getError());
        assertNull(reg.inputLayoutEmail.getError());

        // Nine digits, one short of the ten the message asks for.
        fill(reg, "984620000");
        click(reg, R.id.btnSubmit);
        assertEquals("Mobile number should be of 10 digits.", String.valueOf(reg.inputLayoutMobile.getError()));

        reg.edtMobile.setText("9846200001");
        // No @ sign, so the email check fails.
        reg.edtEmail.setText("anu.mail.in");
        click(reg, R.id.btnSubmit);
        assertEquals("Incorrect mail format.", String.valueOf(reg.inputLayoutEmail.getError()));

        reg.edtEmail.setText("anu@mail.in");
        click(reg, R.id.btnSubmit);
        // Every field now passes, but no locality was chosen; the test takes the still-null client
        // as the sign that no request was sent.
        assertEquals("Please select your locality", ShadowToast.getTextOfLatestToast());
        assertNull(reg.client);
    }

    @Test
    public void typedPlaceIsRegisteredAndTheUserLoggedIn() {
        RegistrationActivity reg = open(null);
        fill(reg, "9846200001");
        // The locality is typed by hand instead of found by GPS.
        typePlace(reg, "Edappally");
        click(reg, R.id.btnSubmit);
        waitFor(() -> prefs("Login").getBoolean("isLogin", false));

        assertTrue(prefs("Registration").getBoolean("isRegistered", false));
        assertEquals("Anu Thomas", prefs("Credentials").getString("userName", ""));
        assertEquals("9846200001", prefs("Credentials").getString("userNo", ""));
        assertEquals("anu@mail.in", prefs("Credentials").getString("userEmail", ""));
        assertEquals("1", prefs("Credentials").getString("custId", ""));
        // The password typed above, pw1, must not appear anywhere in backend.log.
        assertFalse(backend.log.toString().contains("pw1"));
        assertEquals("Edappally", prefs("Credentials").getString("userLocality", ""));
        Address[] saved = new Gson().fromJson(prefs("Address_preference").getString("jsonAddresslist", ""), Address[].class);
        assertEquals(1, saved.length);
        assertEquals("Edappally", saved[0].getLocality());
        // A registered address is stored as not new, unlike one added in new-address mode below.
        assertFalse(saved[0].isNew());

        List<SweetAlertDialog> done = shown("You are registered successfully");
        // Exactly one success dialog, so the result is reported once.
        assertEquals(1, done.size());
        confirm(done.get(0));
        next(reg, AddressListActivity.class);
    }

    @Test
    public void knownMobileLeadsToLogin() throws Exception {
        get("customer?mode=registration&name=Anu&mobile=9846200001&password=pw0");
        RegistrationActivity reg = open(null);
        fill(reg, "9846200001");
        typePlace(reg, "Edappally");
        click(reg, R.id.btnSubmit);
        // The backend already knows this mobile from the registration request above.
        waitFor(() -> !shown("You are already registered").isEmpty());

        confirm(shown("You are already registered").get(0));
        next(reg, Login.class);
        // Being sent to login does not mark the user as registered.
        assertFalse(prefs("Registration").getBoolean("isRegistered", false));
    }

    @Test
    public void locateMeFillsTheLocalityFromAGpsFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A first screen is created and destroyed and its locality view kept. After the fix that
        // view must still be empty, so a destroyed screen gets no location updates.
        TextView leftLocality = Robolectric.buildActivity(RegistrationActivity.class).setup().destroy().get().localityTxt;
        RegistrationActivity reg = open(null);
        click(reg, R.id.locatemeBtn);
        // Locate me starts LocationService. Robolectric does not run started services, so the test
        // creates the service and delivers the start command itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);

        android.location.Address place = new android.location.Address(Locale.getDefault());
        place.setAddressLine(0, "Palarivattom");
        place.setAddressLine(1, "Kochi");
        place.setAddressLine(2, "682025");
        place.setAdminArea("Kerala");
        // The expected text joins the address lines with spaces and appends the admin area:
        // Palarivattom Kochi 682025 Kerala.
        HostGeocoder.answer = Collections.singletonList(place);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.0031);
        fix.setLongitude(76.3066);
        shadowOf(lm).simulateLocation(fix);
        // Runs the main-thread work posted when the fix arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Palarivattom Kochi 682025 Kerala", ((TextView) reg.findViewById(R.id.edtlocalityTxt)).getText().toString());
        assertEquals("", leftLocality.getText().toString());

        place = new android.location.Address(Locale.getDefault());
        place.setAddressLine(0, "Kakkanad");
        place.setAdminArea("Kerala");
        HostGeocoder.answer = Collections.singletonList(place);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-line address gives Kakkanad Kerala, so nothing is left over from the earlier
        // three-line answer.
        assertEquals("Kakkanad Kerala", ((TextView) reg.findViewById(R.id.edtlocalityTxt)).getText().toString());
    }

    @Test
    public void locateMeWithGpsOffAsksToEnableIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // GPS is off, so locate me must ask instead of starting the service.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RegistrationActivity reg = open(null);
        click(reg, R.id.locatemeBtn);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", message.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newAddressIsSavedWithoutTheBackend() {
        // Stopped to show that adding a new address makes no request.
        backend.stop();
        prefs("Credentials").edit().putString("userName", "Anu Thomas").commit();
        RegistrationActivity reg = open(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("isNewAddress", true));
        fill(reg, "9846200001");
        // Name and password are cleared: in new-address mode the name saved in Credentials is
        // expected instead, as asserted below.
        reg.edtName.setText("");
        reg.edtPassword.setText("");
        typePlace(reg, "Kakkanad");
        click(reg, R.id.btnSubmit);

        Address[] saved = new Gson().fromJson(prefs("Address_preference").getString("jsonAddresslist", ""), Address[].class);
        assertEquals(1, saved.length);
        assertTrue(saved[0].isNew());
        assertEquals("Anu Thomas", saved[0].getName());
        assertEquals("Kakkanad", saved[0].getLocality());
        // No request client was created.
        assertNull(reg.client);
        confirm(waitForSweet("New address successfully added"));
        next(reg, AddressListActivity.class);
    }
}
