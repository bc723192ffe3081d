/*
 * Decodes five packed status bytes from a car telemetry report into separate boolean flags, tied
 * to a car id and a timestamp. The main constructor splits each byte with bit masks. The Parcel
 * constructor and writeToParcel mirror each other field by field, so the object can be passed
 * between Android components; the class is also marked Serializable. Setters let callers change
 * single flags after decoding, and anyDoorOpen, anyDoorUnlocked and isLocked combine flags into
 * summary answers.
 */
package com.pelritec.core.android.holder;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilevel.androidtools.holder.DateTimeHolder;

import java.io.Serializable;

public class TelemDataStatesHolder implements Serializable, Parcelable {
	/**
	 * Car id and time are final and set only by the two constructors, so a decoded state always
	 * stays attached to the same car and moment, even when flags are changed through the setters.
	 */
	private final int _carId;
	private final DateTimeHolder _time;
	
	/**
	 * Every flag starts false and is filled either from one bit of a status byte or from one byte
	 * of a parcel; no flag is derived from another.
	 */
	private boolean _isFrontRightDoorsOpen;
	private boolean _isFrontLeftDoorsOpen;
	private boolean _isRearRightDoorsOpen;
	private boolean _isRearLeftDoorsOpen;
	private boolean _isFrontRightDoorsUnlocked;
	private boolean _isFrontLeftDoorsUnlocked;
	private boolean _isRearRightDoorsUnlocked;
	private boolean _isRearLeftDoorsUnlocked;
	private boolean _isHoodOpen;
	private boolean _isHoodUnlocked;
	private boolean _isTrunkOpen;
	private boolean _isTrunkUnlocked;
	private boolean _isAlarmOn;
	private boolean _isIgnitionOn;
	private boolean _isEngineStarted;
	private boolean _isEngineBlocked;
	private boolean _isBtnExtraOn;
	private boolean _isProtectionOn;
	private boolean _isBtnExtra2On;
	private boolean _isConnectionAvailable;
	private boolean _isAlarmActivated;
	private boolean _isBatteryDischarged;
	private boolean _isSpeedCameraNear;
	private boolean _isEnableVirtualAlarm;
	private boolean _isVirtualAlarmActive;
	private boolean _isEnableBlinkLights;
	private boolean _isEnableEngineBlocking;
	private boolean _isEnableUnlock;
	private boolean _isEnableUnlockAlert;
	
