/*
 * Tests the login screen in three cases: field validation, a wrong password that leaves nothing
 * stored, and a correct pair that saves the customer's details and moves on to home. Each case
 * starts a fresh Login through tryLogin. Where a login has to succeed or fail on its password, the
 * customer is first registered on the test backend.
 */
package com.pelnorex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    static Login tryLogin(String mobile, String password) {
        Login login = Robolectric.setupActivity(Login.class);
        login.editPhone.setText(mobile);
        login.edtPassword.setText(password);
        click(login, R.id.btnSubmit);
        return login;
    }

    @Test
    public void validationMarksTheEmptyPhoneThenThePassword() {
        // A lone space still counts as an empty phone. Only the first failing field is marked, so
        // the password shows no error yet.
        Login login = tryLogin(" ", "");
        assertEquals("Enter Mobile no.", String.valueOf(login.editPhone.getError()));
        assertNull(login.edtPassword.getError());

        // With a phone filled in, the same submit now stops at the empty password.
        login.editPhone.setText("9846200001");
        click(login, R.id.btnSubmit);
        assertEquals("Enter Password", String.valueOf(login.edtPassword.getError()));
    }

    @Test
    public void wrongPasswordShowsAnErrorAndStoresNothing() throws Exception {
        get("customer?mode=registration&name=Anu&mobile=9846200001&password=pw1");
        Login login = tryLogin("9846200001", "pw2");
        assertEquals("Invalid mobile number or password", waitForSweet("Sorry...").getContentText());
        assertFalse(prefs("Login").getBoolean("isLogin", false));
        assertFalse(prefs("Credentials").contains("custId"));
        // The screen stays open so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void rightPairStoresTheUserAndOpensHomeAfterSplash() throws Exception {
        get("customer?mode=registration&name=Anu&mobile=9846200001&email=anu@mail.in&password=pw1"
                + "&address=Church+Road&city=Kochi&state=Kerala&pincode=682024&locality=Edappally");
        // With this flag set, a successful login is expected to finish Login and start the home
        // screen, checked at the end.
        Common.isfromSplash = true;
        final Login login = tryLogin("9846200001", "pw1");
        waitFor(() -> login.isFinishing());

        assertTrue(prefs("Login").getBoolean("isLogin", false));
        SharedPreferences cred = prefs("Credentials");
        assertEquals("Anu", cred.getString("userName", ""));
        assertEquals("9846200001", cred.getString("userNo", ""));
        assertEquals("anu@mail.in", cred.getString("userEmail", ""));
        assertEquals("Church Road", cred.getString("userAddress", ""));
        assertEquals("Edappally", cred.getString("userLocality", ""));
        assertEquals("Kochi", cred.getString("userCity", ""));
        assertEquals("Kerala", cred.getString("userState", ""));
        assertEquals("682024", cred.getString("userPinCode", ""));
        // The id the backend gave the one customer registered in this test.
        assertEquals("1", cred.getString("custId", ""));
        next(login, TestMain.class);
    }
}
