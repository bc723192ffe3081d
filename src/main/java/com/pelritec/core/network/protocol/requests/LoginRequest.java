/*
 * Request with id 40 carrying the username and then the password as two strings.
 */
package com.pelritec.core.network.protocol.requests;

public class LoginRequest extends AbstractRequest {

	public static final int REQUEST_ID = 40;
	
	private final String _username;
	private final String _password;
	
	public LoginRequest(String username, String password) {
		_username = username;
		_password = password;
	}
	
	@Override
	public byte[] makeRequest(int sequence) {
		
		// Username must come first; nothing in the payload marks which string is which apart from
		// order.
		add(_username);
		add(_password);
		
		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
	
}
