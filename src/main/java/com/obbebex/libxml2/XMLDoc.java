/*
 * Parses an HTML string into a native document handle, and frees that document when the wrapper is
 * finalized.
 */
package com.obbebex.libxml2;

import android.util.Log;

public class XMLDoc {

    long xmlDocPtr ;

    public static XMLDoc parseHtml(String htmlString) {
        XMLDoc xmlDoc = new XMLDoc() ;
        // getBytes encodes with the platform default charset.
        long xmlDocPtr = LibXML2Native.parseHTML(htmlString.getBytes());
        // A zero handle means parsing produced no document, and the caller gets null instead of a
        // wrapper.
        if(xmlDocPtr == 0) {
            return null ;
        }
        xmlDoc.xmlDocPtr = xmlDocPtr;
        return xmlDoc;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(getClass().getSimpleName(), "Destroying XMLDoc");
        LibXML2Native.freeXmlDoc(xmlDocPtr);
    }
}
