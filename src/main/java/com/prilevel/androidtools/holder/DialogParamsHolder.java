/*
 * Gathers the settings and callbacks for one dialog in a mutable holder whose setters return this,
 * so callers fill it in one chain and a dialog reads it back through the getters. Listener,
 * callback and View fields are transient: they are lost when the holder is serialized, so after
 * restore those getters return null until set again. The other Object fields are written as they
 * are, so whatever is stored in them must be Serializable at runtime or writing the holder fails.
 */
package com.prilevel.androidtools.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.prilevel.androidtools.interfaces.DIALOG_MODE;

import java.io.Serializable;

public class DialogParamsHolder implements Serializable {
    private String _title;
    private CharSequence _message;
    private boolean _status;
    private int _drawableResId;
    private DIALOG_MODE _mode;
    /**
     * Transient like every listener, callback and the View field, so none of them survive
     * serialization.
     */
    private transient DialogInterface.OnClickListener _onClickListener;
    private int _positiveResId;
    private int _neutralResId;
    private int _negativeResId;
    private transient View _view;
    private int _errorCode;
    private int _arrayResId;
    /**
     * Defaults to -1, unlike the other int fields which start at 0; -1 is never a valid list
     * index.
     */
    private int _checkedItem = -1;
    /**
     * Not transient, so every element must be Serializable for the holder to be written.
     */
    private Object[] _items;
    private transient DialogInterface.OnClickListener _itemOnClickListener;
    private transient AdapterView.OnItemClickListener _onItemClickListener;
    private transient OnTimeSet _onTimeSet;
    private transient OnDateTimeSet _onDateTimeSet;

    /**
     * Not transient: any value stored here or in _tag must be Serializable, or writing the holder
     * throws NotSerializableException.
     */
    private Object _initValue;
    private Object _tag;

    private transient OnDialogResult _onDialogResult;

    /**
     * The mode is passed back with each result or cancel, so one receiver can tell dialogs apart;
     * the result arrives as an untyped Object.
     */
    public interface OnDialogResult {
        void showResult(DIALOG_MODE mode, Object result);
        void cancel(DIALOG_MODE mode);
    }

    public interface OnDateTimeSet {
        void set(long date);
        void cancel();
    }

    public interface OnTimeSet {
        void onTimeSet();
    }

    /**
     * Setters store the value as given, with no null or range checks, and return this for
     * chaining.
     */
    public DialogParamsHolder setArrayResId(int arrayResId) {
        _arrayResId = arrayResId;
        return this;
    }

    public DialogParamsHolder setCheckedItem(int checkedItem) {
        _checkedItem = checkedItem;
        return this;
    }

    public DialogParamsHolder setDrawableResId(int drawableResId) {
        _drawableResId = drawableResId;
        return this;
    }

    public DialogParamsHolder setErrorCode(int errorCode) {
        _errorCode = errorCode;
        return this;
    }

    public DialogParamsHolder setInitValue(Object initValue) {
        _initValue = initValue;
        return this;
    }

    public DialogParamsHolder setItemOnClickListener(DialogInterface.OnClickListener itemOnClickListener) {
        _itemOnClickListener = itemOnClickListener;
        return this;
    }

    /**
     * Stores the caller's array reference, so later changes to that array appear here.
     */
    public DialogParamsHolder setItems(Object[] items) {
        _items = items;
        return this;
    }

    public DialogParamsHolder setMessage(CharSequence message) {
        _message = message;
        return this;
    }

    public DialogParamsHolder setMode(DIALOG_MODE mode) {
        _mode = mode;
        return this;
    }

    public DialogParamsHolder setNegativeResId(int negativeResId) {
        _negativeResId = negativeResId;
        return this;
    }

    public DialogParamsHolder setNeutralResId(int neutralResId) {
        _neutralResId = neutralResId;
        return this;
    }

    public DialogParamsHolder setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        _onClickListener = onClickListener;
        return this;
    }

    public DialogParamsHolder setOnDateTimeSet(OnDateTimeSet onDateTimeSet) {
        _onDateTimeSet = onDateTimeSet;
        return this;
    }

    public DialogParamsHolder setOnDialogResult(OnDialogResult onDialogResult) {
        _onDialogResult = onDialogResult;
        return this;
    }

    public DialogParamsHolder setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        _onItemClickListener = onItemClickListener;
        return this;
    }

    public DialogParamsHolder setOnTimeSet(OnTimeSet onTimeSet) {
        _onTimeSet = onTimeSet;
        return this;
    }

    public DialogParamsHolder setPositiveResId(int positiveResId) {
        _positiveResId = positiveResId;
        return this;
    }

    public DialogParamsHolder setStatus(boolean status) {
        _status = status;
        return this;
    }

    public DialogParamsHolder setTag(Object tag) {
        _tag = tag;
        return this;
    }

    public DialogParamsHolder setTitle(String title) {
        _title = title;
        return this;
    }

    public DialogParamsHolder setView(View view) {
        _view = view;
        return this;
    }

    /**
     * Getters return the stored references directly: null or 0 when never set, and null for
     * transient fields after deserialization.
     */
    public DIALOG_MODE getMode() {
        return _mode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getTitle() {
        return _title;
    }

    public CharSequence getMessage() {
        return _message;
    }

    public boolean isStatus() {
        return _status;
    }

    public int getDrawableResId() {
        return _drawableResId;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return _onClickListener;
    }

    public int getPositiveResId() {
        return _positiveResId;
    }

    public int getNeutralResId() {
        return _neutralResId;
    }

    public int getNegativeResId() {
        return _negativeResId;
    }

    public int getArrayResId() {
        return _arrayResId;
    }

    /**
     * Returns the same array the holder stores, so changes by the caller alter the holder's items.
     */
    public Object[] getItems() {
        return _items;
    }

    public int getCheckedItem() {
        return _checkedItem;
    }

    public DialogInterface.OnClickListener getItemOnClickListener() {
        return _itemOnClickListener;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return _onItemClickListener;
    }

    public View getView() {
        return _view;
    }

    public OnDialogResult getOnDialogResult() {
        return _onDialogResult;
    }

    public OnTimeSet getOnTimeSet() {
        return _onTimeSet;
    }

    public OnDateTimeSet getOnDateTimeSet() {
        return _onDateTimeSet;
    }

    public Object getInitValue() {
        return _initValue;
    }

    public Object getTag() {
        return _tag;
    }
}
