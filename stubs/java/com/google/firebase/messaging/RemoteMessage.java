/*
 * Stand-in for RemoteMessage of Firebase Cloud Messaging (firebase-messaging). Only the members the
 * project calls, plus the real ways to make one: RemoteMessage(Bundle) and
 * Builder(to).addData(key, value).setData(map).build(). It talks to no server.
 * As in the real message, the bundle holds the data pairs and the message's own fields: keys
 * starting with "google." or "gcm.", and "from", "message_type", "collapse_key", are not data. The
 * message carries a notification when the bundle holds any "gcm.n." key; "gcm.n.title" and
 * "gcm.n.body" are its title and body.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle _bundle;

    public RemoteMessage(Bundle bundle) {
        _bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : _bundle.keySet()) {
            Object value = _bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key"))
                data.put(key, (String) value);
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : _bundle.keySet()) {
            if (key.startsWith("gcm.n."))
                return new Notification(_bundle.getString("gcm.n.title"), _bundle.getString("gcm.n.body"));
        }
        return null;
    }

    public static class Notification {

        private final String _title;
        private final String _body;

        Notification(String title, String body) {
            _title = title;
            _body = body;
        }

        public String getTitle() {
            return _title;
        }

        public String getBody() {
            return _body;
        }
    }

    public static class Builder {

        private final Bundle _bundle = new Bundle();
        private final Map<String, String> _data = new HashMap<>();

        public Builder(String to) {
            if (to == null || to.isEmpty())
                throw new IllegalArgumentException("Invalid to: " + to);
            _bundle.putString("google.to", to);
        }

        public Builder addData(String key, String value) {
            _data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            _data.clear();
            _data.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            Bundle bundle = new Bundle(_bundle);
            for (Map.Entry<String, String> entry : _data.entrySet())
                bundle.putString(entry.getKey(), entry.getValue());
            return new RemoteMessage(bundle);
        }
    }
}
