// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android), written for this app: the SOAP 1.1
// envelope fields the app sets and reads, plus the write/parse hooks HttpTransportSE uses.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;
    public String encodingStyle;

    /** Returns the request envelope (without XML declaration) for bodyOut. */
    public abstract String write();

    /** Parses a reply envelope into bodyIn; throws SoapFault for a Fault. */
    public abstract void parse(byte[] reply) throws IOException, XmlPullParserException;
}
