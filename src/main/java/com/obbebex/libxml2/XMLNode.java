/*
 * Wraps a native node handle, and caches the node's text content and name after the first native
 * read of each.
 */
package com.obbebex.libxml2;

public class XMLNode {

    long xmlNodePtr ;
    NodeSet nodeSet ;
    String content ;
    String name ;

    public String content() {
        // A null native result is not cached, so it is fetched again on every call.
        if(content == null) {
            content = LibXML2Native.nodeContent(xmlNodePtr);
        }
        return content ;
    }

    public String name() {
        if(name == null) {
            name = LibXML2Native.nodeName(xmlNodePtr);
        }
        return name ;
    }

}
