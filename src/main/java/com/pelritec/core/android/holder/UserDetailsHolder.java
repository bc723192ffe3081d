/*
 * Holds a user's name, surname, phone number and email, and builds a display name from the first
 * two in getFullName.
 */
package com.pelritec.core.android.holder;

import android.text.TextUtils;

public class UserDetailsHolder {
	private String _name;
	private String _surname;
	private String _phoneNumber;
	private String _email;
	
	public void setEmail(String email) {
		_email = email;
	}
	public void setName(String name) {
		_name = name;
	}
	public void setPhoneNumber(String phoneNumber) {
		_phoneNumber = phoneNumber;
	}
	public void setSurname(String surname) {
		_surname = surname;
	}
	
	public String getName() {
		return _name;
	}
	public String getSurname() {
		return _surname;
	}
	public String getPhoneNumber() {
		return _phoneNumber;
	}
	public String getEmail() {
		return _email;
	}
	/**
	 * A null or empty name becomes "", and the surname is added after a single space only when it
	 * is non-empty. For example, name "X" with a null surname gives "X", while an empty name with
	 * surname "Y" gives " Y", with a leading space.
	 */
	public String getFullName() {
		String str = TextUtils.isEmpty(_name) ? "" : _name;
		if (!TextUtils.isEmpty(_surname)) str += " " + _surname;
		return str;
	}
}
