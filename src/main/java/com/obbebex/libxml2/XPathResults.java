package com.obbebex.libxml2;

public class XPathResults {

    long xmlXPathObjectPtr ;
    NodeSet result ;

    public NodeSet result() {
        // Returns null when the expression produced no node set, and it checks again on each call
        // while the value stays null.
        if(result == null && LibXML2Native.nodesetval(xmlXPathObjectPtr) != 0) {
            result = new NodeSet() ;
            result.xmlNodeSetPtr = LibXML2Native.nodesetval(xmlXPathObjectPtr) ;
        }
        return result ;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Node sets and nodes obtained from this object point into its native memory and must not
        // be used after it is finalized.
        LibXML2Native.freeXmlXPathObject(xmlXPathObjectPtr);
    }
}
