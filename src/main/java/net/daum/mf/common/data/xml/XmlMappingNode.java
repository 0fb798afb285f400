/*
 * Tree node describing how one XML element or attribute maps onto an object: name is the property,
 * dataName the XML tag or attribute name, cls the class to create, and type tells custom,
 * attribute and element nodes apart. Children are kept both in an ordered list, used by the
 * serializer, and in a map keyed by data name, used by the parser's lookups. setAttributeNode
 * registers variant nodes that the parser picks by an attribute value on the tag. Variants copy
 * this node's names and children, and children added later are mirrored into them. The parent link
 * is set when a child is added and is overwritten by the parser as it descends.
 */
package net.daum.mf.common.data.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.daum.mf.common.data.mapping.MappingNode;

import org.xmlpull.v1.XmlPullParser;

public class XmlMappingNode extends MappingNode {
    public static final int NODE_TYPE_ATTRIBUTE = 2;
    public static final int NODE_TYPE_CUSTOM = 1;
    public static final int NODE_TYPE_ELEMENT = 3;
    protected List<AttributeEntry> attributeNodes;
    protected XmlMappingNode parent;
    protected Map<String, XmlMappingNode> subNodeMap;
    protected List<XmlMappingNode> subNodes;
    protected String textContentName;
    /**
     * Defaults to NODE_TYPE_CUSTOM, the kind that maps an element to an instance of cls.
     */
    protected int type = 1;

    public XmlMappingNode(String name, String dataName, Class<?> cls) {
        super(name, dataName, cls);
    }

    /**
     * Used for attribute and element property nodes, which carry no class.
     */
    public XmlMappingNode(String name, String dataName, int nodeType) {
        super(name, dataName, null);
        this.type = nodeType;
    }

    public List<XmlMappingNode> getSubNodes() {
        return this.subNodes;
    }

    public Map<String, XmlMappingNode> getSubNodeMap() {
        return this.subNodeMap;
    }

    final XmlMappingNode getParent() {
        return this.parent;
    }

    final void setParent(XmlMappingNode node) {
        this.parent = node;
    }

    public boolean hasSubNode() {
        return this.subNodes != null && this.subNodes.size() > 0;
    }

    /**
     * Lists and map are created on first use. A second child with the same data name stays in the
     * list, but the map keeps only the later one.
     */
    public void addSubNode(XmlMappingNode subNode) {
        if (this.subNodes == null) {
            this.subNodes = new ArrayList();
        }
        if (this.subNodeMap == null) {
            this.subNodeMap = new HashMap();
        }
        subNode.parent = this;
        this.subNodes.add(subNode);
        this.subNodeMap.get(subNode.getDataName());
        this.subNodeMap.put(subNode.getDataName(), subNode);
        // Mirrors the new child into each attribute variant, so children added after
        // setAttributeNode still reach the variants.
        if (this.attributeNodes != null) {
            for (AttributeEntry entry : this.attributeNodes) {
                XmlMappingNode attrNode = entry.node;
                attrNode.getSubNodes().add(subNode);
                attrNode.getSubNodeMap().put(subNode.getDataName(), subNode);
            }
        }
    }

    public XmlMappingNode getSubNodeWithDataName(String dataName) {
        if (this.subNodeMap == null) {
            return null;
        }
        return this.subNodeMap.get(dataName);
    }

    public Iterator<XmlMappingNode> getSubNodeIterator() {
        return this.subNodes.iterator();
    }

    public boolean isRoot() {
        return "NAME$ROOT".equals(this.name);
    }

