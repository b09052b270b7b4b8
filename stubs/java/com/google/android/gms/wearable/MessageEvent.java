// Stand-in for Play services' com.google.android.gms.wearable.MessageEvent for this app: a message from a watch, which a test builds (the device's Play services program is not here).
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String path;
    private final byte[] data;

    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
