/*
 * Lite adapter for trips grouped by day that adds nothing; it forwards activity, day lists and
 * address resolver unchanged to the core constructor.
 */
package com.pelritec.core.carinphone.lite.android.adapter;

import com.pelritec.core.android.activity.ControllerActivity;
import com.pelritec.core.android.holder.DayTripsHolder;
import com.pelritec.core.tools.AddressResolver;

import java.util.List;

public class TripsListAdapter extends com.pelritec.core.android.adapter.TripsListAdapter {

	public TripsListAdapter(ControllerActivity activity, List<DayTripsHolder> data, AddressResolver addressResolver) {
		super(activity, data, addressResolver);
	}
}
