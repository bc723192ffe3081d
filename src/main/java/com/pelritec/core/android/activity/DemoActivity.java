/*
 * Plays a scripted demonstration for car 1 on a background thread. The thread changes one
 * telemetry object step by step: unlock, trunk open and close, lock, alarm trigger, alarm off,
 * door closed. After each step it sends the state to the socket listeners under the real-time
 * request id. Alarm events also raise notifications, and toasts are posted to the UI thread.
 * doDemonstration starts at most one thread; stop interrupts without waiting, while onStop
 * interrupts and then joins.
 */
package com.pelritec.core.android.activity;

import android.content.Context;
import android.widget.Toast;

import com.pelritec.core.R;
import com.pelritec.core.android.controller.CarDataController;
import com.pelritec.core.android.controller.NotificationController;
import com.pelritec.core.android.holder.EventHolder;
import com.pelritec.core.android.holder.RealTimeDataHolder;
import com.pelritec.core.android.holder.TelemDataStatesHolder;
import com.pelritec.core.android.holder.car.CarDataHolder;
import com.pelritec.core.constants.Constants;
import com.pelritec.core.network.TCPClient;
import com.prilevel.androidtools.holder.DateTimeHolder;

public class DemoActivity extends ControllerActivity {
	/**
	 * Volatile so that the null written by the worker or by stop() is seen by doDemonstration on
	 * another thread.
	 */
	private volatile Thread _demoThread = null;
	private Context _context;
	private TCPClient.SocketClientInterfaces _interfaces;

	public DemoActivity(Context context, TCPClient.SocketClientInterfaces interfaces) {
		_context = context;
		_interfaces = interfaces;
	}

	/**
	 * Interrupting wakes the worker from Thread.sleep into its catch block, so join returns soon;
	 * if this thread is interrupted while joining, _demoThread stays set.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (_demoThread != null && _demoThread.isAlive()) {
			try {
				_demoThread.interrupt();
				_demoThread.join();
				_demoThread = null;
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * Delivers the snapshot to listeners registered for REAL_TIME_REQUEST_ID, the same path a
	 * server answer takes.
	 */
	private void showResults(RealTimeDataHolder realTimeData) {
		_interfaces.notifyOnAnswered(Constants.REAL_TIME_REQUEST_ID, realTimeData);
	}

	public void doDemonstration() {
		// Returns while a demo thread is still referenced; the reference is cleared only when the
		// script ends normally, or by stop or onStop.
		if (_demoThread != null) return;

		// The texts are resolved on the calling thread before the worker starts.
		final String demoCarUnlocked = _context.getResources().getString(R.string.demo_car_unlocked);
		final String demoTakeBag = _context.getResources().getString(R.string.demo_take_bag);
		final String demoLockCar = _context.getResources().getString(R.string.demo_lock_car);
		final String demoBurglar = _context.getResources().getString(R.string.demo_burglar);
		final String demoAlarmDeactivated = _context.getResources().getString(R.string.demo_alarm_deactivated);
		final String demoDoorClosed = _context.getResources().getString(R.string.demo_door_closed);

		_demoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CarDataHolder car = CarDataController.getInstance().getCar(1);
					// One telemetry object is changed throughout and wrapped in a new
					// RealTimeDataHolder after each change. The sleeps add up to 35,500 ms for a
					// full run.
					TelemDataStatesHolder telemData = new TelemDataStatesHolder(1, new DateTimeHolder(), (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0);
					//unlock car
					Thread.sleep(3000);
					telemData.setFrontLeftDoorsUnlocked(true);
					telemData.setFrontRightDoorsUnlocked(true);
					telemData.setRearLeftDoorsUnlocked(true);
					telemData.setRearRightDoorsUnlocked(true);
					telemData.setTrunkUnlocked(true);
					telemData.setProtectionOn(false);
					telemData.setAlarmOn(false);
					telemData.setBtnExtraOn(true);
					telemData.setBtnExtra2On(false);
					RealTimeDataHolder rt = new RealTimeDataHolder(1, null, null, telemData, null, null, null);
					showResults(rt);
					showMessage(demoCarUnlocked);
					Thread.sleep(1000);
					Thread.sleep(4000);
					//open trunk
					showMessage(demoTakeBag);
					Thread.sleep(500);
					telemData.setTrunkOpen(true);
					rt = new RealTimeDataHolder(1, null, null, telemData, null, null, null);
					showResults(rt);
					Thread.sleep(3000);
					//close trunk
					telemData.setTrunkOpen(false);
					rt = new RealTimeDataHolder(1, null, null, telemData, null, null, null);
					showResults(rt);
					Thread.sleep(6000);
					//lock car
					showMessage(demoLockCar);
					Thread.sleep(500);
					telemData.setFrontLeftDoorsUnlocked(false);
					telemData.setFrontRightDoorsUnlocked(false);
					telemData.setRearLeftDoorsUnlocked(false);
					telemData.setRearRightDoorsUnlocked(false);
					telemData.setTrunkUnlocked(false);
					telemData.setProtectionOn(true);
					telemData.setAlarmOn(true);
					rt = new RealTimeDataHolder(1, null, null, telemData, null, null, null);
					showResults(rt);
					Thread.sleep(8000);
					//open a door, the alarm is triggered
					showMessage(demoBurglar);
					// The alarm is reported twice: as a notification through simulateEvent and as
					// the event inside the snapshot.
					telemData.setAlarmActivated(true);
					telemData.setFrontLeftDoorsOpen(true);
					simulateEvent(_context, car, new EventHolder(1, new DateTimeHolder(), Constants.EVENT_ALARM_ACTIVATED));
					rt = new RealTimeDataHolder(1, null, null, telemData, null, new EventHolder(1, new DateTimeHolder(), Constants.EVENT_ALARM_ACTIVATED), null);
					showResults(rt);
					Thread.sleep(5000);
					//deactivate alarm
					showMessage(demoAlarmDeactivated);
					Thread.sleep(500);
					simulateEvent(_context, car, new EventHolder(1, new DateTimeHolder(), Constants.EVENT_ALARM_DEACTIVATED));
					rt = new RealTimeDataHolder(1, null, null, telemData, null, new EventHolder(1, new DateTimeHolder(), Constants.EVENT_ALARM_DEACTIVATED), null);
					showResults(rt);
					Thread.sleep(2000);
					//close door
					showMessage(demoDoorClosed);
					Thread.sleep(2000);
					telemData.setAlarmActivated(false);
					telemData.setFrontLeftDoorsOpen(false);
					rt = new RealTimeDataHolder(1, null, null, telemData, null, null, null);
					showResults(rt);
					// Reached only when the script completes; an interrupted run leaves through
					// the catch block without clearing the field.
					_demoThread = null;
				} catch (InterruptedException ignored) {
				}
			}

			private void simulateEvent(Context context, CarDataHolder car, EventHolder event) {
				NotificationController.getInstance().notify(context, car, event);
			}

			// Toasts must be shown on the UI thread, so the message is posted there from the
			// worker.
			private void showMessage(final String message) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Toast.makeText(_context, message, Toast.LENGTH_LONG).show();
					}
				};
				runOnUiThread(runnable);
			}
		});
		_demoThread.start();
	}

	public void stop() {
		// Reads the field once into a local, so the null check and the interrupt act on the same
		// thread even if the worker clears the field at that moment; the call does not wait for
		// the thread to finish.
		Thread thread = _demoThread;
		if (thread != null) {
			thread.interrupt();
			_demoThread = null;
		}
	}
}
