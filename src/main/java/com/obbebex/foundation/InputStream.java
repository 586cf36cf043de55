/*
 * Wraps a java.io.InputStream so that callers can read from a file, a Data buffer or an existing
 * stream.
 */
package com.obbebex.foundation;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class InputStream extends NSObject {

    public InputStream(java.io.InputStream inputStream) {
        super();
        this.inputStream = inputStream;
    }

    public static class InputStream_data {

    }

    /**
     * ByteArrayInputStream reads the Data's array directly, so later changes to that array show up
     * in the stream.
     */
    public InputStream(Data data,InputStream_data inputStream_data) {
        this(new ByteArrayInputStream(data.bytes));
    }

    public static InputStream fileAtPath(String path)
    {
        try {
            return new InputStream(new FileInputStream(path));
        }catch(Exception ex) {

        }
        return null;
    }

    /**
     * Returns the number of bytes read, or -1 both at the end of the stream and after an
     * IOException.
     */
    public int read_maxLength(byte[] buffer,int len) {
        try {
            return inputStream.read(buffer,0,len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private java.io.InputStream inputStream;
}
