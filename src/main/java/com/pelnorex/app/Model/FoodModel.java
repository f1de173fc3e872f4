/*
 * Holds one dish and builds the flat list of dishes from the catalogue JSON that TestMain stores
 * in Common.result. The parser walks each restaurant and then its "Foods" array, copying the
 * restaurant's ID onto every dish. Quantity is not in the catalogue, so it starts at 0 for the
 * cart to set.
 */
package com.pelnorex.app.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodModel {
	String MenuID;
	String FoodID;
	String FoodName;
	String FoodPrice;
	String Image;
	String RestaurantID;
	String Description;
	int Quantity;

	public String getMenuID() {
		return MenuID;
	}
	public void setMenuID(String menuID) {
		MenuID = menuID;
	}
	public String getFoodID() {
		return FoodID;
	}
	public void setFoodID(String foodID) {
		FoodID = foodID;
	}
	public String getFoodName() {
		return FoodName;
	}
	public void setFoodName(String foodName) {
		FoodName = foodName;
	}
	public String getFoodPrice() {
		return FoodPrice;
	}
	public void setFoodPrice(String foodPrice) {
		FoodPrice = foodPrice;
	}
	public String getImage() {
		return Image;
	}
	public void setImage(String image) {
		Image = image;
	}
	public String getRestaurantID() {
		return RestaurantID;
	}
	public void setRestaurantID(String restaurantID) {
		RestaurantID = restaurantID;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	/**
	 * Every food of every restaurant in the catalogue, each with its RestaurantID. Returns an
	 * empty list when the input starts with "ERROR".
	 */
	public static List<FoodModel> populateFromDownload(String result)
	{
		List<FoodModel> foodList = new ArrayList<FoodModel>();

		// Empty input also yields an empty list; result must not be null, since this check sits
		// outside the try.
		if(!result.equals("") && !result.startsWith("ERROR"))
		{
			try
			{
				JSONArray jArray = new JSONArray(result);
				for(int i = 0; i<jArray.length(); i++)
				{
					JSONObject jObject = jArray.getJSONObject(i);
					// The "Foods" value is fetched as text and parsed again as its own array.
					JSONArray jarrFood = new JSONArray(jObject.getString("Foods"));
					for(int j=0;j<jarrFood.length();j++)
					{
						JSONObject jFood = jarrFood.getJSONObject(j);
						FoodModel objFood=new FoodModel();
						// Example: restaurants with 3 and 2 foods give 5 entries, and the first
						// three carry the first restaurant's ID.
						objFood.RestaurantID = jObject.getString("RestaurantID");
						objFood.MenuID = jFood.getString("MenuID");
						objFood.FoodID = jFood.getString("FoodID");
						objFood.FoodName = jFood.getString("FoodName");
						objFood.FoodPrice = jFood.getString("FoodPrice");
						objFood.Image = jFood.getString("Image");
						objFood.Description = jFood.getString("Description");
						foodList.add(objFood);
					}
				}
			}
			catch(Exception e)
			{
				// A bad entry stops the parse, but dishes added before it stay, so the list may be
				// partial.
				e.printStackTrace();
			}
		}

		return foodList;
	}
}
