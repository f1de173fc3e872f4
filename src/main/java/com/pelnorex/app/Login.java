/*
 * Shows a login form with a mobile number and a password, checks that both are filled in, and
 * hands them to Common.userLogin together with the progress bar, which handles the request and its
 * result. CheckValidation runs before each login attempt and flags only the first empty field.
 * Pressing back closes the screen.
 */
package com.pelnorex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;

public class Login extends Activity {
    EditText editPhone, edtPassword, editEmail;
    Button btnLogin;
    TextView txtForgotPassword;
    AsyncHttpClient client = null;
    String asynchResult = "";
    String asynchMessage = "";
    boolean dataSaved = false;
    final Context context = this;
    String email = "";
    String password = "";
    String URL = "";
    ProgressBar pBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editPhone= (EditText)findViewById(R.id.editPhone);
        edtPassword= (EditText)findViewById(R.id.editPassword);
        btnLogin= (Button)findViewById(R.id.btnSubmit);
        pBar= (ProgressBar)findViewById(R.id.pBar);

        // Tints the spinning progress drawable with the app's primary colour; MULTIPLY blends that
        // colour over the drawable's own colours.
        pBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is only attempted when validation passes. Validation trims the text but
                // the untrimmed text is sent, so a number with spaces around it passes and is sent
                // as typed.
                if (CheckValidation()){
                    try {
                        Common.userLogin(Login.this,editPhone.getText().toString(),edtPassword.getText().toString(),pBar);



                    } catch (Exception e) {
                        e.printStackTrace();
                    }                }

            }
        });

    }

    /**
     * Returns true only when both fields hold non-blank text. The phone field is checked before
     * the password field, so with both empty only the phone field gets an error and focus. The
     * password error appears on the next tap of Login.
     */
    public boolean CheckValidation() {
        boolean isValid = false;
        String errMsg = "";
        String alertTitle = "Mandatory fields missing.";
        int errorCount = 0;
        if ((editPhone.getText().toString().trim().equals(""))) {
            editPhone.setError("Enter Mobile no.");
            editPhone.requestFocus();
            // Touching the field clears its error. Returning false lets the touch carry on, so
            // focus and cursor placement still happen.
            editPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    editPhone.setError(null);
                    return false;
                }
            });
        } else if((edtPassword.getText().toString().trim().equals(""))){
            edtPassword.setError("Enter Password");
            edtPassword.requestFocus();
            edtPassword.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    edtPassword.setError(null);
                    return false;
                }
            });
        }
        else if (errorCount == 0) {
            isValid = true;
        } else {
            isValid = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errMsg)
                    .setTitle(alertTitle)
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        finish();

    }

}
