package com.obbebex.libxml2;

public class XPathResults {

    long xmlXPathObjectPtr ;
    XMLDoc xmlDoc ;
    NodeSet result ;

    public NodeSet result() {
        // Returns null when the expression produced no node set, and it checks again on each call
        // while the value stays null.
        if(result == null && LibXML2Native.nodesetval(xmlXPathObjectPtr) != 0) {
            result = new NodeSet() ;
            result.xmlNodeSetPtr = LibXML2Native.nodesetval(xmlXPathObjectPtr) ;
            result.results = this ;
        }
        return result ;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Node sets and nodes obtained from this object point into its native memory, so they keep
        // it reachable.
        LibXML2Native.freeXmlXPathObject(xmlXPathObjectPtr);
    }
}
