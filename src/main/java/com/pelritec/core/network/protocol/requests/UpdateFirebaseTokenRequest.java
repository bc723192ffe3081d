/*
 * Request with id 30 whose payload is the token string, also exposed through getToken.
 */
package com.pelritec.core.network.protocol.requests;

public class UpdateFirebaseTokenRequest extends AbstractRequest {

	public static final int REQUEST_ID = 30;

	private String _token;

	public UpdateFirebaseTokenRequest(String token) {
		_token = token;
	}

	public String getToken() {
		return _token;
	}

	@Override
	public byte[] makeRequest(int sequence) {

		// A null token is passed to the parser as is, with no empty-string substitution as in
		// LogoutRequest.
		add(_token);

		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
