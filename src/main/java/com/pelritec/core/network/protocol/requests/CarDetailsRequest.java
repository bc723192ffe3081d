/*
 * Request with id 38 carrying the held car's id as its only field; getCarId reads the same id from
 * the holder.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class CarDetailsRequest
	extends AbstractRequest
	implements CarDataRequest
{

	public static final int REQUEST_ID = 38;

	private CarDataHolder _car;

	public CarDetailsRequest(CarDataHolder car) {
		_car = car;
	}

	public CarDataHolder getCar() {
		return _car;
	}

	@Override
	public byte[] makeRequest(int sequence) {

		// A null car holder fails here with a NullPointerException before anything is built.
		add(_car.getId());

		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}

	@Override
	public int getCarId()
	{
		return _car.getId();
	}
}
