package com.obbebex.libxml2;

import android.util.Log;

public class XPathContext {

    long xmlXPathContextPtr ;

    /**
     * The context points into the document's native memory, so the XMLDoc must outlive this
     * context.
     */
    public XPathContext(XMLDoc xmlDoc) {
        this.xmlXPathContextPtr = LibXML2Native.xmlXPathNewContext(xmlDoc.xmlDocPtr);
    }

    public XPathResults evaluate(String xpathStr) {
        // Each evaluation allocates a native XPath object that is freed only when the returned
        // XPathResults is finalized.
        long xmlXPathObjectPtr = LibXML2Native.xmlXPathEvalExpression(this.xmlXPathContextPtr, xpathStr) ;
        XPathResults results = new XPathResults() ;
        results.xmlXPathObjectPtr = xmlXPathObjectPtr ;
        return results ;
    }

    public XPathResults evaluate(XMLNode node, String xpathStr) {
        long xmlXPathObjectPtr = LibXML2Native.xmlXPathEvalExpression2(this.xmlXPathContextPtr, node.xmlNodePtr, xpathStr) ;
        XPathResults results = new XPathResults() ;
        results.xmlXPathObjectPtr = xmlXPathObjectPtr ;
        return results ;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.i(getClass().getSimpleName(), "Destroying XPathContext");
        // Frees the native context when this wrapper is collected; results it produced are freed
        // separately.
        LibXML2Native.freeXmlXPathFreeContext(xmlXPathContextPtr);
    }


}
