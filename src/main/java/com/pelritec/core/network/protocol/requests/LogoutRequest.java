/*
 * Request with id 2 carrying the session id string.
 */
package com.pelritec.core.network.protocol.requests;

public class LogoutRequest extends AbstractRequest {

	public static final int REQUEST_ID = 2;
	
	private String _sessionId;

	public LogoutRequest(String sessionId) {
		_sessionId = sessionId;
	}
	
	@Override
	public byte[] makeRequest(int sequence) {
		
		// A null session id is sent as an empty string rather than handed to the parser.
		add(_sessionId == null ? "" : _sessionId);
		
		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
