/*
 * Lite trip list adapter that adds nothing; it forwards activity, trips and address resolver
 * unchanged to the core constructor.
 */
package com.pelritec.core.carinphone.lite.android.adapter;

import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.android.holder.TripHolder;
import com.pelritec.core.tools.AddressResolver;

import java.util.List;

public class TripListAdapter extends com.pelritec.core.android.adapter.TripListAdapter {

	public TripListAdapter(ControllerActivity context, List<TripHolder> data, AddressResolver addressResolver) {
		super(context, data, addressResolver);
	}

}
