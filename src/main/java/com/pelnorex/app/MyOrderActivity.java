/*
 * Shows the saved orders in a vertical list. The order list is read as JSON text from shared
 * preferences and turned into Order_detail objects with Gson. When no orders were saved, or the
 * user is marked as logged out, an error dialog is shown instead, and confirming it ends the
 * screen.
 */
package com.pelnorex.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelnorex.app.Model.Order_detail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends AppCompatActivity{
    RecyclerView recyclerView;
    List<Order_detail> orderList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        setContentView(R.layout.activity_myorder);
        recyclerView= (RecyclerView) findViewById(R.id.RecyclerView);
        // An empty string is the default when nothing is saved. Gson returns null for empty input,
        // and the null check below treats that as no orders.
        String orderDetail_list=getSharedPreferences("MY_PREFS_NAME",MODE_PRIVATE).getString("jsonorderlist","");
        Type listType = new TypeToken<ArrayList<Order_detail>>(){}.getType();
        Gson gson=new Gson();
        orderList=gson.fromJson(orderDetail_list,listType);
        boolean  isLogout=getSharedPreferences("logout",MODE_PRIVATE).getBoolean("isLogout",false);
        // The no-orders case is checked before logout, so a logged-out user with no saved orders
        // sees the no-order message.
        if (orderList==null){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("No order placed..")
                    .setContentText("Please place some orders..")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            MyOrderActivity.this.finish();
                        }
                    })
                    .show();
        }
        else if(isLogout){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Please login first..")
                    .setContentText("")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            MyOrderActivity.this.finish();
                        }
                    })
                    .show();
        }
        else {
            // The list is attached only here, when orders exist and the user is not logged out;
            // the other branches leave the RecyclerView empty.
            MyOrderAdapter adapter=new MyOrderAdapter(MyOrderActivity.this,orderList);
            LinearLayoutManager llm= new LinearLayoutManager(MyOrderActivity.this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
        }


    }
}
