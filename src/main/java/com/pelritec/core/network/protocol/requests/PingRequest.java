/*
 * Request with id 12 and no payload, so the message is only the header.
 */
package com.pelritec.core.network.protocol.requests;

public class PingRequest extends AbstractRequest {

	public static final int REQUEST_ID = 12;
	
	@Override
	public byte[] makeRequest(int sequence) {
		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
