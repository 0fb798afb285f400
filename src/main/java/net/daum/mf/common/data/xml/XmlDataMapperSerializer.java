/*
 * Writes an object graph back to XML by walking the mapping tree from the configured node. Each
 * custom node becomes an element, attribute-type children become attributes and element-type
 * children become text elements, with values read from bean properties. Custom children recurse,
 * and list values produce one element per item. Null property values are left out. Exceptions are
 * swallowed, so the returned string holds whatever was written before a failure.
 */
package net.daum.mf.common.data.xml;

import android.util.Xml;

import java.io.StringWriter;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import net.daum.mf.common.lang.reflect.BeanUtils;
import net.daum.mf.common.lang.reflect.ReflectUtils;

import org.xmlpull.v1.XmlSerializer;

public class XmlDataMapperSerializer {
    private XmlMappingNode mappingNode;

    public XmlDataMapperSerializer() {
        setMappingNode(null);
    }

    public XmlDataMapperSerializer(XmlMappingNode mappingNode) {
        setMappingNode(mappingNode);
    }

    public final void setMappingNode(XmlMappingNode node) {
        this.mappingNode = node;
    }

    public String serialize(Object rootObject) {
        // The mapping node must be set; a node without children gives an empty string and no XML
        // declaration.
        if (!this.mappingNode.hasSubNode()) {
            return "";
        }
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Writes a standalone declaration with no encoding attribute.
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializeNode(serializer, rootObject, this.mappingNode);
            serializer.endDocument();
            serializer.flush();
        } catch (Exception e) {
        }
        return writer.toString();
    }

    /**
     * Recursive step: opens the node's element, emits its children in the order they were added to
     * the node, and closes it.
     */
    private void serializeNode(XmlSerializer serializer, Object object, XmlMappingNode node) throws Exception {
        String nodeTag = node.getDataName();
        serializer.startTag(null, nodeTag);
        if (node.hasSubNode()) {
            Iterator<XmlMappingNode> it = node.getSubNodeIterator();
            while (it.hasNext()) {
                XmlMappingNode subNode = it.next();
                // XmlSerializer accepts attribute() only before any content follows startTag, so
                // attribute sub-nodes need to come before element and custom sub-nodes in the
                // node's list.
                if (subNode.isAttributeProperty()) {
                    String subTag = subNode.getDataName();
                    if (subNode.isAttributeProperty()) {
                        Object subValue = BeanUtils.getProperty(object, subNode.getName());
                        if (subValue != null) {
                            serializer.attribute(null, subTag, subValue.toString());
                        }
                    }
                } else if (subNode.isElementProperty()) {
                    String subTag2 = subNode.getDataName();
                    if (subNode.isElementProperty()) {
                        Object subValue2 = BeanUtils.getProperty(object, subNode.getName());
                        if (subValue2 != null) {
                            serializer.startTag(null, subTag2);
                            serializer.text(subValue2.toString());
                            serializer.endTag(null, subTag2);
                        }
                    }
                } else {
                    String subTag3 = subNode.getDataName();
                    Object subValue3 = BeanUtils.getProperty(object, subNode.getName());
                    if (subValue3 != null) {
                        // A list value writes one element per item, each using the same sub-node
                        // and tag.
                        if (ReflectUtils.hasSuperclass(subValue3.getClass(), AbstractList.class)) {
                            for (Object tempValue : (List) subValue3) {
                                serializeNode(serializer, tempValue, subNode);
                            }
                        } else {
                            serializeNode(serializer, subValue3, subNode);
                        }
                    }
                }
            }
        }
        serializer.endTag(null, nodeTag);
    }
}
