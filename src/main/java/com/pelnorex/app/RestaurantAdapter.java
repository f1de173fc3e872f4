/*
 * Binds a list of RestaurantModel rows into a RecyclerView, and gates taps on each row by the
 * current time. Each row shows the name, the raw opening-hours text and an image. onBindViewHolder
 * parses the hours string into "hh:mm aa" open and close times and captures them per row. The
 * click listeners compare the formatted current time against those times through checkimings. An
 * open restaurant leads to RestaurantDetailsActivity with the row's fields as extras, after its id
 * is written to the "ResId" preferences that the details screen reads; otherwise an error dialog
 * is shown.
 */
package com.pelnorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.RestaurantModel;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RestaurantAdapter extends RecyclerView.Adapter<RestaurantAdapter.RecyclerViewHolder> {

    /**
     * Backing list: getItemCount returns its size and each bind position indexes it directly.
     */
    List<RestaurantModel> values;
    Context context;
    /**
     * Rebuilt on every bind, so it only ever holds the most recently bound row's URL.
     */
    String imgURL;
    /**
     * openAt/closeAt hold "hh:mm aa" strings such as "09:00 AM". They are written in
     * onBindViewHolder, which hands each row's own values on to that row's click listeners.
     */
    String closeAt = "", openAt = "";
    /**
     * Written by either click listener just before comparing, as the clock time in "hh:mm aa"
     * form; one field is shared by all rows.
     */
    String currentTime = "";
    /**
     * Keeps the given list reference itself; this code makes no copy.
     */
    public RestaurantAdapter(Context context, List<RestaurantModel> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so layout params fit the RecyclerView, but attachToRoot is false
        // because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurantlistadapter, viewGroup, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        final RestaurantModel rObj = values.get(position);

        //To set time and date
        String time = rObj.getOpeningHours();
        // The row shows the unmodified text; only the local copy is normalized below.
        holder.timeTxt.setText(time);
        // Removing spaces and dots turns "09.00 AM - 06.00 PM" into "0900AM-0600PM". The open time
        // is then characters 0 to 5, the dash sits at index 6 and the close time is 7 to 12, so at
        // least 13 characters must remain or substring throws.
        time = time.replace(" ", "").replace(".", "");
        String opentime = time.substring(0, 6);
        // Dropping a leading zero turns "0900AM" into "900AM", so each time string has exactly 5
        // or 6 characters and one of the two parse formats below fits.
        if (opentime.startsWith("0")) {
            opentime = opentime.substring(1);
        }

        String closeTime = time.substring(7, 13);
        if (closeTime.startsWith("0")) {
            closeTime = closeTime.substring(1);
        }

        // "hhmmaa" parses six-character times like "1000AM" and "hmmaa" parses five-character ones
        // like "900AM". dateFormat2 gives the canonical "09:00 AM" form that checkimings expects.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hhmmaa");
        SimpleDateFormat sdf = new SimpleDateFormat("hmmaa");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm aa");
        Date dateOpen = new Date();
        Date dateClose = new Date();
        try {
            if (opentime.length() == 5) {
                dateOpen = sdf.parse(opentime);
            } else if (opentime.length() == 6) {
                dateOpen = dateFormat.parse(opentime);
            }
            if (closeTime.length() == 5) {
                dateClose = sdf.parse(closeTime);
            } else if (closeTime.length() == 6) {
                dateClose = dateFormat.parse(closeTime);
            }

            // The parsed dates carry only hour, minute and AM/PM, so formatting yields a bare
            // clock string such as "06:00 PM".
            openAt = dateFormat2.format(dateOpen);
            closeAt = dateFormat2.format(dateClose);
            Log.e("Time", openAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The shared fields are overwritten by every later bind, so final copies are what the
        // listeners below close over.
        final String rowOpenAt = openAt, rowCloseAt = closeAt;
        // Hours that close before they open, such as "06.00 PM - 02.00 AM", run past midnight: the
        // restaurant is then shut only when it is both before opening and after closing.
        final boolean pastMidnight = checkimings(rowCloseAt, rowOpenAt, false);

        // getDimension returns pixels; dividing by the screen density turns that back into
        // density-independent units, which setTextSize reads as sp.
        float txtSize = context.getResources().getDimension(R.dimen.ListelementSize) / context.getResources().getDisplayMetrics().density;
        String name = rObj.getRestaurantName();
        holder.retaurantNameTxt.setText(name);
        holder.retaurantNameTxt.setTextSize(txtSize);

        String imageName = rObj.getRestaurantImageURL();

        // Always reloads so a recycled row falls back to the splash image
        if (!imageName.equals("null") || !imageName.equals("")) {
            // Image names are relative and get Common.picURL prefixed.
            imgURL = Common.picURL + imageName;

            if (!imgURL.equals("null")) {
                // If the load fails Picasso puts the splash mipmap in the row; the callback does
                // nothing on either outcome.
                Picasso.with(context).load(imgURL).error(R.mipmap.splash).into(holder.restaurantImg, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                    }
                });
            }

        }

        // Visibility is reset on each bind because holders are reused: the image always shows,
        // while the distance and address views stay hidden.
        holder.restaurantImg.setVisibility(View.VISIBLE);
        holder.distanceImg.setVisibility(View.GONE);
        holder.distanceTxt.setVisibility(View.GONE);
        holder.restaurantaddressTxt.setVisibility(View.GONE);


        // Tapping the name runs the same open/closed check and navigation as tapping the whole row
        // below.
        holder.retaurantNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm aa");
                Date currenttime = Calendar.getInstance().getTime();

                // Formatting drops the date, so when checkimings parses this back it lands on the
                // same day as the parsed opening and closing times, and only clock times are
                // compared.
                currentTime = dateFormat2.format(currenttime);

                // This is the not-opened-yet case: the time is before opening and, for hours past
                // midnight, also after closing. With 06:00 PM to 02:00 AM, 03:00 AM is before
                // 06:00 PM and after 02:00 AM, so it is flagged, while 01:00 AM is not after 02:00
                // AM and passes. With 09:00 AM to 06:00 PM, 08:00 AM is flagged.
                boolean timeFlag = checkimings(currentTime, rowOpenAt, false)
                        && (!pastMidnight || checkimings(currentTime, rowCloseAt, true));
                if (timeFlag) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Restaurant has not opened yet")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    // The closed case applies only to same-day hours. With 09:00 AM to 06:00 PM,
                    // 07:00 PM is after closing, but 06:00 PM itself is not strictly after it and
                    // still counts as open. For hours past midnight the first check already covers
                    // the shut period.
                    boolean timeCloseFlag = !pastMidnight && checkimings(currentTime, rowCloseAt, true);
                    if (timeCloseFlag) {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("Restaurant is closed")

                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();

                    } else {

                        // In the open case, every field the details screen reads is passed as an
                        // extra.
                        Intent intent = new Intent(context, RestaurantDetailsActivity.class);
                        intent.putExtra("RestaurantName", rObj.getRestaurantName());
                        intent.putExtra("RestaurantAddress", rObj.getAddress());
                        intent.putExtra("OpeningDay", rObj.getOpeningDay());
                        intent.putExtra("OpeningHour", rObj.getOpeningHours());
                        intent.putExtra("City", rObj.getCity());
                        intent.putExtra("pincode", rObj.getPincode());
                        intent.putExtra("email", rObj.getEmail());
                        intent.putExtra("LandNo", rObj.getLandNo());
                        intent.putExtra("mobile", rObj.getMobileNo());
                        intent.putExtra("State", rObj.getState());

                        // ImageURL is left out when the image name is empty or "null", and the
                        // details screen then falls back to the splash image.
                        if (!rObj.getRestaurantImageURL().equals("null") && !rObj.getRestaurantImageURL().equals("")) {
                            intent.putExtra("ImageURL", Common.picURL + rObj.getRestaurantImageURL());
                        }


                        intent.putExtra("Latitude", rObj.getLatitude());
                        intent.putExtra("Longitude", rObj.getLongitude());
                        // The id travels through the "ResId" preferences rather than the intent,
                        // and RestaurantDetailsActivity reads it in onCreate. apply() updates the
                        // in-memory preferences at once, so that read sees the new value.
                        SharedPreferences sp = context.getSharedPreferences("ResId", Context.MODE_PRIVATE);
                        sp.edit().putString("RestaurantId", rObj.getResaurantID()).apply();

                        context.startActivity(intent);
                    }


                }
            }
        });


        // The whole row repeats the name's check, extras and preference write; only the wording of
        // the closed message differs.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm aa");
                Date currenttime = Calendar.getInstance().getTime();

                currentTime = dateFormat2.format(currenttime);

                boolean timeFlag = checkimings(currentTime, rowOpenAt, false)
                        && (!pastMidnight || checkimings(currentTime, rowCloseAt, true));
                if (timeFlag) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Restaurant has not opened yet")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    boolean timeCloseFlag = !pastMidnight && checkimings(currentTime, rowCloseAt, true);
                    if (timeCloseFlag) {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Sorry...")
                                .setContentText("Restaurant is closed now")

                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();

                    } else {
                        Intent intent = new Intent(context, RestaurantDetailsActivity.class);
                        intent.putExtra("RestaurantName", rObj.getRestaurantName());
                        intent.putExtra("RestaurantAddress", rObj.getAddress());

                        intent.putExtra("Latitude", rObj.getLatitude());
                        intent.putExtra("Longitude", rObj.getLongitude());
                        intent.putExtra("OpeningDay", rObj.getOpeningDay());
                        intent.putExtra("OpeningHour", rObj.getOpeningHours());
                        intent.putExtra("City", rObj.getCity());
                        intent.putExtra("pincode", rObj.getPincode());
                        intent.putExtra("email", rObj.getEmail());
                        intent.putExtra("LandNo", rObj.getLandNo());
                        intent.putExtra("mobile", rObj.getMobileNo());
                        intent.putExtra("State", rObj.getState());
                        if (!rObj.getRestaurantImageURL().equals("null") && !rObj.getRestaurantImageURL().equals("")) {
                            intent.putExtra("ImageURL", Common.picURL + rObj.getRestaurantImageURL());
                        }

                        SharedPreferences sp = context.getSharedPreferences("ResId", Context.MODE_PRIVATE);
                        sp.edit().putString("RestaurantId", rObj.getResaurantID()).apply();

                        context.startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse the references instead of
     * searching again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView retaurantNameTxt;
        TextView restaurantaddressTxt;
        TextView distanceTxt;
        TextView timeTxt;
        ImageView restaurantImg;
        ImageView distanceImg;
        RelativeLayout containerLayout;
        ProgressView pBar;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            retaurantNameTxt = (TextView) itemView.findViewById(R.id.restaurantaNameTxt);
            restaurantaddressTxt = (TextView) itemView.findViewById(R.id.restaurantAddressTxt);
            distanceTxt = (TextView) itemView.findViewById(R.id.distanceTxt);
            timeTxt = (TextView) itemView.findViewById(R.id.timeTxt);
            distanceImg = (ImageView) itemView.findViewById(R.id.distanceImg);
            restaurantImg = (ImageView) itemView.findViewById(R.id.imageViewRestaurant);
            containerLayout = (RelativeLayout) itemView.findViewById(R.id.containerLayout);
            // Taps are handled by the listeners that onBindViewHolder sets on containerLayout and
            // on the name text.
            itemView.setClickable(true);
        }
    }

    // Returns true when time is before endtime (status false) or after it (status true)
    private boolean checkimings(String time, String endtime, boolean status) {

        // Parsing both strings with one "hh:mm aa" format puts them on the same date, so before
        // and after compare clock time only. Both comparisons are strict, so equal times give
        // false in either mode.
        boolean flag = true;

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm aa");

        try {
            Date d1 = dateFormat2.parse(time);
            Date d2 = dateFormat2.parse(endtime);

            if (!status) {
                if (!d1.before(d2)) {
                    flag = false;
                }
            } else {
                if (!d1.after(d2)) {
                    flag = false;
                }
            }


        } catch (ParseException e) {

            e.printStackTrace();
            // A parse failure yields false, which the click listeners read as neither not-yet-open
            // nor closed, so navigation proceeds.
            flag = false;
        }

        return flag;


    }


}
