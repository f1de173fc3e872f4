/*
 * Plain holder for one delivery address: contact details, two address lines, locality, city,
 * state, pincode and an isNew flag. Setters store values as given, with no checks, so any field
 * may be null. Gson serialisation uses these field names as keys, so renaming a field changes the
 * stored JSON.
 */
package com.pelnorex.app.Model;

public class Address {
	String name;
	String mobileno;
	String email;
	String address1;
	String address2;
	String locality;
	String city;
	String state;
	String pincode;
	/**
	 * Exposed through isNew() and setNew(); nothing in this class sets it, so it starts false.
	 */
	boolean isNew;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobileno() {
		return mobileno;
	}
	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getPincode() {
		return pincode;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
