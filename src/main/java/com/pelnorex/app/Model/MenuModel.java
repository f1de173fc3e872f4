/*
 * Turns a downloaded JSON array of restaurants into a flat list of menu entries, keeping only
 * menus under restaurants whose RestaurantID equals Common.restaurantID. Each element and its
 * Menus field are read as strings and parsed again as JSON.
 */
package com.pelnorex.app.Model;

import com.pelnorex.app.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuModel {
	String MenuID;
	String ParentID;
	String MenuName;

	public String getMenuID() {
		return MenuID;
	}
	public void setMenuID(String menuID) {
		MenuID = menuID;
	}
	public String getParentID() {
		return ParentID;
	}
	public void setParentID(String parentID) {
		ParentID = parentID;
	}
	public String getMenuName() {
		return MenuName;
	}
	public void setMenuName(String menuName) {
		MenuName = menuName;
	}
	
	
	public static List<MenuModel> populateFromDownload(String result)
	{
		List<MenuModel> menuList = new ArrayList<MenuModel>();
		
		// Input starting with "ERROR" returns an empty list without any parsing.
		if(result != "" && !result.startsWith("ERROR"))
		{
			try
			{
				JSONArray jArray = new JSONArray(result);

				for(int i = 0; i<jArray.length(); i++)
				{
					JSONObject jObject = new JSONObject(jArray.getString(i));
					String resID = jObject.getString("RestaurantID");
					// Restaurants with any other ID are skipped whole, menus included.
					if(resID.equals(Common.restaurantID))
					{
						String cat = jObject.getString("Menus");
						JSONArray jarrMenu=new JSONArray(cat);
						for(int j=0;j<jarrMenu.length();j++)
						{
							JSONObject jMenu = new JSONObject(jarrMenu.getString(j));
							MenuModel objMenu=new MenuModel();
							objMenu.MenuID = jMenu.getString("MenuID");
							objMenu.MenuName = jMenu.getString("MenuName");
							menuList.add(objMenu);
						}
					}
				}
			}
			catch(Exception e)
			{
				// Any failure stops parsing but keeps entries already added, so callers may get a
				// partial list instead of an exception.
				e.printStackTrace();
			}
		}
		
		return menuList;
	}

}
