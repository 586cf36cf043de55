/*
 * Wraps a native node-set handle, reads its size from native code once, and hands out nodes that
 * refer back to this set.
 */
package com.obbebex.libxml2;

public class NodeSet  {

    long xmlNodeSetPtr ;
    XPathResults results ;
    /**
     * -1 means the size has not yet been read from native code.
     */
    int count = -1 ;

    public int count() {
        if(count == -1) {
            count = LibXML2Native.nodeSetCount(xmlNodeSetPtr);
        }
        return count ;
    }

    public XMLNode nodeAt(int i) {

        XMLNode xmlNode = new XMLNode() ;
        xmlNode.xmlNodePtr = LibXML2Native.nodeAt(xmlNodeSetPtr, i);
        xmlNode.nodeSet = this;
        return xmlNode;

    }

}
