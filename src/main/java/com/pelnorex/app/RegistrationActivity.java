/*
 * Collects a customer's details and address in one of two modes chosen by the "isNewAddress"
 * intent extra. In registration mode, a valid form is posted to the server; on a successful reply
 * the credentials are saved, the address is stored and a login is started. In new-address mode,
 * the address is only appended to a JSON list kept in SharedPreferences. The locality comes from
 * either a place-autocomplete pick or a reverse-geocoded fix, which LocationService reports
 * through a local "locationUpdate" broadcast. Both sources write the shared localityName field,
 * and validation, upload and storage all read it.
 */
package com.pelnorex.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Address;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen serves both first-time registration and adding a further delivery address.
 * isNewAddress, read once in onCreate, decides which fields are shown, which are validated and
 * whether submit goes to the server or only to local storage.
 */
public class RegistrationActivity extends AppCompatActivity {

    EditText edtName,edtMobile,edtEmail,edtPassword,edtAddress1,edtCity,edtState,edtPincode;
    Button btnSubmit;
    /**
     * A single instance per activity: setValues fills it from the form and appends it to the
     * shared address list, so each call adds this same object again.
     */
    Address objAddress=new Address();
    TextInputLayout inputLayoutLocality,inputLayoutName,inputLayoutMobile,inputLayoutEmail,inputLayoutPassword;
    TextInputLayout inputLayoutAddress,inputLayoutCity,inputLayoutState,inputLayoutPincode;
    TextView headerTxt,localityTxt,manualLocTxt;
    PlaceAutocompleteFragment autocompleteFragment;
    SharedPreferences sharedPreferences;
    /**
     * False while the locate-me row is visible and true while the manual locality input is
     * visible. It is flipped on every tap of manualLocTxt.
     */
    boolean isLocClicked=false;
    TextInputLayout input_locality;
    LinearLayout locatemelayout;
    /**
     * Compared against requestCode in onActivityResult to recognise a result from the
     * place-autocomplete screen.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE=1;
    /**
     * Starts empty, and CheckValidation rejects the form until it is set. A place selection or a
     * geocoded address overwrites it, so the most recent of the two wins; it is sent as "locality"
     * and stored on the Address.
     */
    String localityName="";
    ImageView locateBtn;
    ProgressBar pBar;
    /**
     * True when the screen was opened to add another address for an already registered user. It
     * hides name and password and skips the server call.
     */
    boolean isNewAddress=false;
    AsyncHttpClient client=null;
    /**
     * asynchMessage keeps the last "Message" value parsed from a server reply, and Name holds the
     * stored user name used for new addresses.
     */
    String asynchResult="",asynchMessage="",Name="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_registration);

