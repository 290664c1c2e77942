// Stand-in for ksoap2's SoapObject: a request method with its properties.
package org.ksoap2.serialization;

public class SoapObject {
    final String namespace, name;
    final StringBuilder props = new StringBuilder();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Properties are written without a type attribute, whereas ksoap2 adds one to each by
        // default.
        props.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        return this;
    }

    static String esc(Object v) {
        return v == null ? "" : v.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
