package com.prilevel.androidtools.controller;

import android.os.AsyncTask;

import com.prilevel.androidtools.tools.Functions;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

public class ReCaptchaController extends AsyncTask<String, String, String> {

    private OnResult _listener;
    private String _key;

    // Listener to finish.
    public interface OnResult {
        void onResult(String hostname, boolean success);
    }

    public ReCaptchaController(OnResult pListener, String pKey) {
        _listener = pListener;
        _key = pKey;
    }

    public void setListener(OnResult pListener) {
        _listener = pListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response = strings[0];
        String google = "https://www.google.com/recaptcha/api/siteverify";
        String secret = "&secret=" + _key;
        String postParams = "response=" + response + secret;
        return Functions.getInstance().getHttpPost(google, postParams);
    }

    @Override
    protected void onPostExecute(String s) {
        if (_listener != null) {
            JsonObject jsonObject = JsonFunctions.getJsonObject(s);
            String hostname = JsonFunctions.getString(jsonObject, "apk_package_name");
            boolean success = JsonFunctions.getBoolean(jsonObject, "success");
            _listener.onResult(hostname, success);
        }
    }
}
