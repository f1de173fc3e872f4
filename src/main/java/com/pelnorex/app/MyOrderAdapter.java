/*
 * Binds Order_detail items to cards in a RecyclerView. Each card shows the first dish and its
 * quantity, the delivery address and a status line. The status codes it reads are the ones
 * OrderStatusActivty writes through setOrderStatus, so a card turns green or red once that screen
 * has heard from the vendor.
 */
package com.pelnorex.app;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnorex.app.Model.Order_detail;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.RecyclerViewHolder>  {
    Context context;
    List<Order_detail> values;
    @Override
    public int getItemCount() {
        // values must not be null; MyOrderActivity builds this adapter only once the parsed list
        // is non-null.
        return values.size();
    }
    public MyOrderAdapter(Context context,List<Order_detail> values){
        this.context=context;
        this.values=values;
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false gives the card the RecyclerView's
        // layout params without adding it to the parent twice.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_my_order, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtName,txtQnty,txtAddress,txtStatus;
        public CardView card_view;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            card_view= (CardView) itemView.findViewById(R.id.card_view);
            txtName= (TextView) itemView.findViewById(R.id.txtName);
            txtAddress= (TextView) itemView.findViewById(R.id.txtAddress);
            txtStatus= (TextView) itemView.findViewById(R.id.txtStatus);
            txtQnty= (TextView) itemView.findViewById(R.id.txtQuantity);
            // Item clicks reach onClick below, whose body is empty, so tapping the item view has
            // no effect.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
        }
    }
    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int i) {
        // Index i selects the Order_detail; the card shows the first line of its order list.
        Order_detail obj=values.get(i);
        // The order's item list must hold at least one entry, or get(0) throws.
        String foodname=obj.getOrderList().get(0).getFoodName();
        String quantity=obj.getOrderList().get(0).getQuantity();
        viewHolder.txtName.setText("Menu : "+foodname);
        viewHolder.txtQnty.setText("Quantity : "+quantity);
        // Address parts are joined as address1 , locality , city , state - pin code.
        viewHolder.txtAddress.setText(obj.getAddress1()+" , "+obj.getUserLocality()+" , "+obj.getCity()+" , "+obj.getState() +" - "+obj.getPinCode());
        // Status "0" shows confirmed in green, "1" rejected in red, and "4" (no answer yet) or any
        // other code clears the text, so a recycled card never keeps another order's status.
        // getStatus must not return null.
        if(obj.getStatus().equals("0")){
            // Status 0 is what OrderStatusActivty stores when the server reports Order Placed, and
            // status 1 is what it stores for Order Not Placed.
            viewHolder.txtStatus.setText("Order Confirmed");
            viewHolder.card_view.setClickable(false);
            viewHolder.txtStatus.setTextColor(Color.GREEN);
        }
        else if(obj.getStatus().equals("1")){
            viewHolder.txtStatus.setText("Order Rejected");
            viewHolder.txtStatus.setTextColor(Color.RED);
        }
        else {
            viewHolder.txtStatus.setText("");
        }
        viewHolder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
