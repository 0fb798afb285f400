/*
 * Reads XML through a pull parser and builds an object graph as the mapping tree directs. Each
 * start tag is looked up among the current mapping node's children: a custom node creates an
 * object linked into its parent, an element node reads its text into a property, and anything else
 * is passed over. The object being filled is kept in objectParent with its ancestors on a stack,
 * while the mapping node's parent link records the path back up. Text from TEXT events collects in
 * textBuffer and is handed out at end tags. Parsing stops as soon as the mapped top element
 * closes.
 */
package net.daum.mf.common.data.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.daum.mf.common.io.CloseableUtils;
import net.daum.mf.common.lang.CompactStringUtils;
import net.daum.mf.common.lang.reflect.BeanUtils;
import net.daum.mf.common.net.WebClient;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDataMapperParser {
    private XmlMappingNode mappingNode;
    /**
     * Per-instance state reset at each start and end tag, so one instance should not parse two
     * documents at once.
     */
    private StringBuilder textBuffer = new StringBuilder();

    public XmlDataMapperParser(XmlMappingNode mappingNode) {
        this.mappingNode = mappingNode;
    }

    public Object parseWithUrl(String url, String charset) {
        return parseWithUrl(url, charset, null);
    }

    /**
     * Fetches the URL with a GET through WebClient and parses the response stream; any failure
     * yields null, and the stream is closed on every path.
     */
    public Object parseWithUrl(String url, String charset, String userAgent) {
        Object rootObject = null;
        if (charset == null) {
            charset = "UTF-8";
        }
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            WebClient client = new WebClient();
            client.setUserAgent(userAgent);
            if (client.requestGet(url)) {
                InputStream in = null;
                try {
                    in = client.openContentStream();
                    xmlParser.setInput(in, charset);
                    rootObject = parseWithPullParser(xmlParser);
                } catch (Exception e) {
                } catch (Throwable th) {
                    CloseableUtils.closeQuietly(in);
                    throw th;
                }
                CloseableUtils.closeQuietly(in);
            }
        } catch (Exception e2) {
        }
        return rootObject;
    }

    /**
     * Returns the root object of the top mapped element, or null if no mapped element was found.
     * Exceptions from the pull parser and from instantiating mapped classes propagate to the
     * caller.
     */
    public Object parseWithPullParser(XmlPullParser xmlParser) throws XmlPullParserException, IOException, IllegalAccessException, InstantiationException {
        XmlMappingNode parentNode;
        // 0 until the root object is created, 1 afterwards
        int parseState = 0;
        // Synthetic parent whose only child is the configured node, so the document's top element
        // is looked up the same way as any nested element.
        XmlMappingNode rootMappingNode = new XmlMappingNode(null, null, null);
        rootMappingNode.addSubNode(this.mappingNode);
        Object rootObject = null;
        Object objectParent = null;
        ArrayList<Object> stack = null;
        XmlMappingNode currentMappingNode = rootMappingNode;
        // Event codes are the XmlPullParser constants: 0 START_DOCUMENT, 1 END_DOCUMENT, 2
        // START_TAG, 3 END_TAG, 4 TEXT. The loop also ends when parseState becomes 2, leaving the
        // rest of the document unread.
        for (int eventType = xmlParser.getEventType(); eventType != 1 && parseState != 2; eventType = xmlParser.next()) {
            switch (eventType) {
                case 0:
                    this.textBuffer = new StringBuilder();
                    break;
                case 2:
                    String tagName = xmlParser.getName();
                    this.textBuffer = new StringBuilder();
                    XmlMappingNode subNode = currentMappingNode.getSubNodeWithDataName(tagName);
                    if (subNode != null) {
                        // May switch to a variant node chosen by an attribute value on this tag,
                        // for example one registered for type="video".
                        subNode = subNode.findAttributeNode(xmlParser);
                    }
                    // Attribute-type nodes describe attributes, not elements, so a tag matching
                    // one is ignored.
                    if (subNode != null && !subNode.isAttributeProperty()) {
                        if (!subNode.isElementProperty()) {
                            // The mapped class needs an accessible no-argument constructor;
                            // InstantiationException and IllegalAccessException propagate from
                            // here.
                            Object objectCurrent = subNode.getCls().newInstance();
                            // The first object created becomes the result, and the stack only
                            // exists from this point on.
                            if (rootObject == null) {
                                rootObject = objectCurrent;
                                parseState = 1;
                                stack = new ArrayList<>();
                            } else {
                                DataMapperUtils.setProperty(objectParent, subNode.getName(), objectCurrent);
                            }
                            // Saves the enclosing object so the matching end tag can restore it as
                            // the current parent.
                            if (!(objectParent == null || objectParent.equals(objectCurrent))) {
                                stack.add(objectParent);
                            }
                            // Records the path upward so the END_TAG branch can climb back to the
                            // enclosing mapping node.
                            subNode.setParent(currentMappingNode);
                            objectParent = objectCurrent;
                            currentMappingNode = subNode;
                            int attrCount = xmlParser.getAttributeCount();
                            if (attrCount > 0) {
                                for (int i = 0; i < attrCount; i++) {
                                    setAttributeValue(objectParent, currentMappingNode, xmlParser.getAttributeName(i), xmlParser.getAttributeValue(i));
                                }
                                break;
                            }
                        } else if (!CompactStringUtils.isEmpty(subNode.getName())) {
                            // nextText consumes the element's text and normally leaves the parser
                            // on its end tag, which the checks below confirm before anything is
                            // set.
                            String elementValue = xmlParser.nextText();
                            int eventType2 = xmlParser.getEventType();
                            if (eventType2 == 4) {
                                eventType2 = xmlParser.next();
                            }
                            if (eventType2 == 3 && tagName.equals(xmlParser.getName())) {
                                // The property is looked up on the enclosing object's mapping node
                                // by tag name, and the value goes into that enclosing object.
                                String propertyName = currentMappingNode.getElementPropertyName(tagName);
                                if (!CompactStringUtils.isBlank(propertyName)) {
                                    DataMapperUtils.setProperty(objectParent, propertyName, elementValue);
                                    break;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    String tagName2 = xmlParser.getName();
                    // End tags seen before the root object exists are ignored.
                    if (parseState == 1) {
                        // Closing tag of the object currently being filled: its buffered text goes
                        // into the text-content property, and then the parent object and mapping
                        // node are restored.
                        if (currentMappingNode.getDataName().equals(tagName2)) {
                            // The buffer is reset at every start and end tag, so only text after
                            // the last child's end tag becomes the text content.
                            String bufferValue = this.textBuffer.toString();
                            this.textBuffer = new StringBuilder();
                            if (CompactStringUtils.isNotBlank(bufferValue)) {
                                BeanUtils.setProperty(objectParent, currentMappingNode.getTextContentName(), bufferValue);
                            } else {
                                int attrCount2 = xmlParser.getAttributeCount();
                                if (attrCount2 > 0) {
                                    for (int i2 = 0; i2 < attrCount2; i2++) {
                                        setAttributeValue(objectParent, currentMappingNode, xmlParser.getAttributeName(i2), xmlParser.getAttributeValue(i2));
                                    }
                                }
                            }
                            if (stack.size() > 0) {
                                int stackIndex = stack.size() - 1;
                                objectParent = stack.get(stackIndex);
                                stack.remove(stackIndex);
                            } else {
                                objectParent = null;
                            }
                            parentNode = currentMappingNode.getParent();
                            currentMappingNode.setParent(null);
                            currentMappingNode = parentNode;
                            // Climbing back to the synthetic root means the top mapped element has
                            // closed.
                            if (currentMappingNode == rootMappingNode) {
                                parseState = 2;
                            }
                            break;
                        } else {
                            // End of an unmapped child element: its text is treated as an
                            // attribute property named by the tag, so <title>x</title> fills the
                            // property mapped to "title".
                            setAttributeValue(objectParent, currentMappingNode, tagName2, this.textBuffer.toString());
                            this.textBuffer = new StringBuilder();
                            break;
                        }
                    } else {
                        break;
                    }
                case 4:
                    // Appends instead of replacing because one element's text can arrive in
                    // several TEXT events.
                    this.textBuffer.append(xmlParser.getText());
                    break;
            }
        }
        return rootObject;
    }

    /**
     * Returns false, setting nothing, when the node has no attribute-type child for this name.
     */
    private static boolean setAttributeValue(Object object, XmlMappingNode node, String attributeName, String value) {
        String propertyName = node.getAttributePropertyName(attributeName);
        if (CompactStringUtils.isBlank(propertyName)) {
            return false;
        }
        DataMapperUtils.setProperty(object, propertyName, value);
        return true;
    }
}
