// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android), written for this app: POSTs
// the envelope's SOAP 1.1 request with HttpURLConnection and parses the reply into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class HttpTransportSE {
    private static final int TIMEOUT = 20000;

    private final String url;
    private String xmlVersionTag = "";

    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = (xmlVersionTag + envelope.write()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        int status;
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A null action is passed on as it is, where ksoap2 sends an empty quoted action
            // instead.
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Connection", "close");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            status = connection.getResponseCode();
            if (status != 200 && status != 202) {
                // A plain IOException, where ksoap2 throws HttpResponseException, which also
                // carries the status code.
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            InputStream in = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            try (InputStream body = in) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = body.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                reply = buffer.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
        if (debug) {
            responseDump = new String(reply, StandardCharsets.UTF_8);
        }
        if (status == 202 && reply.length == 0) {
            envelope.bodyIn = null;
            return;
        }
        envelope.parse(reply);
    }
}