	public void setAlarmActivated(boolean alarmActivated) {
		_isAlarmActivated = alarmActivated;
	}
	public void setAlarmOn(boolean alarmOn) {
		_isAlarmOn = alarmOn;
	}
	public void setBatteryDischarged(boolean batteryDischarged) {
		_isBatteryDischarged = batteryDischarged;
	}
	public void setBtnExtra2On(boolean btnExtra2On) {
		_isBtnExtra2On = btnExtra2On;
	}
	public void setBtnExtraOn(boolean btnExtraOn) {
		_isBtnExtraOn = btnExtraOn;
	}
	public void setConnectionAvailable(boolean connectionAvailable) {
		_isConnectionAvailable = connectionAvailable;
	}
	public void setEnableBlinkLights(boolean enableBlinkLights) {
		_isEnableBlinkLights = enableBlinkLights;
	}
	public void setEnableEngineBlocking(boolean enableEngineBlocking) {
		_isEnableEngineBlocking = enableEngineBlocking;
	}
	public void setEnableUnlock(boolean enableUnlock) {
		_isEnableUnlock = enableUnlock;
	}
	public void setEnableUnlockAlert(boolean enableUnlockAlert) {
		_isEnableUnlockAlert = enableUnlockAlert;
	}
	public void setEnableVirtualAlarm(boolean enableVirtualAlarm) {
		_isEnableVirtualAlarm = enableVirtualAlarm;
	}
	public void setEngineBlocked(boolean engineBlocked) {
		_isEngineBlocked = engineBlocked;
	}
	public void setEngineStarted(boolean engineStarted) {
		_isEngineStarted = engineStarted;
	}
	public void setFrontLeftDoorsOpen(boolean frontLeftDoorsOpen) {
		_isFrontLeftDoorsOpen = frontLeftDoorsOpen;
	}
	public void setFrontLeftDoorsUnlocked(boolean frontLeftDoorsUnlocked) {
		_isFrontLeftDoorsUnlocked = frontLeftDoorsUnlocked;
	}
	public void setFrontRightDoorsOpen(boolean frontRightDoorsOpen) {
		_isFrontRightDoorsOpen = frontRightDoorsOpen;
	}
	public void setFrontRightDoorsUnlocked(boolean frontRightDoorsUnlocked) {
		_isFrontRightDoorsUnlocked = frontRightDoorsUnlocked;
	}
	public void setHoodOpen(boolean hoodOpen) {
		_isHoodOpen = hoodOpen;
	}
	public void setHoodUnlocked(boolean hoodUnlocked) {
		_isHoodUnlocked = hoodUnlocked;
	}
	public void setIgnitionOn(boolean ignitionOn) {
		_isIgnitionOn = ignitionOn;
	}
	public void setProtectionOn(boolean protectionOn) {
		_isProtectionOn = protectionOn;
	}
	public void setRearLeftDoorsOpen(boolean rearLeftDoorsOpen) {
		_isRearLeftDoorsOpen = rearLeftDoorsOpen;
	}
	public void setRearLeftDoorsUnlocked(boolean rearLeftDoorsUnlocked) {
		_isRearLeftDoorsUnlocked = rearLeftDoorsUnlocked;
	}
	public void setRearRightDoorsOpen(boolean rearRightDoorsOpen) {
		_isRearRightDoorsOpen = rearRightDoorsOpen;
	}
	public void setRearRightDoorsUnlocked(boolean rearRightDoorsUnlocked) {
		_isRearRightDoorsUnlocked = rearRightDoorsUnlocked;
	}
	public void setSpeedCameraNear(boolean speedCameraNear) {
		_isSpeedCameraNear = speedCameraNear;
	}
	public void setTrunkOpen(boolean trunkOpen) {
		_isTrunkOpen = trunkOpen;
	}
	public void setTrunkUnlocked(boolean trunkUnlocked) {
		_isTrunkUnlocked = trunkUnlocked;
	}
	public void setVirtualAlarmActive(boolean virtualAlarmActive) {
		_isVirtualAlarmActive = virtualAlarmActive;
	}
	
	public int getCarId() {
		return _carId;
	}
	public DateTimeHolder getTime() {
		return _time;
	}
	public boolean isFrontRightDoorsOpen() {
		return _isFrontRightDoorsOpen;
	}
	public boolean isFrontLeftDoorsOpen() {
		return _isFrontLeftDoorsOpen;
	}
	public boolean isRearRightDoorsOpen() {
		return _isRearRightDoorsOpen;
	}
	public boolean isRearLeftDoorsOpen() {
		return _isRearLeftDoorsOpen;
	}
	public boolean isFrontRightDoorsUnlocked() {
		return _isFrontRightDoorsUnlocked;
	}
	public boolean isFrontLeftDoorsUnlocked() {
		return _isFrontLeftDoorsUnlocked;
	}
	public boolean isRearRightDoorsUnlocked() {
		return _isRearRightDoorsUnlocked;
	}
	public boolean isRearLeftDoorsUnlocked() {
		return _isRearLeftDoorsUnlocked;
	}
	public boolean isHoodOpen() {
		return _isHoodOpen;
	}
	public boolean isHoodUnlocked() {
		return _isHoodUnlocked;
	}
	public boolean isTrunkOpen() {
		return _isTrunkOpen;
	}
	public boolean isTrunkUnlocked() {
		return _isTrunkUnlocked;
	}
	public boolean isAlarmOn() {
		return _isAlarmOn;
	}
	public boolean isIgnitionOn() {
		return _isIgnitionOn;
	}
	public boolean isEngineStarted() {
		return _isEngineStarted;
	}
	public boolean isEngineBlocked() {
		return _isEngineBlocked;
	}
	public boolean isBtnExtraOn() {
		return _isBtnExtraOn;
	}
	public boolean isBtnExtra2On() {
		return _isBtnExtra2On;
	}
	public boolean isProtectionOn() {
		return _isProtectionOn;
	}
	public boolean isConnectionAvailable() {
		return _isConnectionAvailable;
	}
	public boolean isAlarmActivated() {
		return _isAlarmActivated;
	}
	public boolean isBatteryDischarged() {
		return _isBatteryDischarged;
	}
	public boolean isSpeedCameraNear() {
		return _isSpeedCameraNear;
	}
	public boolean isEnableVirtualAlarm() {
		return _isEnableVirtualAlarm;
	}
	public boolean isVirtualAlarmActive() {
		return _isVirtualAlarmActive;
	}
	public boolean isEnableBlinkLights() {
		return _isEnableBlinkLights;
	}
	public boolean isEnableEngineBlocking() {
		return _isEnableEngineBlocking;
	}
	public boolean isEnableUnlock() {
		return _isEnableUnlock;
	}
	public boolean isEnableUnlockAlert() {
		return _isEnableUnlockAlert;
	}
	
