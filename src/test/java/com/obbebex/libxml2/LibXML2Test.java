/*
 * Parses HTML into XMLDoc and runs XPath queries through XPathContext, reading NodeSet results
 * both from the root and relative to a given node. The second test requests garbage collection
 * between steps. It checks that nodes stay readable when the test holds only the context, and then
 * only the node set.
 */
package com.obbebex.libxml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Under Robolectric, so the wrappers' finalizers (which log) free the native objects as in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibXML2Test {
    static void collect() {
        // Only a request to the JVM, so finalizers are likely, but not certain, to have run when
        // this returns.
        System.gc();
        System.runFinalization();
    }

    @Test
    public void findsNodesAndReadsContentRelativeToANode() {
        XMLDoc doc = XMLDoc.parseHtml("<html><body><table id=\"t\"><tr class=\"f\"><td class=\"no\"> QF1 </td><td><img src=\"/a.png\"/></td></tr>"
                + "<tr class=\"f\"><td class=\"no\">VA2</td><td>x</td></tr><tr><td class=\"no\">head</td></tr></table></body></html>");
        XPathContext ctx = new XPathContext(doc);
        // The third row has no class, which leaves two rows.
        NodeSet rows = ctx.evaluate("//table[@id='t']/tr[@class='f']").result();
        assertEquals(2, rows.count());
        assertEquals("tr", rows.nodeAt(1).name());
        // Content keeps the cell's surrounding spaces.
        assertEquals(" QF1 ", ctx.evaluate(rows.nodeAt(0), "td[@class='no']").result().nodeAt(0).content());
        assertEquals("VA2", ctx.evaluate(rows.nodeAt(1), "td[@class='no']").result().nodeAt(0).content());
        assertEquals("/a.png", ctx.evaluate(rows.nodeAt(0), "td/img/@src").result().nodeAt(0).content());
        // A query that matches nothing gives null, not an empty set.
        assertNull(ctx.evaluate(rows.nodeAt(1), "td/img/@src").result());
        assertEquals(3, ctx.evaluate("//td[@class='no']").result().count());
        // A number-valued expression also gives null.
        assertNull(ctx.evaluate("count(//tr)").result());
    }

    @Test
    public void nodesStayReadableWhenOnlyTheContextOrTheNodeSetIsKept() {
        XPathContext ctx = new XPathContext(XMLDoc.parseHtml("<table><tr><td>QF1</td></tr><tr><td>VA2</td></tr></table>"));
        collect();
        NodeSet cells = ctx.evaluate("//td").result();
        collect();
        assertEquals(2, cells.count());
        assertEquals("VA2", cells.nodeAt(1).content());
    }
}
