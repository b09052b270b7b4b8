// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage for this app: read from a raw push's extras (the device's Play services program, which parses them, is not here).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data = new HashMap<>();

    // "from" is the sender; the data are the other String extras, less the transport's own keys.
    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String
                    && !key.equals("from")
                    && !key.equals("collapse_key")
                    && !key.equals("message_type")
                    && !key.startsWith("google.")
                    && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
