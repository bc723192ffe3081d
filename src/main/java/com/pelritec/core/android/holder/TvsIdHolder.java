/*
 * Holds a client id and a dealer id, both -1 until set; the setters store any value without
 * checks.
 */
package com.pelritec.core.android.holder;

public class TvsIdHolder {
	private int _clientId = -1;
	private int _dealerId = -1;
	
	public void setClientId(int clientId) {
		_clientId = clientId;
	}
	public void setDealerId(int dealerId) {
		_dealerId = dealerId;
	}
	
	public int getClientId() {
		return _clientId;
	}
	public int getDealerId() {
		return _dealerId;
	}
}
