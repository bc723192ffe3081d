/*
 * Builds a request message: subclasses append payload fields to one growing buffer, then
 * makeRequest prepends a header with getId(), the sequence and the total length, and returns the
 * backing array.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.network.BytesParsing;
import com.pelritec.core.network.protocol.requests.interfaces.Request;

import java.nio.ByteBuffer;

public abstract class AbstractRequest implements Request {

	private final static int HEADER_SIZE = 7;
	private ByteBuffer _request = ByteBuffer.allocate(0);
	private BytesParsing _parser = new BytesParsing();

	@Override
	public byte[] makeRequest(int sequence) {
		addHeader(sequence);
		return getRequest();
	}
	
	void add(byte data) {
		add(_parser.toIntBytes(data));
	}
	
	void add(short data) {
		add(_parser.toInt16Bytes(data));
	}
	
	protected void add(int data) {
		add(_parser.toInt32Bytes(data));
	}
	
	protected void add(String data) {
		add(_parser.toStringBytes(data));
	}
	
	/**
	 * Reallocates to the exact combined size; old.array() is the whole old content because every
	 * buffer is filled to its capacity.
	 */
	private void add(byte[] data) {
		final ByteBuffer old = _request;
		_request = ByteBuffer.allocate(old.limit() + data.length);
		_request.put(old.array());
		_request.put(data);
	}
	
	private void addHeader(int sequence) {
		final ByteBuffer old = _request;
		_request = ByteBuffer.allocate(old.limit() + HEADER_SIZE);
		
		_request.put(_parser.toIntBytes(getId()));
		_request.put(_parser.toInt16Bytes(sequence));
		// limit() is header plus payload here, so a 4-byte payload gives 11.
		_request.put(_parser.toUint32Bytes(_request.limit()));
		_request.put(old.array());
	}
	
	private byte[] getRequest() {
		return _request.array();
	}
}
