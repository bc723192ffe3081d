/*
 * The range is held in two Calendars in the time zone given by the caller. onCreate fills them
 * from the saved state or the intent, and a tap on a row lets pickDateTime change that row's
 * Calendar in place. updateTexts then shows both values again. onSaveInstanceState and the Done
 * button read the same two Calendars, so the values survive a recreation and come back to the
 * caller unchanged.
 */
package elrilin.datetimerangepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Screen to pick a start and an end date and time. Tapping a row opens the date picker and then
 * the time picker for it. Done returns RESULT_OK with the long extras startTimeInMillis and
 * endTimeInMillis; back returns RESULT_CANCELED.
 */
public class DateTimeRangePickerActivity extends AppCompatActivity {
	
	/**
	 * The same keys name the intent extras, the saved state entries and the result extras, so
	 * onCreate reads a saved Bundle and the intent extras the same way.
	 */
	private static final String EXTRA_START_TIME = "startTimeInMillis";
	private static final String EXTRA_END_TIME = "endTimeInMillis";
	private static final String EXTRA_TIME_ZONE = "timeZone";
	
	/**
	 * Opens the picker, as Companion.newIntent(activity, timeZone, startMillis, endMillis).
	 */
	public static class Companion {
		public static Intent newIntent(Activity activity, TimeZone timeZone, long startTimeInMillis, long endTimeInMillis) {
			Intent intent = new Intent(activity, DateTimeRangePickerActivity.class);
			// The zone travels as its ID string; TimeZone.getTimeZone turns an ID it does not know
			// into GMT.
			intent.putExtra(EXTRA_TIME_ZONE, timeZone.getID());
			intent.putExtra(EXTRA_START_TIME, startTimeInMillis);
			intent.putExtra(EXTRA_END_TIME, endTimeInMillis);
			return intent;
		}
	}
	
	private Calendar _start;
	private Calendar _end;
	private TextView _textStart;
	private TextView _textEnd;
	private DateFormat _dateFormat;
	private DateFormat _timeFormat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_time_range_picker);
		setTitle(R.string.date_time_range_picker_title);
		
		// After a recreation the picked values come from the saved state, else from the intent.
		Bundle values = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		// The zone is always read from the intent, because onSaveInstanceState does not store it
		// and the activity keeps its intent across a recreation.
		TimeZone timeZone = TimeZone.getTimeZone(getIntent().getStringExtra(EXTRA_TIME_ZONE));
		_start = Calendar.getInstance(timeZone);
		// getLong gives 0, the epoch, when the key is missing.
		_start.setTimeInMillis(values.getLong(EXTRA_START_TIME));
		_end = Calendar.getInstance(timeZone);
		_end.setTimeInMillis(values.getLong(EXTRA_END_TIME));
		
		// Date and time formats follow the device locale and its 12/24-hour setting; both are
		// moved to the picked zone so the text matches the Calendar fields.
		_dateFormat = android.text.format.DateFormat.getDateFormat(this);
		_dateFormat.setTimeZone(timeZone);
		_timeFormat = android.text.format.DateFormat.getTimeFormat(this);
		_timeFormat.setTimeZone(timeZone);
		
		_textStart = findViewById(R.id.textRangeStart);
		_textEnd = findViewById(R.id.textRangeEnd);
		// The listener passes _start itself, so the picked value is written straight into the
		// field that Done and onSaveInstanceState read.
		_textStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(_start);
			}
		});
		_textEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(_end);
			}
		});
		findViewById(R.id.btnRangeDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Milliseconds carry no zone, so the caller gets the same instants whatever zone
				// was shown.
				data.putExtra(EXTRA_START_TIME, _start.getTimeInMillis());
				data.putExtra(EXTRA_END_TIME, _end.getTimeInMillis());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		updateTexts();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(EXTRA_START_TIME, _start.getTimeInMillis());
		outState.putLong(EXTRA_END_TIME, _end.getTimeInMillis());
	}
	
	/**
	 * Date first, then time; the calendar changes only when the time is confirmed, so cancelling
	 * either dialog keeps the old value.
	 */
	private void pickDateTime(final Calendar calendar) {
		// The dialog starts from the Calendar's current fields; its month is zero-based, like
		// Calendar.MONTH.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
				// The time dialog opens only after a date is set, and year, month and day are kept
				// final for its listener.
				new TimePickerDialog(DateTimeRangePickerActivity.this, new android.app.TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Seconds and milliseconds are cleared, so a value of 09:15:42.123 picked
						// as 14:30 becomes 14:30:00.000.
						calendar.set(year, month, dayOfMonth, hourOfDay, minute, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						updateTexts();
					}
				},
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),
						android.text.format.DateFormat.is24HourFormat(DateTimeRangePickerActivity.this)).show();
			}
		},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	private void updateTexts() {
		_textStart.setText(format(_start));
		_textEnd.setText(format(_end));
	}
	
	private String format(Calendar calendar) {
		// Date and time are formatted apart and joined with a space, for example a date and a time
		// of 14:30 give "date 14:30" in the device's formats.
		return _dateFormat.format(calendar.getTime()) + " " + _timeFormat.format(calendar.getTime());
	}
}