    /**
     * Registers a variant chosen when the tag's attribute named by attributeNode's data name
     * equals attributeNode's name. The variant keeps its own class but takes this node's property
     * name, tag and text-content name, so the parser finds it under the same tag and sets it into
     * the same property.
     */
    public void setAttributeNode(XmlMappingNode attributeNode) {
        if (this.attributeNodes == null) {
            this.attributeNodes = new ArrayList();
        }
        AttributeEntry entry = new AttributeEntry();
        String dataName = attributeNode.getDataName();
        // Null names become empty strings so the comparison in findAttributeNode has a value to
        // call equals on.
        if (dataName == null) {
            dataName = "";
        }
        entry.dataName = dataName;
        String value = attributeNode.getName();
        if (value == null) {
            value = "";
        }
        entry.value = value;
        attributeNode.parent = this.parent;
        attributeNode.setName(this.name);
        attributeNode.setDataName(this.dataName);
        attributeNode.setTextContentName(this.textContentName);
        // Copies the existing children by type; this node must already have a child, because the
        // loop iterates subNodes directly.
        for (XmlMappingNode node : this.subNodes) {
            switch (node.type) {
                case 1:
                    attributeNode.addSubNode(node);
                    break;
                case 2:
                    attributeNode.setAttributeProperty(node.getName(), node.getDataName());
                    break;
                case 3:
                    attributeNode.setElementProperty(node.getName(), node.getDataName());
                    break;
            }
        }
        entry.node = attributeNode;
        this.attributeNodes.add(entry);
    }

    /**
     * Returns the first variant whose attribute value matches the current tag, else this node. An
     * attribute missing from the tag reads as null and never matches.
     */
    final XmlMappingNode findAttributeNode(XmlPullParser xmlParser) {
        if (this.attributeNodes != null) {
            for (AttributeEntry entry : this.attributeNodes) {
                String attrName = entry.dataName;
                String attrValue = entry.value;
                XmlMappingNode mappingNode = entry.node;
                if (attrValue.equals(xmlParser.getAttributeValue(null, attrName))) {
                    return mappingNode;
                }
            }
        }
        return this;
    }

    public String getTextContentName() {
        return this.textContentName;
    }

    public void setTextContentName(String textContentName) {
        this.textContentName = textContentName;
    }

    public boolean isAttributeProperty() {
        return this.type == 2;
    }

    /**
     * Returns the property for an XML attribute name, or null when there is no child with that
     * name or the child is not an attribute node.
     */
    public String getAttributePropertyName(String attrName) {
        XmlMappingNode node = getSubNodeWithDataName(attrName);
        if (node == null || !node.isAttributeProperty()) {
            return null;
        }
        return node.getName();
    }

    public void setAttributeProperty(String propName, String tagName) {
        XmlMappingNode mappingNode = new XmlMappingNode(propName, tagName, 2);
        addSubNode(mappingNode);
        if (this.attributeNodes != null) {
            for (AttributeEntry entry : this.attributeNodes) {
                entry.node.addSubNode(mappingNode);
            }
        }
    }

    public boolean isElementProperty() {
        return this.type == 3;
    }

    /**
     * Same lookup as getAttributePropertyName, but only element-type children count.
     */
    public String getElementPropertyName(String tagName) {
        XmlMappingNode node = getSubNodeWithDataName(tagName);
        if (node == null || !node.isElementProperty()) {
            return null;
        }
        return node.getName();
    }

    public void setElementProperty(String propName, String tagName) {
        XmlMappingNode mappingNode = new XmlMappingNode(propName, tagName, 3);
        addSubNode(mappingNode);
        if (this.attributeNodes != null) {
            for (AttributeEntry entry : this.attributeNodes) {
                entry.node.addSubNode(mappingNode);
            }
        }
    }

    public String toString(String strSpace) {
        return String.valueOf(strSpace) + "Class Member:" + getName() + "\n" + strSpace + "Class:" + getCls() + "\n" + strSpace + "Tag/Prop Name:" + getDataName() + "\n" + strSpace + "Type:" + this.type + "\n" + strSpace + "TextContentName:" + this.textContentName + "\n";
    }

    /**
     * One variant: dataName is the attribute to test, value is the text it must equal, and node is
     * the mapping used on a match.
     */
    static class AttributeEntry {
        String dataName;
        XmlMappingNode node;
        String value;

        AttributeEntry() {
        }
    }
}
