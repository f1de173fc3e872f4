/*
 * Immutable pair of a dish name and its quantity, both kept as text, for one line of a stored
 * order.
 */
package com.pelnorex.app.Model;

public class Order {
	String FoodName;
	String Quantity;

	public Order(String foodName, String quantity) {
		FoodName = foodName;
		Quantity = quantity;
	}
	public String getFoodName() {
		return FoodName;
	}
	public String getQuantity() {
		return Quantity;
	}
}
