// Stand-in for ksoap2's SoapSerializationEnvelope: writes a SOAP 1.1 request and reads its answer.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope {
    /**
     * Never read here, while ksoap2 uses it to choose how body elements are namespaced.
     */
    public boolean dotNet;
    public Element[] headerOut;
    public Object bodyOut, bodyIn;

    /**
     * The version is ignored and every envelope is written as SOAP 1.1, where ksoap2 writes the
     * version it is given.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object o) {
        bodyOut = o;
    }

    public Object getResponse() {
        return bodyIn;
    }

    public void write(OutputStream out) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        if (headerOut != null) {
            b.append("<soap:Header>");
            for (Element e : headerOut) element(b, e, "");
            b.append("</soap:Header>");
        }
        SoapObject o = (SoapObject) bodyOut;
        b.append("<soap:Body><").append(o.name).append(" xmlns=\"").append(o.namespace).append("\">").append(o.props)
                .append("</").append(o.name).append("></soap:Body></soap:Envelope>");
        out.write(b.toString().getBytes("UTF-8"));
    }

    private static void element(StringBuilder b, Element e, String ns) {
        b.append('<').append(e.getName());
        if (!e.getNamespace().equals(ns)) b.append(" xmlns=\"").append(e.getNamespace()).append('"');
        b.append('>');
        for (int i = 0; i < e.getChildCount(); i++) {
            if (e.getType(i) == Node.ELEMENT) element(b, e.getElement(i), e.getNamespace());
            else b.append(SoapObject.esc(e.getChild(i)));
        }
        b.append("</").append(e.getName()).append('>');
    }

    /** Reads the answer: bodyIn becomes the first property of the response; a fault throws its faultstring. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = new KXmlParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        bodyIn = null;
        for (int body = 0, t; (t = p.next()) != XmlPullParser.END_DOCUMENT; ) {
            if (t != XmlPullParser.START_TAG) continue;
            String n = p.getName();
            if (n.equals("faultstring")) throw new IOException(p.nextText());
            if (n.equals("Fault")) body = 0;
            else if (n.equals("Body")) body = p.getDepth();
            else if (body > 0 && p.getDepth() == body + 2) {
                bodyIn = new SoapPrimitive(p.nextText());
                return;
            }
        }
    }
}
