// Stand-in for the Firebase instance id: issues this installation's token (a random one, made
// once per instance).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    /**
     * Firebase keeps the token across restarts; this one changes with each process.
     */
    private final String token = UUID.randomUUID().toString();

    /** The shared instance. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The token, as an already complete task. */
    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        };
        return new Task<InstanceIdResult>(result, null);
    }
}
