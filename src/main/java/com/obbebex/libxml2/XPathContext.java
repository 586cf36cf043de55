/*
 * Creates a native XPath context over a parsed document and evaluates expressions against it,
 * either from the document root or from a given node. Each native result is wrapped in an
 * XPathResults that also holds the document. The context itself is freed when this wrapper is
 * finalized.
 */
package com.obbebex.libxml2;

import android.util.Log;

public class XPathContext {

    long xmlXPathContextPtr ;
    XMLDoc xmlDoc ;

    /**
     * The context points into the document's native memory, so it keeps the XMLDoc reachable.
     */
    public XPathContext(XMLDoc xmlDoc) {
        this.xmlDoc = xmlDoc;
        // The context is created from the document's handle, so the document must already be
        // parsed.
        this.xmlXPathContextPtr = LibXML2Native.xmlXPathNewContext(xmlDoc.xmlDocPtr);
    }

    public XPathResults evaluate(String xpathStr) {
        long xmlXPathObjectPtr = LibXML2Native.xmlXPathEvalExpression(this.xmlXPathContextPtr, xpathStr) ;
        XPathResults results = new XPathResults() ;
        results.xmlXPathObjectPtr = xmlXPathObjectPtr ;
        // Passing the document on keeps it reachable for as long as the results are in use, even
        // after this context is gone.
        results.xmlDoc = xmlDoc ;
        return results ;
    }

    public XPathResults evaluate(XMLNode node, String xpathStr) {
        // The expression is evaluated with the given node's handle as its starting point, so
        // relative paths resolve from that node.
        long xmlXPathObjectPtr = LibXML2Native.xmlXPathNodeEval(this.xmlXPathContextPtr, node.xmlNodePtr, xpathStr) ;
        XPathResults results = new XPathResults() ;
        results.xmlXPathObjectPtr = xmlXPathObjectPtr ;
        results.xmlDoc = xmlDoc ;
        return results ;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(getClass().getSimpleName(), "Destroying XPathContext");
        // Only the context is freed here; the document is released by its own finalizer.
        LibXML2Native.freeXmlXPathContext(xmlXPathContextPtr);
    }


}
