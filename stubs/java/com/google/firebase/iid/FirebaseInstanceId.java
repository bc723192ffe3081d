/*
 * Stand-in for FirebaseInstanceId of Firebase Instance ID (firebase-iid). Only the members the
 * project calls. It talks to no server: the instance id and its messaging token are random
 * UUID-based strings made in this process and kept until deleted.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String _id;
    private String _token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    // Makes the id and the token when there are none yet.
    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (_id == null)
            _id = UUID.randomUUID().toString().replace("-", "");
        if (_token == null)
            _token = _id + ":" + UUID.randomUUID();
        final String token = _token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    // There is a single sender here, so the token is dropped whatever authorizedEntity names.
    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        _token = null;
    }

    // Drops the id and its token; the next getInstanceId makes new ones.
    public synchronized void deleteInstanceId() throws IOException {
        _id = null;
        _token = null;
    }
}
