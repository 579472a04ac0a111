package com.ti.ccstudio.system.setup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A target configuration (.ccxml) being read or edited. The file is XML: a <code>configurations</code> root
 * holding <code>connection</code> elements (name, type), each with its <code>property</code> elements (id,
 * name, value; a drop list has <code>type="droplist"</code> and <code>choice</code> elements, its value being
 * the number of the choice selected) and its <code>device</code> elements holding <code>cpu</code> elements
 * (name, isa).
 */
public class SystemSetupEditor
{
    /** A property of a connection; the id designates it in this editor. */
    public abstract static class AbstractProperty
    {
        public final String id;
        public final String name;

        AbstractProperty(String id, String name)
        {
            this.id = id;
            this.name = name;
        }
    }

    /** A property whose value is one of a list of choices. */
    public static class DropListProperty extends AbstractProperty
    {
        DropListProperty(String id, String name)
        {
            super(id, name);
        }
    }

    /** A property whose value is text. */
    public static class TextProperty extends AbstractProperty
    {
        TextProperty(String id, String name)
        {
            super(id, name);
        }
    }

    /** A connection, device or CPU of the configuration; its text is its name. */
    public static class Component
    {
        final Element element;

        Component(Element element)
        {
            this.element = element;
        }

        /** @return "connection", "device" or "cpu" */
        public String getKind()
        {
            return element.getTagName();
        }

        /** @return the attribute's value, empty when not set */
        public String getAttribute(String name)
        {
            return element.getAttribute(name);
        }

        @Override
        public String toString()
        {
            return element.getAttribute("name"); //$NON-NLS-1$
        }
    }

    private static final String PROPERTY = "property"; //$NON-NLS-1$
    private static final String CHOICE = "choice"; //$NON-NLS-1$

    private final Document document;

    public SystemSetupEditor(String path) throws HardwareDbException, IOException
    {
        try
        {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
        }
        catch (ParserConfigurationException | SAXException e)
        {
            throw new HardwareDbException(path + " is not a target configuration: " + e.getMessage(), e); //$NON-NLS-1$
        }
        if (!document.getDocumentElement().getTagName().equals("configurations")) //$NON-NLS-1$
        {
            throw new HardwareDbException(path + " is not a target configuration", null); //$NON-NLS-1$
        }
        removeBlankText(document.getDocumentElement());
    }

