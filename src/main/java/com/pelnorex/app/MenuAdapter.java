/*
 * Turns a list of MenuModel items into rows that each show a menu name, and opens SubMenuActivity
 * for a tapped item, passing its menu ID as parentId. Rows are reused through a holder kept in the
 * view tag, so each row looks up its text view only once.
 */
package com.pelnorex.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelnorex.app.Model.MenuModel;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuModel> {
    List<MenuModel> menuList = null;
    LayoutInflater inflater = null;
    Context context;
    public MenuAdapter(Context context, List<MenuModel> com_List) {
        super(context, R.layout.menu_categories, com_List);
        this.context = context;
        this.menuList = com_List;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        MyHolder holder = null;
        // A new row is inflated only when no recycled row is offered; otherwise the holder stored
        // in the recycled row's tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_categories, null, false);
            holder = new MyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }
        try {

            final MenuModel obj = menuList.get(position);
            holder.txtCategory.setText(obj.getMenuName());
            // The listener is set again on every bind, so a recycled row opens the item now at
            // this position and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the sub menu of the tapped category
                    Intent intentDetail = new Intent(context, SubMenuActivity.class);
                    intentDetail.putExtra("parentId",obj.getMenuID());
                    context.startActivity(intentDetail);
                }
            });

    }

    catch (Exception ee)
    {
        ee.printStackTrace();
    }
        return convertView;
}
    private class MyHolder {
        TextView txtCategory;
        MyHolder(View v) {
            txtCategory = (TextView) v.findViewById(R.id.txtCategory);
        }
    }
}
