/*
 * Shows an AlertDialog around an inflated TimePicker, titled with the picked time as HH:MM. The
 * dialog listens to its own picker to refresh the title on each change, and passes the time to the
 * supplied listener only when OK is pressed.
 */
package elrilin.datetimerangepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

public class TimePickerDialog
	extends AlertDialog
	implements TimePicker.OnTimeChangedListener {
	
	private class BtnClick implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel shares this handler but falls through silently, and with a null listener OK
			// just closes the dialog.
			if (which == DialogInterface.BUTTON_POSITIVE &&
				_listener != null) {
				_listener.onTimeSet(_timePicker,
						_timePicker.getCurrentHour(),
						_timePicker.getCurrentMinute());
			}
		}
	}
	
	private TimePicker _timePicker;
	private android.app.TimePickerDialog.OnTimeSetListener _listener;
	
	public TimePickerDialog(
			Context context,
			android.app.TimePickerDialog.OnTimeSetListener listener,
			int hour,
			int minute,
			boolean is24HourView) {
		super(context, R.style.TimePickerDialog);
		
		_listener = listener;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.time_picker, null);
		_timePicker = view.findViewById(R.id.timePicker);
		_timePicker.setCurrentHour(hour);
		_timePicker.setCurrentMinute(minute);
		_timePicker.setIs24HourView(is24HourView);
		_timePicker.setOnTimeChangedListener(this);
		BtnClick onClick = new BtnClick();
		
		// The initial title is set here because the picker was seeded before this dialog was
		// attached as its change listener.
		updateTitle(hour, minute);
		this.setView(view);
		this.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(android.R.string.cancel), onClick);
		this.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(android.R.string.ok), onClick);
	}
	
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		updateTitle(hourOfDay, minute);
	}
	
	private void updateTitle(int hour, int minute) {
		// Locale.ENGLISH keeps ASCII digits on any device, so hour 7, minute 5 gives "07:05".
		this.setTitle(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
	}
}