    /** Drops the layout text between elements, so that the XML text gets a new layout. */
    private static void removeBlankText(Element parent)
    {
        for (Node n = parent.getFirstChild(), next; n != null; n = next)
        {
            next = n.getNextSibling();
            if (n instanceof Element)
            {
                removeBlankText((Element) n);
            }
            else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().isBlank())
            {
                parent.removeChild(n);
            }
        }
    }

    public Object getRoot()
    {
        return new Component(document.getDocumentElement());
    }

    /**
     * @return the connections of the root, the devices of a connection, or the CPUs of a device
     */
    public Object[] getChildren(Object parent)
    {
        List<Component> children = new ArrayList<Component>();
        for (Element e : elements(((Component) parent).element, null))
        {
            if (!e.getTagName().equals(PROPERTY))
            {
                children.add(new Component(e));
            }
        }
        return children.toArray();
    }

    /**
     * @return the first connection with its properties but without its devices, or null
     */
    public SystemSetupWriter.SetupItem getConnection()
    {
        Element connection = first(document.getDocumentElement(), "connection"); //$NON-NLS-1$
        if (connection == null)
        {
            return null;
        }
        Element copy = (Element) connection.cloneNode(false);
        for (Element property : elements(connection, PROPERTY))
        {
            copy.appendChild(property.cloneNode(true));
        }
        return new SystemSetupWriter.SetupItem(copy);
    }

    /**
     * @return the first device of the first connection, with its CPUs, or null
     */
    public SystemSetupWriter.SetupItem getDevice()
    {
        Element connection = first(document.getDocumentElement(), "connection"); //$NON-NLS-1$
        Element device = connection == null ? null : first(connection, "device"); //$NON-NLS-1$
        return device == null ? null : new SystemSetupWriter.SetupItem(device);
    }

    /**
     * Adds a copy of a component under a parent of this configuration (null for the root).
     *
     * @param name the copy's name, or empty to keep the component's
     * @param file the file this configuration is written to
     * @return null when added, else the reason why not
     */
    public String addComponent(Object parent, SystemSetupWriter.SetupItem item, String name, File file)
    {
        Element parentElement = parent == null ? document.getDocumentElement() : ((Component) parent).element;
        if (parentElement.getOwnerDocument() != document)
        {
            return "The parent is not part of this target configuration"; //$NON-NLS-1$
        }
        Element copy = (Element) document.importNode(item.element, true);
        if (name != null && name.length() > 0)
        {
            copy.setAttribute("name", name); //$NON-NLS-1$
        }
        for (Object sibling : getChildren(new Component(parentElement)))
        {
            if (sibling.toString().equals(copy.getAttribute("name"))) //$NON-NLS-1$
            {
                return "A component named " + sibling + " already exists"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        parentElement.appendChild(copy);
        return null;
    }

    public List<AbstractProperty> getProperties(Object component)
    {
        List<AbstractProperty> properties = new ArrayList<AbstractProperty>();
        for (Element e : elements(((Component) component).element, PROPERTY))
        {
            String id = idOf(e);
            String name = e.getAttribute("name"); //$NON-NLS-1$
            properties.add("droplist".equals(e.getAttribute("type")) ? new DropListProperty(id, name) : new TextProperty(id, name)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return properties;
    }

    public AbstractProperty findPropertyByName(Object component, String name)
    {
        for (AbstractProperty property : getProperties(component))
        {
            if (property.name.equals(name))
            {
                return property;
            }
        }
        return null;
    }

    /**
     * @param selection for a drop list, whether the value is the number of the choice rather than its text
     */
    public String getProperty(String id, boolean selection)
    {
        Element property = byId(id);
        String value = property.getAttribute("value"); //$NON-NLS-1$
        if (selection || !"droplist".equals(property.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return value;
        }
        List<Element> choices = elements(property, CHOICE);
        int index = value.isEmpty() ? 0 : Integer.parseInt(value);
        return index < choices.size() ? choices.get(index).getTextContent() : ""; //$NON-NLS-1$
    }

    /**
     * @param selection for a drop list, whether the value is the number of the choice rather than its text
     */
    public void setProperty(String id, String value, boolean selection)
    {
        Element property = byId(id);
        if (!selection && "droplist".equals(property.getAttribute("type"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            List<Element> choices = elements(property, CHOICE);
            for (int i = 0; i < choices.size(); i++)
            {
                if (choices.get(i).getTextContent().equals(value))
                {
                    value = Integer.toString(i);
                }
            }
        }
        property.setAttribute("value", value); //$NON-NLS-1$
    }

    public String getXmlText()
    {
        return SystemSetupWriter.toXml(document);
    }

    /** The id of an element: the positions of it and its ancestors among their parents' elements. */
    private String idOf(Element e)
    {
        String id = ""; //$NON-NLS-1$
        for (Node n = e; n != document.getDocumentElement(); n = n.getParentNode())
        {
            id = "/" + elements((Element) n.getParentNode(), null).indexOf(n) + id; //$NON-NLS-1$
        }
        return id;
    }

    private Element byId(String id)
    {
        Element e = document.getDocumentElement();
        for (String index : id.substring(1).split("/")) //$NON-NLS-1$
        {
            e = elements(e, null).get(Integer.parseInt(index));
        }
        return e;
    }

    private static Element first(Element parent, String tag)
    {
        List<Element> list = elements(parent, tag);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The child elements of a parent, those of a tag when one is given. */
    static List<Element> elements(Element parent, String tag)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
            {
                list.add((Element) n);
            }
        }
        return list;
    }
}
