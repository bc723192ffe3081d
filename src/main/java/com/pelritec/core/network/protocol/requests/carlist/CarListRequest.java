/*
 * Plain car list request with command code 45; its body, query then car count, comes from the
 * shared base.
 */
package com.pelritec.core.network.protocol.requests.carlist;

//0x2D - 45 - список машин
public class CarListRequest extends BaseCarListRequest {

    public static final int REQUEST_ID = 45;
    
    public CarListRequest(String query,int carsCount) {
        super(query,carsCount);
    }
    
	@Override
	public int getId() {
		return REQUEST_ID;
	}
}
