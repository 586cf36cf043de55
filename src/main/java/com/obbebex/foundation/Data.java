/*
 * Owns a byte buffer used for file, stream, Base64 and JSON payloads. Static factories copy a
 * caller's array, read a file or stream to its end, or decode Base64. Append replaces the buffer
 * with a larger copy, and the write methods dump it to a path. File and URL reads report failure
 * by returning null or leaving bytes null rather than throwing. The two option enums are bit flags
 * with union and intersect.
 */
package com.obbebex.foundation;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class Data extends NSObject {
    /**
     * Filled by the Base64EncodingOptions constructor with one entry per constant, so fromRawValue
     * maps 0, 1, 2, 4 or 8 back to a constant; a combined value such as 3 has no entry and yields
     * null.
     */
    static HashMap<Integer, Base64EncodingOptions> base64EncodingOptionsMap = new HashMap();
    protected byte[] bytes;

    public Data() {
        bytes = new byte[0];
    }

    /**
     * Copies the first bytes_length bytes, so later changes to the caller's array do not show
     * here; a length beyond the array makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public static Data bytes(byte[] bytes, int bytes_length) {
        Data data = new Data();
        data.bytes = new byte[bytes_length];
        System.arraycopy(bytes, 0, data.bytes, 0, bytes_length);

        return data;
    }

    /**
     * Returns null only when the file cannot be opened; a read error partway through yields
     * whatever was read before it.
     */
    public static Data init_contentsOfFile(String path) {
        Data data = new Data();
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(path));
            data.bytes = readInputStream(fileInputStream);
        } catch (FileNotFoundException e) {
            return null;
        }

        return data;
    }

    /**
     * Reads in 10 KB chunks until read reports the end of the stream, then returns everything read
     * as one array.
     */
    public static byte[] readInputStream(java.io.InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[10240];
        int read;
        try {
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // a read error ends the stream; whatever was read so far is returned
        }

        return outputStream.toByteArray();
    }

    /**
     * Empty marker type whose only role is to select the URL-reading constructor by its parameter
     * type.
     */
    public static class Data_contentsOf {

    }

    /**
     * This constructor does not run the no-argument one, so when url.openStream() throws, the
     * error is printed and bytes is left null rather than empty.
     */
    public Data(URL url, Data_contentsOf data_contentsOf) {
        super();
        try {
            this.bytes = readInputStream(url.openStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The options argument is not consulted; Base64.DEFAULT decoding is used, and Data.bytes
     * copies the decoded array once more.
     */
    public static Data initWithBase64EncodedData_options(NSString base64encoded, int options) {
        byte[] decoded = Base64.decode(base64encoded.toString(), Base64.DEFAULT);
        return Data.bytes(decoded, decoded.length);
    }

    /**
     * Unlike init_contentsOfFile, this catches any exception, logs it under the tag Data and
     * returns null.
     */
    public static Data dataWithContentsOfFile(String path) {
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            byte[] fileBytes = readInputStream(fileInputStream);

            return Data.bytes(fileBytes, fileBytes.length);
        } catch (Exception ex) {
            Log.d("Data", "ERROR: " + ex.getMessage());
        }
        return null;
    }

    /**
     * The option argument is ignored; output is always standard Base64 with no line breaks, so
     * initWithBase64EncodedData_options reads it back.
     */
    public Data base64EncodedData_options(Data.Base64EncodingOptions options) {
        byte[] encoded = Base64.encodeToString(bytes, Base64.NO_WRAP).getBytes();
        return Data.bytes(encoded, encoded.length);
    }

    /**
     * Allocates a new array of the combined size on each call: 10 existing bytes plus 5 give a
     * 15-byte array with the new bytes at indexes 10 to 14.
     */
    public void appendBytes_length(byte[] _bytes, int _bytes_length) {
        byte[] buf = new byte[bytes.length + _bytes_length];
        System.arraycopy(bytes, 0, buf, 0, bytes.length);
        System.arraycopy(_bytes, 0, buf, bytes.length, _bytes_length);
        bytes = buf;
    }

    /**
     * Appending a Data to itself doubles its content, because both copies read the old array
     * before it is replaced.
     */
    public void append(Data data) {
        appendBytes_length(data.bytes, data.bytes.length);
    }

    /**
     * Returns the internal array itself, so writes through it change this Data.
     */
    public byte[] bytes() {
        return bytes;
    }

    public int length() {
        return bytes.length;
    }

    /**
     * Overwrites the file directly; useAuxiliaryFile does not change behavior. Returns false when
     * the file could not be written.
     */
    public boolean writeToFile_atomically(String path, boolean useAuxiliaryFile) {
        try {
            FileOutputStream file = new FileOutputStream(path);
            file.write(bytes());
            file.flush();
            file.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The URL's absolute string is used as a file path. Returns false when the file could not be
     * written.
     */
    public boolean write_to_options(URL url, Data.WritingOptions writingOptions) {
        try {
            FileOutputStream file = new FileOutputStream(url.absoluteString());
            file.write(bytes());
            file.flush();
            file.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static Base64EncodingOptions Base64EncodingOptions_rawValue(int rawValue) {
        return Base64EncodingOptions.fromRawValue(rawValue);
    }


    public enum Base64EncodingOptions implements OptionSetType {
        Default(0),
        Encoding64CharacterLineLength(1),
        Encoding76CharacterLineLength(2),
        EncodingEndLineWithCarriageReturn(4),
        EncodingEndLineWithLineFeed(8);

        int rawValue;

        Base64EncodingOptions(int _rawValue) {
            this.rawValue = _rawValue;
            base64EncodingOptionsMap.put(rawValue, this);
        }

        /**
         * The argument must be a Base64EncodingOptions, or the cast throws ClassCastException.
         */
        public void union(OptionSetType option) {
            this.rawValue |= ((Base64EncodingOptions) option).rawValue;
        }

        public void intersect(OptionSetType option) {
            this.rawValue &= ((Base64EncodingOptions) option).rawValue;
        }

        public static Base64EncodingOptions fromRawValue(int _rawValue) {
            return base64EncodingOptionsMap.get(_rawValue);
        }
    }

    public enum WritingOptions implements OptionSetType {
        atomic(1),
        withoutOverwriting(2),
        noFileProtection(4),
        completeFileProtection(8),
        completeFileProtectionUnlessOpen(16),
        completeFileProtectionUntilFirstUserAuthentication(32),
        fileProtectionMask(64),
        atomicWrite(128);

        int rawValue;

        WritingOptions(int _rawValue) {
            this.rawValue = _rawValue;
        }

        public void union(OptionSetType option) {
            this.rawValue |= ((Data.WritingOptions) option).rawValue;
        }

        public void intersect(OptionSetType option) {
            this.rawValue &= ((Data.WritingOptions) option).rawValue;
        }
    }
}
