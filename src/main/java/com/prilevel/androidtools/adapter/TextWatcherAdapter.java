/*
 * Turns a TextWatcher into a one-method listener that receives the watched EditText and its full
 * text after each change; the before and after callbacks do nothing.
 */
package com.prilevel.androidtools.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcherAdapter implements TextWatcher {

    private final TextWatcherListener _listener;
    private final EditText _view;

    public TextWatcherAdapter(EditText view, TextWatcherListener listener) {
        _view = view;
        this._listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Passing the stored view lets one listener serve several fields and tell them apart.
        this._listener.onTextChanged(_view, s.toString());
    }

    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }

}
