/*
 * Car list request sent under command code 46; the query and car count are encoded exactly as in
 * the plain car list request.
 */
package com.pelritec.core.network.protocol.requests.carlist;

//0x2E - 46 - список машин (автодополнение модели)
public class CarListAutocompleteRequest extends BaseCarListRequest
{

    public static final int REQUEST_ID = 46;

    public CarListAutocompleteRequest(String query,int carsCount) {
        super(query,carsCount);
    }

    @Override
    public int getId() {
        return REQUEST_ID;
    }
}
