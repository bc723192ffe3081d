/*
 * Request with id 39 sending the car's id and IMEI from the CarDataHolder, then the new details
 * from the CarDetailsHolder; getCarId reads the id from the first holder.
 */
package com.pelritec.core.network.protocol.requests;

import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.android.holder.car.CarDetailsHolder;
import com.pelritec.core.network.protocol.requests.interfaces.CarDataRequest;

public class UpdateCarDetailsRequest
	extends AbstractRequest
	implements CarDataRequest
{

	public static final int REQUEST_ID = 39;

	private CarDataHolder _car;
	private CarDetailsHolder _carDetails;

	public UpdateCarDetailsRequest(CarDataHolder car, CarDetailsHolder carDetails) {
		_car = car;
		_carDetails = carDetails;
	}

	public CarDataHolder getCar() {
		return _car;
	}

	public CarDetailsHolder getCarDetails() {
		return _carDetails;
	}

	@Override
	public byte[] makeRequest(int sequence) {

		add(_car.getId());
		// The IMEI comes from the car's additional data, which must be non-null along with both
		// holders.
		add(_car.getCarAdditionalData().getImei());
		add(_carDetails.getName());
		add(_carDetails.getModel());
		add(_carDetails.getLicensePlate());
		// Engine is narrowed to a byte and year to a short, the same encoding the registration
		// request uses.
		add((byte) _carDetails.getEngine());
		add((short) _carDetails.getYear());
		add(_carDetails.getColor());

		return super.makeRequest(sequence);
	}

	@Override
	public int getId()
	{
		return REQUEST_ID;
	}

	@Override
	public int getCarId()
	{
		return _car.getId();
	}
}