        // The receiver is registered before any location request can start, so a fix reported by
        // LocationService is not missed. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("locationUpdate"));
        // A missing extra defaults to false, so the screen opens in registration mode unless the
        // caller asks otherwise.
        isNewAddress=getIntent().getBooleanExtra("isNewAddress",false);
        // Must follow setContentView, because every findViewById inside it looks up views from
        // that layout.
        loadWidgets();
    }

    /**
     * Checks the fields one by one in a fixed order and stops at the first failure, so only one
     * error is shown per submit. The error is set on the field's TextInputLayout, the field gets
     * focus, and a touch listener clears the error when the user touches it again. It returns true
     * only when every applicable check passes; for example, a mobile of "98765" trims to length 5
     * and fails with the 10-digit message, and nothing after it is checked.
     */
    public boolean CheckValidation() {

        boolean isValid=false;
        String errMsg="",alertTitle="Mandatory fields missing.";
        int errorCount=0;

                    // Name is not required in new-address mode, because the field is hidden there
                    // and setValues takes the name from the stored credentials instead.
                    if (!isNewAddress && edtName.getText().toString().trim().equals("")) {
                        inputLayoutName.setError("Enter name.");
                        edtName.requestFocus();
                        // Returning false lets the touch still reach the EditText, so the cursor
                        // and keyboard behave normally. setOnTouchListener keeps a single
                        // listener, so repeated failures replace it rather than stacking.
                        edtName.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutName.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtMobile.getText().toString().trim().equals("")) {
                        inputLayoutMobile.setError("Enter Mobile number.");
                        edtMobile.requestFocus();
                        edtMobile.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutMobile.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtMobile.getText().toString().trim().length() < 10) {
                        inputLayoutMobile.setError("Mobile number should be of 10 digits.");
                        edtMobile.requestFocus();
                        edtMobile.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutMobile.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtEmail.getText().toString().trim().equals("")) {
                        inputLayoutEmail.setError("Enter Email.");
                        edtEmail.requestFocus();
                        edtEmail.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutEmail.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()) {
                        inputLayoutEmail.setError("Incorrect mail format.");
                        edtEmail.requestFocus();
                        edtEmail.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutEmail.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtAddress1.getText().toString().trim().equals("")) {
                        inputLayoutAddress.setError("Enter address");
                        edtAddress1.requestFocus();
                        edtAddress1.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutAddress.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtCity.getText().toString().trim().equals("")) {
                        inputLayoutCity.setError("Enter city");
                        edtCity.requestFocus();
                        edtCity.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutCity.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtState.getText().toString().trim().equals("")) {
                        inputLayoutState.setError("Enter state");
                        edtState.requestFocus();
                        edtState.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutState.setErrorEnabled(false);
                                return false;
                            }
                        });
                    } else if (edtPincode.getText().toString().trim().equals("")) {
                        inputLayoutPincode.setError("Enter Pincode");
                        edtPincode.requestFocus();
                        edtPincode.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                inputLayoutPincode.setErrorEnabled(false);
                                return false;
                            }
                        });
                    }
                    else if (localityName.trim().equals("")) {
                        Toast.makeText(RegistrationActivity.this, "Please select your locality", Toast.LENGTH_SHORT).show();
                    }else if(edtPassword.getText().toString().trim().equals("")){
                        if(!isNewAddress) {
                            inputLayoutPassword.setError("Please enter a password");
                            edtPassword.requestFocus();
                            edtPassword.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent event) {
                                    inputLayoutPassword.setErrorEnabled(false);
                                    return false;
                                }
                            });
                        }else
                            return true;
                    }
                    else {
                        // Reached once every check above has passed, including a non-empty
                        // password in either mode.
                        if(errorCount == 0) {
                            isValid = true;
                        } else {
                            isValid = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(errMsg)
                                    .setTitle(alertTitle)
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

        return isValid;
    }

    /**
     * Reloads the stored address list, appends the form's address and writes the list back, then
     * shows a success dialog whose button opens AddressListActivity. In new-address mode the
     * submit button calls it directly; in registration mode it runs only after the server returns
     * a customer id other than "0".
     */
    public void setValues(){
        SharedPreferences sharedPreferencesAddress =getSharedPreferences("Address_preference",MODE_PRIVATE);
        Type collectionType = new TypeToken<ArrayList<Address>>() {}.getType();
        // With no saved list the default "" is parsed, and Gson returns null for empty input,
        // which is why the null check follows and starts a fresh list.
        Common.addressList=new Gson().fromJson(sharedPreferencesAddress.getString("jsonAddresslist",""), collectionType);
        if(Common.addressList==null){
            Common.addressList = new ArrayList<Address>();
        }
        // In registration mode the typed name is used; in new-address mode the name field is
        // hidden, so the name saved under "userName" at registration is used instead.
        if(!isNewAddress)
        objAddress.setName(edtName.getText().toString());
        else{
            SharedPreferences credSharedPrefere = getSharedPreferences("Credentials",MODE_PRIVATE);
            // Falls back to "" when no credentials were stored, so the address is saved with an
            // empty name.
            Name = credSharedPrefere.getString("userName", "");
            objAddress.setName(Name);
        }

        objAddress.setMobileno(edtMobile.getText().toString());
        objAddress.setEmail(edtEmail.getText().toString());
        objAddress.setAddress1(edtAddress1.getText().toString());
        objAddress.setLocality(localityName);
        objAddress.setCity(edtCity.getText().toString());
        objAddress.setState(edtState.getText().toString());
        objAddress.setPincode(edtPincode.getText().toString());
        // Records whether this entry came from the add-address flow or from first registration.
        if(isNewAddress) {
            objAddress.setNew(true);
        }
        else
            objAddress.setNew(false);
        // The list was just reloaded from preferences, so the stored JSON, not any earlier
        // in-memory contents of Common.addressList, is what gets extended.
        Common.addressList.add(objAddress);
        Gson gson = new Gson();
        String jsonAddresslist=gson.toJson(Common.addressList);
        SharedPreferences pref = getSharedPreferences("Address_preference",MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("jsonAddresslist",jsonAddresslist);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so AddressListActivity, started from the dialog, can already read the new
        // list.
        edit.apply();
        if(isNewAddress) {
            // Below Lollipop the platform AlertDialog is used, and from Lollipop on
            // SweetAlertDialog; the two conditions are complements, so exactly one dialog is
            // shown. Both offer only a confirm button as the way forward.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                builder.setCancelable(false)
                        .setTitle("New address successfully added")
                        .setMessage("Continue with placing order")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // finish() removes this form from the back stack, so Back from the
                                // address list does not return to a filled-in form that could be
                                // submitted twice.
                                startActivity(new Intent(RegistrationActivity.this,AddressListActivity.class));
                                finish();
                            }
                        });
                AlertDialog dlg = builder.create();
                dlg.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("New address successfully added")
                        .setContentText("Continue with placing order")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                startActivity(new Intent(RegistrationActivity.this,AddressListActivity.class));
                                finish();
                            }
                        })
                        .show();
            }
        }else {
            // Same two dialog variants as above, with registration wording; the confirm button
            // also leads to AddressListActivity and closes this screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                builder.setCancelable(false)
                        .setTitle("You are registered successfully")
                        .setMessage("Continue with placing order")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                startActivity(new Intent(RegistrationActivity.this, AddressListActivity.class));
                                finish();
                            }
                        });
                AlertDialog dlg = builder.create();
                dlg.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("You are registered successfully")
                        .setContentText("Continue with placing order")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                startActivity(new Intent(RegistrationActivity.this, AddressListActivity.class));
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Binds every view, wires the locality toggle, the locate-me button, the place picker and the
     * submit button, and adapts the form to the current mode. It reads isNewAddress, so it must
     * run after that field is set in onCreate.
     */
    private void loadWidgets() {

            inputLayoutName = (TextInputLayout) findViewById(R.id.input_name);
            inputLayoutMobile = (TextInputLayout) findViewById(R.id.input_mobileno);
            inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_mail);
            inputLayoutPassword=(TextInputLayout)findViewById(R.id.input_password);
            inputLayoutAddress=(TextInputLayout)findViewById(R.id.input_address);
            inputLayoutCity=(TextInputLayout)findViewById(R.id.input_city);
            inputLayoutState=(TextInputLayout)findViewById(R.id.input_state);
            inputLayoutPincode=(TextInputLayout)findViewById(R.id.input_pincode);
            edtName=(EditText)findViewById(R.id.edtName);
            edtMobile=(EditText)findViewById(R.id.edtMobile);
            edtEmail=(EditText)findViewById(R.id.edtEmail);
            edtAddress1=(EditText)findViewById(R.id.edtAddress);
            edtCity=(EditText)findViewById(R.id.edtCity);
            edtState=(EditText)findViewById(R.id.edtState);
            edtPincode=(EditText)findViewById(R.id.edtPincode);
            edtPassword=(EditText)findViewById(R.id.edtPassword);
            btnSubmit=(Button)findViewById(R.id.btnSubmit);
            headerTxt=(TextView)findViewById(R.id.txtHeading);
            locateBtn=(ImageView)findViewById(R.id.locatemeBtn);
            localityTxt=(TextView)findViewById(R.id.edtlocalityTxt);
            manualLocTxt=(TextView)findViewById(R.id.manualLocTxt);
            input_locality=(TextInputLayout) findViewById(R.id.input_locality);
            locatemelayout=(LinearLayout)findViewById(R.id.locatemeLayout);
            pBar=(ProgressBar)findViewById(R.id.pBar);

        // Tints the indeterminate spinner with the primary colour; the spinner is shown while a
        // location fix or a network request is pending.
        pBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // Switches between the locate-me row and the manual locality input. The label is changed
        // to name the option that is not currently shown.
        manualLocTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!isLocClicked){
                        locatemelayout.setVisibility(View.GONE);
                        input_locality.setVisibility(View.VISIBLE);
                        isLocClicked=true;
                        manualLocTxt.setText("Locate me");
                    }else{
                        locatemelayout.setVisibility(View.VISIBLE);
                        input_locality.setVisibility(View.GONE);
                        isLocClicked=false;
                        manualLocTxt.setText("Enter location manually");
                    }
                }
            });

        // The service is started only when both checks return true. Each check shows its own
        // prompt when it fails, so a tap made while permission is missing or GPS is off only
        // prompts the user, who must tap again afterwards.
        locateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isLocationPermissionGranted() && isGPSon()) {
                        // Set here and cleared in onResume, marking that a location request was
                        // started from this screen.
                        Common.isBoundService=true;
                        pBar.setVisibility(View.VISIBLE);
                        // The result arrives later through mMessageReceiver, which hides the
                        // spinner and stops the service after it resolves an address.
                        processStartService("MyServiceTag");
                    }
                }
            });

            // Visibility follows the validation rules: the password is shown and required only in
            // registration mode, and the name field is hidden when adding an address.
            if(!isNewAddress){
                headerTxt.setText("Registration");
                inputLayoutPassword.setVisibility(View.VISIBLE);
            }else{
                edtName.setVisibility(View.GONE);
                headerTxt.setText("Add New Address");
                inputLayoutPassword.setVisibility(View.GONE);
            }

            // The fragment is declared in the layout and fetched through the platform
            // FragmentManager, matching the platform PlaceAutocompleteFragment class.
            autocompleteFragment = (PlaceAutocompleteFragment)
                        getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
            autocompleteFragment.setHint("Search place");

            // A picked place only sets localityName; the fragment displays the chosen text itself,
            // and localityTxt is left unchanged.
            autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                @Override
                public void onPlaceSelected(Place place) {
                    Log.i("Locality is :", "Place: " + place.getName());
                    localityName=String.valueOf(place.getName());
                }

                @Override
                public void onError(Status status) {
                    Log.i("Error is :", "An error occurred: " + status);
                }
            });

            // Validation gates both paths: registration goes to the server first, and setValues
            // runs later from its success handler, while a new address is saved locally at once.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(CheckValidation()){
                        if(!isNewAddress)
                            registerUser();
                        else
                            setValues();

                    }
                }
            });

    }
    /**
     * Handles only results tagged with PLACE_AUTOCOMPLETE_REQUEST_CODE: RESULT_OK closes this
     * activity, and an autocomplete error status is logged. Any other request code or result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i("Error is : ", status.getStatusMessage());
            }
        }
    }

    protected void updatepointCount(String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("carticonupdated");
        // add data
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void userRegistration() {
        client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            params.put("mode", "registration");
            params.put("name", edtName.getText().toString());
            params.put("mobile", edtMobile.getText().toString());
            params.put("email", edtEmail.getText().toString());
            params.put("password", edtPassword.getText().toString());
            params.put("address", edtAddress1.getText().toString());
            params.put("city", edtCity.getText().toString());
            params.put("state", edtState.getText().toString());
            params.put("pincode", edtPincode.getText().toString());
            params.put("locality", localityName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(Common.registration_url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                pBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                pBar.setVisibility(View.GONE);
                if(asynchResult.isEmpty()) {
                    asynchMessage = "No response from server. Please try again.";
                    Toast.makeText(RegistrationActivity.this, asynchMessage, Toast.LENGTH_LONG).show();
                }else {
                    try {
                        String status = "";
                        JSONObject jsonObject = new JSONObject();
                        String customerId = "";
                        JSONArray jsonArray = new JSONArray(asynchResult);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = new JSONObject(jsonArray.getString(i));
                            status = jsonObject.getString("status");
                        }
                        if (status.equals("SUCCESS")) {
                            String result = jsonObject.getString("result");
                            JSONArray jarry = new JSONArray(result);
                            for (int j = 0; j < jarry.length(); j++) {
                                JSONObject jObj = new JSONObject(jarry.getString(j));
                                customerId = jObj.getString("CustomerID");
                                asynchMessage = jObj.getString("Message");
                            }
                            if(Common.isDebugging)
                                Toast.makeText(RegistrationActivity.this, asynchMessage, Toast.LENGTH_LONG).show();
                            if (asynchMessage.equals("You are already registered")) {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                                    builder.setCancelable(false)
                                            .setTitle(asynchMessage)
                                            .setMessage("Please log in to continue")
                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                    startActivity(new Intent(RegistrationActivity.this, Login.class));
                                                    finish();
                                                }
                                            });
                                    AlertDialog dlg = builder.create();
                                    dlg.show();
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText(asynchMessage)
                                            .setContentText("Please log in to continue")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    startActivity(new Intent(RegistrationActivity.this, Login.class));
                                                    finish();
                                                }
                                            })
                                            .show();
                                }
                            }
                            if(customerId.equals("0")){}
                            else {
                                SharedPreferences confirmationPreferences = getSharedPreferences("Registration", MODE_PRIVATE);
                                confirmationPreferences.edit().putBoolean("isRegistered", true).apply();
                                SharedPreferences.Editor editCred = getSharedPreferences("Credentials", Context.MODE_PRIVATE).edit();
                                editCred.putString("userName", edtName.getText().toString());
                                editCred.putString("userEmail", edtEmail.getText().toString());
                                editCred.putString("userNo", edtMobile.getText().toString());
                                editCred.putString("custId", customerId);
                                editCred.apply();
                                setValues();

                             Common.userLogin(RegistrationActivity.this,edtMobile.getText().toString().trim(),edtPassword.getText().toString().trim(),pBar);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RegistrationActivity.this, "Something went wrong please try again", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                asynchResult = new String(response);
                System.out.println(" result: " + asynchResult);
                pBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                    builder.setCancelable(false)
                            .setTitle("Sorry...")
                            .setMessage("Check your internet connection")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Check your internet connection")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                }
                Log.d("HTTP", " Failure");
            }
        });
    }
    /**
     * Sends every form field, the password and localityName included, as form parameters with mode
     * "registration" to Common.registration_url. It then reacts to the text reply in onSuccess or
     * onFailure.
     */
    private void registerUser() {
        client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Any exception while filling the parameters is only printed, and the post below is still
        // sent with whatever was added.
        try {
            params.put("mode", "registration");
            params.put("name", edtName.getText().toString());
            params.put("mobile", edtMobile.getText().toString());
            params.put("email", edtEmail.getText().toString());
            params.put("password", edtPassword.getText().toString());
            params.put("address", edtAddress1.getText().toString());
            params.put("city", edtCity.getText().toString());
            params.put("state", edtState.getText().toString());
            params.put("pincode", edtPincode.getText().toString());
            params.put("locality", localityName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onStart shows the spinner and onFinish hides it, so the spinner covers the whole request
        // whether it succeeds or fails.
        client.post(Common.registration_url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                pBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                pBar.setVisibility(View.GONE);
            }
            // Transport errors and non-success HTTP statuses both end here with the same generic
            // message. Nothing is saved and the form stays filled for another attempt.
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                    builder.setCancelable(false)
                            .setTitle("Sorry...")
                            .setMessage("Something went wrong please try again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Something went wrong please try again")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();
                }
                Log.d("HTTP", " Failure");
            }

            // Expects a JSON array of objects, each with a "status", and keeps only the last
            // object. For example,
            // [{"status":"SUCCESS","result":"[{\"CustomerID\":\"12\",\"Message\":\"m\"}]"}] gives
            // status "SUCCESS", customerId "12" and asynchMessage "m".
            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                String status = "";
                try {
                    JSONObject jsonObject = null;
                    String customerId = "";
                    JSONArray jsonArray = new JSONArray(response);
                    // Each iteration overwrites jsonObject and status, so with several elements
                    // only the last one decides the outcome. An empty array leaves status "", and
                    // the SUCCESS branch is skipped.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        jsonObject = new JSONObject(jsonArray.getString(j));
                        status = jsonObject.getString("status");
                    }
                    // Any other status shows nothing here; onFinish still hides the spinner and
                    // the user stays on the form.
                    if (status.equals("SUCCESS")) {
                        // The "result" value is read as text and parsed a second time as its own
                        // JSON array of customer entries.
                        String result = jsonObject.getString("result");
                        JSONArray jarry = new JSONArray(result);
                        // As with the outer array, the last entry's CustomerID and Message are the
                        // ones kept.
                        for (int l = 0; l < jarry.length(); l++) {
                            JSONObject jObj = new JSONObject(jarry.getString(l));
                            customerId = jObj.getString("CustomerID");
                            asynchMessage = jObj.getString("Message");
                        }
                        // Shows the raw server message only when Common.isDebugging is set.
                        if(Common.isDebugging)
                            Toast.makeText(RegistrationActivity.this, asynchMessage, Toast.LENGTH_LONG).show();
                        // An existing account gets a dialog whose button opens Login and closes
                        // this screen. The code does not return here, so the customerId check
                        // below still runs for the same reply.
                        if (asynchMessage.equals("You are already registered")) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                                builder.setCancelable(false)
                                        .setTitle(asynchMessage)
                                        .setMessage("Please log in to continue")
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                startActivity(new Intent(RegistrationActivity.this, Login.class));
                                                finish();
                                            }
                                        });
                                AlertDialog dlg = builder.create();
                                dlg.show();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(asynchMessage)
                                        .setContentText("Please log in to continue")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                startActivity(new Intent(RegistrationActivity.this, Login.class));
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        }
                        // A CustomerID of "0" is treated as a failed registration, giving an error
                        // dialog with nothing stored. Any other value takes the success path.
                        if(customerId.equals("0")){
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationActivity.this);

                                builder.setCancelable(false)
                                        .setTitle("Sorry...")
                                        .setMessage("Something went wrong please try again")
                                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                AlertDialog dlg = builder.create();
                                dlg.show();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText("Sorry...")
                                        .setContentText("Something went wrong please try again")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }else {
                            // Marks the device as registered and stores name, email, mobile and
                            // the returned customer id under "Credentials". setValues later reads
                            // "userName" from there in new-address mode.
                            SharedPreferences confirmationPreferences = getSharedPreferences("Registration", MODE_PRIVATE);
                            confirmationPreferences.edit().putBoolean("isRegistered", true).apply();
                            SharedPreferences.Editor editCred = getSharedPreferences("Credentials", Context.MODE_PRIVATE).edit();
                            editCred.putString("userName", edtName.getText().toString());
                            editCred.putString("userEmail", edtEmail.getText().toString());
                            editCred.putString("userNo", edtMobile.getText().toString());
                            editCred.putString("custId", customerId);
                            editCred.apply();
                            // Stores the address locally and shows the success dialog that leads
                            // to AddressListActivity.
                            setValues();
                            // Passes the trimmed mobile and password, the same values just
                            // registered, together with the spinner.
                            Common.userLogin(RegistrationActivity.this, edtMobile.getText().toString().trim(), edtPassword.getText().toString().trim(), pBar);
                            pBar.setVisibility(View.GONE);


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RegistrationActivity.this, "Something went wrong please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reports whether the GPS provider is enabled. When it is off, a dialog offers the location
     * settings screen, but the dialog does not block, so false is returned at once and the user
     * must tap locate-me again after enabling GPS.
     */
    private boolean isGPSon() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!statusOfGPS){
            final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
            final android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }
        return statusOfGPS;
    }

    /**
     * From API 23 (M), both fine and coarse location must already be granted. Otherwise both are
     * requested with code 1 and false is returned, and the answer arrives later in
     * onRequestPermissionsResult. Below API 23 the result is always true.
     */
    public boolean isLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("Message", "Permission is granted");
                return true;
            } else {
                Log.d("Message", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.d("Message", "Permission is granted");
            return true;
        }
    }

    /**
     * Reacts to the permission dialog without checking the request code. Only the first result,
     * fine location, is inspected; on a grant the service is started directly, without the GPS
     * check or the spinner that the locate-me button uses.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // results are empty when the permission request was interrupted
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Logs the permission name and its grant value, which is PERMISSION_GRANTED (0) on
            // this branch.
            Log.d("Message","Permission: "+permissions[0]+ "was "+grantResults[0]);
            processStartService("MyServiceTag");
        }
    }

    /**
     * Starts LocationService with the tag as an intent category; processStopService builds the
     * same intent to stop it.
     */
    private void processStartService(String tag) {
        final Intent intent = new Intent(getApplicationContext(), LocationService.class);
        intent.addCategory(tag);
        startService(intent);
    }

    private void processStopService(String tag) {
        final Intent intent = new Intent(getApplicationContext(), LocationService.class);
        intent.addCategory(tag);
        stopService(intent);
    }

    /**
     * Reacts to "Fetchlocation" messages from LocationService by reverse-geocoding Common.Latitude
     * and Common.Longitude into a one-line address. That address becomes localityName and is shown
     * in localityTxt. A coordinate of exactly 0.0 on either axis is taken as no fix yet, and the
     * message is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent

            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message Main: " + message);
            if(message!=null && message.contentEquals("Fetchlocation")){
                if(Common.Latitude!=0.0 && Common.Longitude!=0.0){
                    Geocoder geocoder;
                    geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                    try {
                        // Asks for at most one candidate address; an IOException, for example when
                        // no geocoding backend is reachable, is only printed.
                        List<android.location.Address> listAddresses = geocoder.getFromLocation(Common.Latitude, Common.Longitude, 1);
                        if(null!=listAddresses&&listAddresses.size()>0){
                            android.location.Address address = listAddresses.get(0);
                            String add=address.getAddressLine(0);
                            for (int line = 1; line <= Math.min(2, address.getMaxAddressLineIndex()); line++)
                                add=add + " " + address.getAddressLine(line);

                            // The administrative area, such as a state, is appended last, so the
                            // result reads as street lines followed by region.
                            add=add+" "+ address.getAdminArea();
                            localityName=add;
                            Toast.makeText(RegistrationActivity.this,localityName,Toast.LENGTH_LONG).show();
                            localityTxt.setText(localityName);
                            pBar.setVisibility(View.GONE);
                            // The service is stopped only after an address has been resolved; if
                            // geocoding throws or finds nothing, the spinner stays up and the
                            // service keeps running.
                            processStopService("MyServiceTag");



                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Every return to the foreground, including the first one after onCreate and the return from
     * the settings screen, hides the spinner, stops the location service and clears
     * Common.isBoundService.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pBar.setVisibility(View.GONE);
        processStopService("MyServiceTag");
        Common.isBoundService=false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
