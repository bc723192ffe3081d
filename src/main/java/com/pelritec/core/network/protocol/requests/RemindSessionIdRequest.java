/*
 * Request with id 43 carrying a fixed short value followed by the session id.
 */
package com.pelritec.core.network.protocol.requests;

public class RemindSessionIdRequest extends AbstractRequest {

	public static final int REQUEST_ID = 43;

	private String _sessionId;

	public RemindSessionIdRequest(String sessionId) {
		_sessionId = sessionId;
	}

	@Override
	public byte[] makeRequest(int sequence) {
		// The constant 70 is written as a short before the session id on every call.
		add((short) 70);
		add(_sessionId);
		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}

}
