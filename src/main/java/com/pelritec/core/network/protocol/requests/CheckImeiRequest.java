/*
 * Request with id 36 whose payload is the IMEI, written in the parser's string form ahead of the
 * header.
 */
package com.pelritec.core.network.protocol.requests;

public class CheckImeiRequest extends AbstractRequest {

	public static final int REQUEST_ID = 36;
	
	private String _imei;
	
	public CheckImeiRequest(String imei) {
		_imei = imei;
	}
	
	@Override
	public byte[] makeRequest(int sequence) {
		
		add(_imei);
		
		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
