/*
 * Declares the JNI methods through which this package parses HTML, creates XPath contexts,
 * evaluates expressions, reads node sets and nodes, and frees native objects. Each native object
 * crosses the boundary as a long handle.
 */
package com.obbebex.libxml2;

public class LibXML2Native {
    static {
        System.loadLibrary("iconv");
        System.loadLibrary("xml2");
    }



    static native long parseHTML(byte[] htmlAsBytes);

    static native void freeXmlDoc(long xmlDocPtr);

    static native long xmlXPathEvalExpression(long xmlXPathContextPtr, String xpathAsString) ;

    static native long xmlXPathNodeEval(long xmlXPathContextPtr, long node, String xpathAsString) ;

    static native long xmlXPathNewContext(long xmlDocPtr);

    static native void freeXmlXPathContext(long xmlXPathContextPtr);

    static native long nodesetval(long xmlXPathObjectPtr);

    static native String nodeContent(long xmlNodePtr);

    static native String nodeName(long xmlNodePtr);

    static native int nodeSetCount(long xmlNodeSetPtr);

    static native long nodeAt(long xmlNodeSetPtr, int index);

    static native void freeXmlXPathObject(long xmlXPathObjectPtr);

}
