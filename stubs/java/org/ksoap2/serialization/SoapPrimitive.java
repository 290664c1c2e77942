// Stand-in for ksoap2's SoapPrimitive: the text of an answer.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
