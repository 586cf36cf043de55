/*
 * A URLRequest whose headers can be set after creation; the value argument comes before the field
 * name.
 */
package com.obbebex.foundation;

public class NSMutableURLRequest extends URLRequest {
    protected NSMutableURLRequest(URL url) {
        super(url);
    }

    public static NSMutableURLRequest init_URL(URL url) {
        return new NSMutableURLRequest(url);
    }

    public void setValue_forHTTPHeaderField(String value, String field) {
        headers.put(field, value);
    }
}
