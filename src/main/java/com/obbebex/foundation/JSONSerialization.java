/*
 * Converts between JSON text held in a Data and trees of NSDictionary, NSArray and plain values.
 * Writing walks the tree with three mutually recursive helpers that build compact text. Reading
 * hands the text to org.json and rebuilds each JSONObject and JSONArray as an NSMutableDictionary
 * or NSMutableArray. The reading and writing options are accepted but not consulted.
 */
package com.obbebex.foundation;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONSerialization extends NSObject {
    public enum ReadingOptions {
        mutableContainers,
        mutableLeaves,
        allowFragments
    }

    public enum WritingOptions implements OptionSetType{
        prettyPrinted(0x1);

        int rawValue;

        WritingOptions(int _rawValue) {
            this.rawValue = _rawValue;
        }

        @Override
        public void union(OptionSetType option) {
            this.rawValue |= ((WritingOptions) option).rawValue;
        }

        @Override
        public void intersect(OptionSetType option) {
            this.rawValue &= ((WritingOptions) option).rawValue;
        }
    }

    /**
     * Text is turned into bytes with the platform default charset, and no pretty printing happens,
     * whatever writingOptions holds.
     */
    public static Data data_withJSONObject_options(Object obj, JSONSerialization.WritingOptions writingOptions) {
        String result = dataWithJSONGenericObject(obj).toString();
        byte[] bytesArray = result.getBytes();

        return Data.bytes(bytesArray, bytesArray.length);
    }

    /**
     * Dispatches on type: dictionaries and arrays recurse, String and NSString are quoted and
     * escaped by JSONObject.quote, and null becomes the literal null. Anything else is written by
     * toString, so Integer 5 becomes 5 and Boolean true becomes true.
     */
    private static StringBuffer dataWithJSONGenericObject(Object obj) {

        StringBuffer resultString = new StringBuffer();

        if (obj instanceof NSDictionary) {
            resultString.append(dataWithJSONDictionaryObject((NSDictionary) obj));
        } else if (obj instanceof NSArray) {
            resultString.append(dataWithJSONArrayObject((NSArray) obj));
        } else if (obj instanceof String || obj instanceof NSString) {
            resultString.append(JSONObject.quote(obj.toString()));

        } else {
            if (obj == null) {
                resultString.append("null");
            } else {
                resultString.append(obj.toString());
            }
        }

        return resultString;
    }

    private static StringBuffer dataWithJSONArrayObject(NSArray obj) {
        StringBuffer resultString = new StringBuffer();

        resultString.append("[");
        // A comma precedes every element after the first, so the elements 1 and "a" produce
        // [1,"a"].
        for (int i = 0; i < obj.count(); i++) {
            if (i > 0) {
                resultString.append(",");
            }
            final Object arrayObj = obj.objectAtIndex(i);

            resultString.append(dataWithJSONGenericObject(arrayObj));
        }
        resultString.append("]");

        return resultString;
    }

    private static StringBuffer dataWithJSONDictionaryObject(NSDictionary obj) {
        StringBuffer resultString = new StringBuffer();


        resultString.append("{");
        // Entries are written in the order that allKeys returns them, and keys go through the same
        // dispatch as values, so a String key comes out quoted.
        NSArray keys = obj.allKeys();
        for (int i = 0; i < keys.count(); i++) {
            if (i > 0) {
                resultString.append(",");
            }
            final Object key = keys.objectAtIndex(i);
            final Object dictObj = obj.object_forKey(key);

            resultString.append(dataWithJSONGenericObject(key));
            resultString.append(":");
            resultString.append(dataWithJSONGenericObject(dictObj));
        }
        resultString.append("}");
        return resultString;
    }

    /**
     * Returns null for empty data, for a parse error, which is printed, and for any top-level
     * value that is not an object or array, such as a bare number or string. Only the first JSON
     * value in the text is read.
     */
    public static NSObject jsonObject_with_options(Data data, ReadingOptions options) {
        String dataString = new String(data.bytes());

        if (dataString.length() > 0) {
            JSONTokener tokener = new JSONTokener(dataString);
            try {
                Object value = tokener.nextValue();
                if (value instanceof JSONObject) {
                    return JSONObjectToNSDictionary((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    return JSONArrayToNSArray((JSONArray) value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Nested objects and arrays are converted recursively; other values stay as org.json produced
     * them, such as String, Boolean, a Number or JSONObject.NULL, which serializes back as null.
     */
    private static NSArray JSONArrayToNSArray(JSONArray array) {
        NSMutableArray mutableArray = new NSMutableArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                Object obj = array.get(i);
                if (obj instanceof JSONObject) {
                    mutableArray.addObject(JSONObjectToNSDictionary((JSONObject) obj));
                } else if (obj instanceof JSONArray) {
                    mutableArray.addObject(JSONArrayToNSArray((JSONArray) obj));
                } else {
                    mutableArray.addObject(obj);
                }
            } catch (JSONException e) {
                // A failing element is printed and skipped, so the result can be shorter than the
                // input array.
                e.printStackTrace();
            }
        }

        return mutableArray;
    }

    /**
     * Keys are visited in the JSONObject's iteration order, and each value is converted the same
     * way as an array element.
     */
    private static NSDictionary JSONObjectToNSDictionary(JSONObject object) {
        NSMutableDictionary mutableDictionary = new NSMutableDictionary();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object obj = object.get(key);
                if (obj instanceof JSONObject) {
                    mutableDictionary.setObject(JSONObjectToNSDictionary((JSONObject) obj), key);
                } else if (obj instanceof JSONArray) {
                    mutableDictionary.setObject(JSONArrayToNSArray((JSONArray) obj), key);
                } else {
                    mutableDictionary.setObject(obj, key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mutableDictionary;
    }
}