	/**
	 * Each byte parameter is a bit field, and bit n is tested with mask 1 << n. The byte is
	 * widened to a sign-extended int, but the mask keeps only its own bit, so 0x80 still works for
	 * negative bytes. Example: statesDoorsValue (byte) 0x91 becomes -111; -111 & 0x01 = 1 sets
	 * front right open, & 0x10 = 0x10 sets front right unlocked, & 0x80 = 0x80 sets rear left
	 * unlocked, and the other five masks give 0, so those flags are false.
	 */
	public TelemDataStatesHolder(int carId, DateTimeHolder time, 
			byte statesDoorsValue, byte statesEngineValue, byte statesButtons, byte statesAlarmValue, byte statesUnlockValue) {
		_carId = carId;
		_time = time;
		
		_isFrontRightDoorsOpen = getBool(statesDoorsValue & 0x01);
		_isFrontLeftDoorsOpen = getBool(statesDoorsValue & 0x02);
		_isRearRightDoorsOpen = getBool(statesDoorsValue & 0x04);
		_isRearLeftDoorsOpen = getBool(statesDoorsValue & 0x08);
		_isFrontRightDoorsUnlocked = getBool(statesDoorsValue & 0x10);
		_isFrontLeftDoorsUnlocked = getBool(statesDoorsValue & 0x20);
		_isRearRightDoorsUnlocked = getBool(statesDoorsValue & 0x40);
		_isRearLeftDoorsUnlocked = getBool(statesDoorsValue & 0x80);
		
		// The engine byte mixes hood, trunk, alarm, ignition and engine bits, low bit first.
		_isHoodOpen = getBool(statesEngineValue & 0x01);
		_isHoodUnlocked = getBool(statesEngineValue & 0x02);
		_isTrunkOpen = getBool(statesEngineValue & 0x04);
		_isTrunkUnlocked = getBool(statesEngineValue & 0x08);
		_isAlarmOn = getBool(statesEngineValue & 0x10);
		_isIgnitionOn = getBool(statesEngineValue & 0x20);
		_isEngineStarted = getBool(statesEngineValue & 0x40);
		_isEngineBlocked = getBool(statesEngineValue & 0x80);
		
		// Only the three low bits of the buttons byte are read, so higher bits are ignored. Bit 1
		// is protection, placed between the two extra buttons.
		_isBtnExtraOn = getBool(statesButtons & 0x01);
		_isProtectionOn = getBool(statesButtons & 0x02);
		_isBtnExtra2On = getBool(statesButtons & 0x04);
		
		// All eight bits of the alarm byte are used, from connection state at bit 0 to engine
		// blocking enabled at bit 7.
		_isConnectionAvailable = getBool(statesAlarmValue & 0x01);
		_isAlarmActivated = getBool(statesAlarmValue & 0x02);
		_isBatteryDischarged = getBool(statesAlarmValue & 0x04);
		_isSpeedCameraNear = getBool(statesAlarmValue & 0x08);
		_isEnableVirtualAlarm = getBool(statesAlarmValue & 0x10);
		_isVirtualAlarmActive = getBool(statesAlarmValue & 0x20);
		_isEnableBlinkLights = getBool(statesAlarmValue & 0x40);
		_isEnableEngineBlocking = getBool(statesAlarmValue & 0x80);
		
		// Only bits 0 and 1 of the unlock byte are read; other bits have no effect.
		_isEnableUnlock = getBool(statesUnlockValue & 0x01);
		_isEnableUnlockAlert = getBool(statesUnlockValue & 0x02);
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
	 * moved on one side must be changed on the other, or every later flag shifts by one byte. The
	 * time is rebuilt with DateTimeHolder's class loader.
	 */
	protected TelemDataStatesHolder(Parcel in) {
		_carId = in.readInt();
		_time = in.readParcelable(DateTimeHolder.class.getClassLoader());
		_isFrontRightDoorsOpen = in.readByte() != 0;
		_isFrontLeftDoorsOpen = in.readByte() != 0;
		_isRearRightDoorsOpen = in.readByte() != 0;
		_isRearLeftDoorsOpen = in.readByte() != 0;
		_isFrontRightDoorsUnlocked = in.readByte() != 0;
		_isFrontLeftDoorsUnlocked = in.readByte() != 0;
		_isRearRightDoorsUnlocked = in.readByte() != 0;
		_isRearLeftDoorsUnlocked = in.readByte() != 0;
		_isHoodOpen = in.readByte() != 0;
		_isHoodUnlocked = in.readByte() != 0;
		_isTrunkOpen = in.readByte() != 0;
		_isTrunkUnlocked = in.readByte() != 0;
		_isAlarmOn = in.readByte() != 0;
		_isIgnitionOn = in.readByte() != 0;
		_isEngineStarted = in.readByte() != 0;
		_isEngineBlocked = in.readByte() != 0;
		// Here the extra-2 button comes before protection, unlike their bit order in the buttons
		// byte; this order matches writeToParcel and must stay in step with it.
		_isBtnExtraOn = in.readByte() != 0;
		_isBtnExtra2On = in.readByte() != 0;
		_isProtectionOn = in.readByte() != 0;
		_isConnectionAvailable = in.readByte() != 0;
		_isAlarmActivated = in.readByte() != 0;
		_isBatteryDischarged = in.readByte() != 0;
		_isSpeedCameraNear = in.readByte() != 0;
		_isEnableVirtualAlarm = in.readByte() != 0;
		_isVirtualAlarmActive = in.readByte() != 0;
		_isEnableBlinkLights = in.readByte() != 0;
		_isEnableEngineBlocking = in.readByte() != 0;
		_isEnableUnlock = in.readByte() != 0;
		_isEnableUnlockAlert = in.readByte() != 0;
	}
	
	/**
	 * Hood and trunk count as doors here, so an open trunk alone makes this true.
	 */
	public boolean anyDoorOpen() {
		return _isFrontLeftDoorsOpen || _isFrontRightDoorsOpen || _isRearLeftDoorsOpen || _isRearRightDoorsOpen || _isHoodOpen || _isTrunkOpen;
	}
	/**
	 * Like anyDoorOpen, this includes the hood and trunk lock flags along with the four doors.
	 */
	public boolean anyDoorUnlocked() {
		return _isFrontLeftDoorsUnlocked || _isFrontRightDoorsUnlocked || _isRearLeftDoorsUnlocked || _isRearRightDoorsUnlocked || _isHoodUnlocked || _isTrunkUnlocked;
	}
	/**
	 * True only when all six openings are closed and locked, the engine is not started and
	 * ignition is off. Alarm, protection and engine-blocking flags play no part, so a car with the
	 * alarm off can still count as locked.
	 */
	public boolean isLocked() {
		return !anyDoorOpen() && !anyDoorUnlocked() && !isEngineStarted() && !isIgnitionOn();
	}
	/**
	 * Returning 0 tells Android the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the car id as an int, then the time as a nested Parcelable with the same flags, then
	 * one byte per boolean, 1 for true and 0 for false, in the order the Parcel constructor reads
	 * them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_carId);
		dest.writeParcelable(_time, flags);
		dest.writeByte((byte) (_isFrontRightDoorsOpen ? 1 : 0));
		dest.writeByte((byte) (_isFrontLeftDoorsOpen ? 1 : 0));
		dest.writeByte((byte) (_isRearRightDoorsOpen ? 1 : 0));
		dest.writeByte((byte) (_isRearLeftDoorsOpen ? 1 : 0));
		dest.writeByte((byte) (_isFrontRightDoorsUnlocked ? 1 : 0));
		dest.writeByte((byte) (_isFrontLeftDoorsUnlocked ? 1 : 0));
		dest.writeByte((byte) (_isRearRightDoorsUnlocked ? 1 : 0));
		dest.writeByte((byte) (_isRearLeftDoorsUnlocked ? 1 : 0));
		dest.writeByte((byte) (_isHoodOpen ? 1 : 0));
		dest.writeByte((byte) (_isHoodUnlocked ? 1 : 0));
		dest.writeByte((byte) (_isTrunkOpen ? 1 : 0));
		dest.writeByte((byte) (_isTrunkUnlocked ? 1 : 0));
		dest.writeByte((byte) (_isAlarmOn ? 1 : 0));
		dest.writeByte((byte) (_isIgnitionOn ? 1 : 0));
		dest.writeByte((byte) (_isEngineStarted ? 1 : 0));
		dest.writeByte((byte) (_isEngineBlocked ? 1 : 0));
		dest.writeByte((byte) (_isBtnExtraOn ? 1 : 0));
		dest.writeByte((byte) (_isBtnExtra2On ? 1 : 0));
		dest.writeByte((byte) (_isProtectionOn ? 1 : 0));
		dest.writeByte((byte) (_isConnectionAvailable ? 1 : 0));
		dest.writeByte((byte) (_isAlarmActivated ? 1 : 0));
		dest.writeByte((byte) (_isBatteryDischarged ? 1 : 0));
		dest.writeByte((byte) (_isSpeedCameraNear ? 1 : 0));
		dest.writeByte((byte) (_isEnableVirtualAlarm ? 1 : 0));
		dest.writeByte((byte) (_isVirtualAlarmActive ? 1 : 0));
		dest.writeByte((byte) (_isEnableBlinkLights ? 1 : 0));
		dest.writeByte((byte) (_isEnableEngineBlocking ? 1 : 0));
		dest.writeByte((byte) (_isEnableUnlock ? 1 : 0));
		dest.writeByte((byte) (_isEnableUnlockAlert ? 1 : 0));
	}
	/**
	 * Android looks up this static field by name to rebuild instances from a parcel;
	 * createFromParcel just delegates to the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<TelemDataStatesHolder> CREATOR = new Parcelable.Creator<TelemDataStatesHolder>() {
		@Override
		public TelemDataStatesHolder createFromParcel(Parcel in) {
			return new TelemDataStatesHolder(in);
		}
		@Override
		public TelemDataStatesHolder[] newArray(int size) {
			return new TelemDataStatesHolder[size];
		}
	};
	
	/**
	 * Turns a masked bit test into a boolean: any nonzero result, such as 0x80, is true, and only
	 * 0 is false.
	 */
	private boolean getBool(int value) {
		return value != 0;
	}
}
