// Stand-in for org.kobjects.base64.Base64 (kobjects), written for this app: standard Base64 text
// of a byte array (no line breaks, unlike the original's every 60 chars).
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
