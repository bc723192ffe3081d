/*
 * Request with id 42 sending username, name, surname and phone number, then the old and new
 * passwords, all as strings.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.android.holder.UserDetailsHolder;

public class UpdateUserDetailsRequest
	extends AbstractRequest
{

	public static final int REQUEST_ID = 42;

	private String _username;
	private UserDetailsHolder _userDetails;
	private String _oldPassword;
	private String _newPassword;

	public UpdateUserDetailsRequest(String username, UserDetailsHolder userDetails, String oldPassword, String newPassword ) {
		_username = username;
		_userDetails = userDetails;
		_oldPassword = oldPassword;
		_newPassword = newPassword;
	}

	public UserDetailsHolder getUserDetails() {
		return _userDetails;
	}

	@Override
	public byte[] makeRequest(int sequence) {

		add(_username);
		// Only name, surname and phone are taken from the holder; its e-mail is not sent here,
		// unlike in RegisterRequest.
		add(_userDetails.getName());
		add(_userDetails.getSurname());
		add(_userDetails.getPhoneNumber());
		// The old password goes before the new one; swapping these calls swaps their positions in
		// the message.
		add(_oldPassword);
		add(_newPassword);

		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
