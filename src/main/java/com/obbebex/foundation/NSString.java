/*
 * Wraps a Java string and converts it to and from Data as UTF-8 bytes; every NSString_string
 * argument is ignored.
 */
package com.obbebex.foundation;

import java.nio.charset.StandardCharsets;

/**
 * Only UTF-8 is known, so every encoding argument reads as UTF-8.
 */
public class NSString extends NSObject {
    public enum Encoding {
        utf8(4);

        private final int rawValue;

        Encoding(int rawValue) {
            this.rawValue = rawValue;
        }

        public int rawValue() {
            return rawValue;
        }
    }

    public static class NSString_string {
    }

    private final String string;

    public NSString(String string, NSString_string nsString_string) {
        this.string = string;
    }

    public NSString(Data data, int encoding, NSString_string nsString_string) {
        // Bytes that are not valid UTF-8 become replacement characters rather than causing a
        // failure.
        this(new String(data.bytes(), StandardCharsets.UTF_8), null);
    }

    public Data data_using(int rawEncoding) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        return Data.bytes(bytes, bytes.length);
    }

    /**
     * allowLossyConversion is ignored; the enum only supplies its rawValue, which the int overload
     * does not read.
     */
    public Data data_using(Encoding encoding, boolean allowLossyConversion) {
        return data_using(encoding.rawValue());
    }

    @Override
    public String toString() {
        return string;
    }
}
