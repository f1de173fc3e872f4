/*
 * Binds each food of a sub-menu to a row showing name, description and price, and puts the food in
 * the shared cart when the row's Add button is tapped. addToCart limits Common.cartList to one
 * restaurant and merges repeat adds of the same food into one entry. It then saves the cart as
 * JSON where SplashActivity reloads it, and stores the entry count for SubMenuActivity. Last, it
 * sends two local broadcasts that SubMenuActivity's receiver handles.
 */
package com.pelnorex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.FoodModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SubMenuAdapter extends ArrayAdapter<FoodModel> {
    Context context;
    List<FoodModel> menuList = null;
    LayoutInflater inflater = null;
    /**
     * value and alreadyInCart carry the result of the cart scan in addToCart to the merge step:
     * the index of the matching entry, and whether one was found.
     */
    int value;
    boolean alreadyInCart = false;

    public SubMenuAdapter(Context context, List<FoodModel> com_List) {
        super(context, R.layout.items_submanu, com_List);
        this.context = context;
        this.menuList = com_List;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds a row's views and is stored as the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class MyHolder {
        TextView txtItem, txtDescription;
        TextView txtPrice;
        Button btnAdd;

        MyHolder(View row) {
            txtItem = (TextView) row.findViewById(R.id.txtCategory);
            txtPrice = (TextView) row.findViewById(R.id.txtPrice);
            btnAdd = (Button) row.findViewById(R.id.btnAdd);
            txtDescription = (TextView) row.findViewById(R.id.txtMenuDescription);

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyHolder holder = null;


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.items_submanu, null,
                    false);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        try {
            final FoodModel obj = menuList.get(position);
            holder.txtItem.setText(obj.getFoodName());
            holder.txtDescription.setText(obj.getDescription());
            holder.txtPrice.setText("Rs. " + obj.getFoodPrice());


            // The listener is replaced at each bind, so a recycled row adds the food at its
            // current position, not the one it first showed.
            holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCart(menuList.get(position), 1);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Puts the food into Common.cartList with the given quantity, saves the cart and broadcasts
     * the new count. Returns false, with a warning, when the cart holds another restaurant's food.
     */
    boolean addToCart(FoodModel objFood, int quantity) {
        if (Common.cartList != null) {
            // IDs are compared as parsed integers, so "05" and "5" are the same food. A
            // non-numeric ID throws NumberFormatException out of this method.
            int foodID = Integer.parseInt(objFood.getFoodID());

            for (int i = 0; i < Common.cartList.size(); i++) {
                int food_id = Integer.parseInt(Common.cartList.get(i).getFoodID());
                int res_id = Integer.parseInt(Common.cartList.get(i).getRestaurantID());


                // Any entry from a restaurant other than Common.restaurantID stops the add before
                // the cart changes; nothing is saved and no broadcast is sent. The entry's ID goes
                // through parseInt first, so an entry with "07" matches a current restaurant ID of
                // "7" but not "07".
                if (!Common.restaurantID.equals(String.valueOf(res_id))) {

                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("You can't order from two different restaurants at a time")
                            .setContentText("You can order separately")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                    return false;
                } else {
                    if (foodID == food_id) {

                        alreadyInCart = true;
                        value = i;
                    }
                }
            }


            // A repeat add of the same food raises its quantity by the given quantity and
            // adds no entry: a second tap on Add gives quantity 2 and the count stays the same.
            if (alreadyInCart) {
                objFood = Common.cartList.get(value);
                int qty = objFood.getQuantity();
                Common.cartList.get(value).setQuantity(qty + quantity);
                alreadyInCart = false;

            } else {
                objFood.setQuantity(quantity);
                Common.cartList.add(objFood);
            }

        } else {
            // A null cart, as restored when nothing was saved, starts a new list with this food as
            // its only entry.
            Common.cartList = new ArrayList<FoodModel>();
            objFood.setQuantity(quantity);
            Common.cartList.add(objFood);
        }
        Gson gson = new Gson();
        String jsonCartlist = gson.toJson(Common.cartList);

        SharedPreferences pref = context.getSharedPreferences("MY_PREFS_NAME",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref.edit();
        // Saved under the key SplashActivity reads on launch, so the cart survives a restart.
        // commit writes it before the count and broadcasts follow.
        editor.putString("jsoncartlist", jsonCartlist);
        editor.commit();
        // The count is the number of entries, not the sum of quantities: food A at quantity 2 plus
        // food B at quantity 1 gives 2.
        Common.countCart = Common.cartList.size();

        SharedPreferences prefs = context.getSharedPreferences("CartItems",
                Context.MODE_PRIVATE);
        prefs.edit().putInt("CartQuantity",
                Common.countCart).apply();

        updatepointCount("updatecarticon");
        updatepointCount("ToastCartElement");
        return true;
    }

    protected void updatepointCount(String message) {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("carticonupdated");

        // You can also include some extra data.
        intent.putExtra("message", message);
        // Sent through LocalBroadcastManager, so only receivers registered in this app for
        // carticonupdated, such as SubMenuActivity's, get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
}
