// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 envelope over HTTP.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        // No timeout is set, so a silent server holds this call as long as the connection's
        // defaults allow, while ksoap2's transport applies a default timeout.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream o = c.getOutputStream()) {
                envelope.write(o);
            }
            int code = c.getResponseCode();
            if (code == 200) {
                envelope.parse(c.getInputStream());
                return;
            }
            try {
                envelope.parse(c.getErrorStream());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
            }
            throw new IOException("HTTP " + code + " " + c.getResponseMessage());
        } finally {
            c.disconnect();
        }
    }
}
