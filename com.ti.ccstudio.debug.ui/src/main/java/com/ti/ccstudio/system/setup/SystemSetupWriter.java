/*
 * Serializes DOM nodes of target configurations to indented XML text. It also wraps an element
 * taken from one configuration, so that SystemSetupEditor can add it to another.
 */
package com.ti.ccstudio.system.setup;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes target configurations as XML.
 */
public class SystemSetupWriter
{
    /**
     * A component (connection or device) taken from one target configuration to add to another.
     */
    public static class SetupItem
    {
        /**
         * Handed over as it stands; the receiving editor imports a deep copy into its own
         * document.
         */
        final Element element;

        SetupItem(Element element)
        {
            this.element = element;
        }
    }

    static String toXml(Node node)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            // Sets four spaces per nesting level, because OutputKeys.INDENT alone leaves the width
            // to the transformer.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            // Rethrown unchecked so callers such as getXmlText need not declare it.
            throw new IllegalStateException(e);
        }
    }
}
