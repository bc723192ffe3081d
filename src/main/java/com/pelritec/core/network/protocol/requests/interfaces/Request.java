package com.pelritec.core.network.protocol.requests.interfaces;

/**
 * Every command gives its code and builds its bytes for a sequence number.
 */
public interface Request {

	/** Получить код команды */
	public int getId();
	
	/** Получить массив байт - запрос */
	public byte[] makeRequest(int sequence);
}
