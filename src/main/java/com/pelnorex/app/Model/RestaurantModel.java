/*
 * Holds one restaurant from the catalogue and parses the whole catalogue into a list of them, one
 * per top-level array element. The fields have no setters and are filled by populateFromDownload;
 * the coordinates stay as text. The same JSON feeds FoodModel.populateFromDownload, which reads
 * the "Foods" arrays that this parser skips.
 */
package com.pelnorex.app.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantModel {
	String RestaurantID;
	String RestaurantName;
	String Address;
	String City;
	String State;
	String Pincode;
	String Email;
	String LandNo;
	String MobileNo;
	String OpeningDay;
	String OpeningHours;
	String RestaurantImageURL;
	String Latitude;
	String Longitude;

	public String getResaurantID() {
		return RestaurantID;
	}
	public String getRestaurantName() {
		return RestaurantName;
	}
	public String getAddress() {
		return Address;
	}
	public String getCity() {
		return City;
	}
	public String getState() {
		return State;
	}
	public String getPincode() {
		return Pincode;
	}
	public String getEmail() {
		return Email;
	}
	public String getLandNo() {
		return LandNo;
	}
	public String getMobileNo() {
		return MobileNo;
	}
	public String getOpeningDay() {
		return OpeningDay;
	}
	public String getOpeningHours() {
		return OpeningHours;
	}
	public String getRestaurantImageURL() {
		return RestaurantImageURL;
	}
	public String getLatitude() {
		return Latitude;
	}
	public String getLongitude() {
		return Longitude;
	}

	/**
	 * Returns an empty list when the input starts with "ERROR".
	 */
	public static List<RestaurantModel> populateFromDownload(String result)
	{
		List<RestaurantModel> restaurantList = new ArrayList<RestaurantModel>();

		// An empty string also gives an empty list; a null input throws, because the check sits
		// outside the try.
		if(!result.equals("") && !result.startsWith("ERROR"))
		{
			try
			{
				JSONArray jArray = new JSONArray(result);
				for(int i = 0; i<jArray.length(); i++)
				{
					JSONObject jObject = jArray.getJSONObject(i);
					RestaurantModel obj = new RestaurantModel();
					// Every key is required: getString throws on the first missing one, which ends
					// the loop.
					obj.RestaurantID = jObject.getString("RestaurantID");
					obj.RestaurantName = jObject.getString("RestaurantName");
					obj.Address = jObject.getString("Address");
					obj.City = jObject.getString("City");
					obj.State = jObject.getString("State");
					obj.Pincode = jObject.getString("Pincode");
					obj.Email = jObject.getString("Email");
					obj.LandNo = jObject.getString("LandNo");
					obj.MobileNo = jObject.getString("MobileNo");
					obj.OpeningDay = jObject.getString("OpeningDay");
					obj.OpeningHours = jObject.getString("OpeningHours");
					obj.RestaurantImageURL = jObject.getString("RestaurantImageURL");
					obj.Latitude = jObject.getString("Latitude");
					obj.Longitude = jObject.getString("Longitude");
					restaurantList.add(obj);
				}
			}
			catch(Exception e)
			{
				// Restaurants parsed before the failing element are kept, so the caller may get a
				// partial list rather than an empty one.
				e.printStackTrace();
			}
		}

		return restaurantList;
	}
}
