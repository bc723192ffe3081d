/*
 * Shared body of the car list requests: makeRequest passes the query and then the car count to add
 * before the base class builds the bytes for the given sequence number.
 */
package com.pelritec.core.network.protocol.requests.carlist;

import com.pelritec.core.network.protocol.requests.AbstractRequest;

//0x2D - 45 - список машин
//0x2E - 46 - список машин (автодополнение модели)
abstract class BaseCarListRequest extends AbstractRequest {
	
	String _query;
	int _carsCount;
	
	public BaseCarListRequest(String query,int carsCount) {
		_query=query;
		_carsCount=carsCount;
	}
	public byte[] makeRequest(int sequence) {

		add(_query);
		add(_carsCount);
		return super.makeRequest(sequence);
	}
}
