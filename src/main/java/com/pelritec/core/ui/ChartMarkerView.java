package com.pelritec.core.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.helper.MeasureSystemHelper;

/**
 * Chart marker showing the highlighted value with its unit: the speed for an entry of the left
 * axis, the fuel for one of the right axis, as the trip chart puts them.
 */
public class ChartMarkerView extends MarkerView {
	private final TextView _textValue;

	public ChartMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);

		_textValue = findViewById(R.id.textValue);
	}

	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		Context context = getContext();
		MeasureSystemHelper helper = new MeasureSystemHelper(context, CarDataController.getInstance().getPreferences());
		// Values are shown as stored, like the speed and fuel in the map's info windows.
		_textValue.setText(highlight.getAxis() == YAxis.AxisDependency.LEFT ?
				context.getString(R.string.template_speed, (int) e.getY(), helper.getSpeedUnit()) :
				context.getString(R.string.template_fuel, e.getY(), helper.getVolumeUnit()));
		// Measures the marker with its new text.
		super.refreshContent(e, highlight);
	}
}
