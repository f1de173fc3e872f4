/*
 * One placed order: its lines, the delivery address fields, its ID and a status. The constructor
 * fixes every field except Status, the only one with a setter, so a status change updates the same
 * object in place. Common.getOrders and saveOrders read and write lists of these through Gson,
 * using the field names as keys.
 */
package com.pelnorex.app.Model;

import java.util.List;

public class Order_detail {
	List<Order> OrderList;
	String Address1;
	String UserLocality;
	String City;
	String State;
	String PinCode;
	String OrderID;
	/**
	 * "4" until the vendor answers, then "0" (placed) or "1" (not placed).
	 */
	String Status;

	public Order_detail(List<Order> orderList, String address1, String userLocality, String city, String state, String pinCode, String orderID, String status) {
		OrderList = orderList;
		Address1 = address1;
		UserLocality = userLocality;
		City = city;
		State = state;
		PinCode = pinCode;
		OrderID = orderID;
		Status = status;
	}
	public List<Order> getOrderList() {
		return OrderList;
	}
	public String getAddress1() {
		return Address1;
	}
	public String getUserLocality() {
		return UserLocality;
	}
	public String getCity() {
		return City;
	}
	public String getState() {
		return State;
	}
	public String getPinCode() {
		return PinCode;
	}
	public String getOrderID() {
		return OrderID;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
}
