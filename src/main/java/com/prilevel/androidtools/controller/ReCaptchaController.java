/*
 * Runs as a one-shot AsyncTask. execute(token) posts the token to the given URL off the main
 * thread. The JSON reply is then parsed on the main thread, and its apk_package_name and success
 * fields go to the listener.
 */
package com.prilevel.androidtools.controller;

import android.os.AsyncTask;

import com.prilevel.androidtools.tools.Functions;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.gson.JsonObject;

public class ReCaptchaController extends AsyncTask<String, String, String> {

    private OnResult _listener;
    private String _url;

    // Listener to finish.
    public interface OnResult {
        void onResult(String hostname, boolean success);
    }

    /**
     * @param pUrl The caller's server, which holds the secret key, has Google's siteverify check the
     *             token and answers with its JSON.
     */
    public ReCaptchaController(OnResult pListener, String pUrl) {
        _listener = pListener;
        _url = pUrl;
    }

    public void setListener(OnResult pListener) {
        _listener = pListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response = strings[0];
        // The token is added as is to the form body, under the name response.
        String postParams = "response=" + response;
        return Functions.getInstance().getHttpPost(_url, postParams);
    }

    @Override
    protected void onPostExecute(String s) {
        // If no listener is set when the task completes, the reply is discarded without being
        // parsed.
        if (_listener != null) {
            JsonObject jsonObject = JsonFunctions.getJsonObject(s);
            String hostname = JsonFunctions.getString(jsonObject, "apk_package_name");
            boolean success = JsonFunctions.getBoolean(jsonObject, "success");
            _listener.onResult(hostname, success);
        }
    }
}
