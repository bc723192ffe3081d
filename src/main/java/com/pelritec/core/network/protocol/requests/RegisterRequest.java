/*
 * Request with id 37 carrying client and dealer ids, the IMEI, car details and user details as one
 * flat run of fields.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.android.holder.TvsIdHolder;
import com.pelritec.core.android.holder.UserDetailsHolder;
import com.pelritec.core.android.holder.car.CarDetailsHolder;

public class RegisterRequest extends AbstractRequest {

	public static final int REQUEST_ID = 37;
	
	private TvsIdHolder _tvsIds;
	private String _imei;
	private CarDetailsHolder _car;
	private UserDetailsHolder _user;

	public RegisterRequest(TvsIdHolder tvsIds, String imei, CarDetailsHolder car, UserDetailsHolder user) {
		_tvsIds = tvsIds;
		_imei = imei;
		_car = car;
		_user = user;
	}
	
	@Override
	public byte[] makeRequest(int sequence) {
		
		// Field order here is the message layout, and all four constructor arguments must be
		// non-null.
		add(_tvsIds.getClientId());
		add(_tvsIds.getDealerId());
		add(_imei);
		add(_car.getName());
		add(_car.getModel());
		add(_car.getLicensePlate());
		// Engine is cut to one byte and year to a short; a year such as 2015 fits, but values
		// outside the short range wrap.
		add((byte) _car.getEngine());
		add((short) _car.getYear());
		add(_car.getColor());
		add(_user.getName());
		add(_user.getSurname());
		add(_user.getPhoneNumber());
		add(_user.getEmail());
		
		return super.makeRequest(sequence);
	}

	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
