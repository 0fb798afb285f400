/*
 * Facade that holds one mapping tree and builds a new parser or serializer for each call, so the
 * parser's text buffer is never shared between calls. Parse methods return the mapped root object,
 * or null when fetching or parsing fails. serializeToFileAtomically writes the XML to a temporary
 * file next to the destination and renames it into place, returning false on any failure.
 */
package net.daum.mf.common.data.xml;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class XmlDataMapper {
    private XmlMappingNode mappingNode;

    /**
     * Leaves the mapping node null; setMappingNode must be called before serialize, which reads
     * the node's sub-nodes.
     */
    public XmlDataMapper() {
        setMappingNode(null);
    }

    public XmlDataMapper(XmlMappingNode mappingNode) {
        setMappingNode(mappingNode);
    }

    public final void setMappingNode(XmlMappingNode node) {
        this.mappingNode = node;
    }

    public Object parseWithUrl(String url) {
        // A null charset makes the parser fall back to UTF-8.
        return new XmlDataMapperParser(this.mappingNode).parseWithUrl(url, null);
    }

    public Object parseWithUrl(String url, String charset) {
        return new XmlDataMapperParser(this.mappingNode).parseWithUrl(url, charset);
    }

    public Object parseWithUrl(String url, String charset, String userAgent) {
        return new XmlDataMapperParser(this.mappingNode).parseWithUrl(url, charset, userAgent);
    }

    /**
     * Any exception from the reader or the mapping is swallowed, and null is returned.
     */
    public Object parseString(String xmlCode) {
        Object rootObject = null;
        XmlPullParser xmlParser = Xml.newPullParser();
        XmlDataMapperParser xmlParser2 = new XmlDataMapperParser(this.mappingNode);
        try {
            xmlParser.setInput(new StringReader(xmlCode));
            rootObject = xmlParser2.parseWithPullParser(xmlParser);
        } catch (Exception e) {
        }
        return rootObject;
    }

    public String serialize(Object rootObject) {
        return new XmlDataMapperSerializer(this.mappingNode).serialize(rootObject);
    }

    public boolean serializeToFileAtomically(Object rootObject, File destFile) {
        // An existing file that cannot be written is refused before any temporary file is created.
        if (destFile.exists() && !destFile.canWrite()) {
            return false;
        }
        boolean result = true;
        try {
            // The temporary file goes in the destination's own directory so the final rename moves
            // it within one directory. A destination with no parent falls back to the default
            // temporary directory.
            File tempFile = File.createTempFile("daum_", ".tmp", destFile.getParentFile());
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(tempFile);
                // getBytes uses the platform default charset; the serializer writes no encoding in
                // the XML declaration.
                fos.write(serialize(rootObject).getBytes());
                try {
                    fos.close();
                } catch (IOException e) {
                    result = false;
                }
            } catch (IOException ex) {
                result = false;
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e2) {
                    result = false;
                }
            } catch (Throwable th) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    result = false;
                }
                tempFile.delete();
                throw th;
            }
            // On a write or close failure the temporary file is removed and the destination is
            // left as it was.
            if (!result) {
                tempFile.delete();
                return false;
            }
            // The destination only changes through this rename; if the rename fails the temporary
            // file is deleted and false is returned.
            if (tempFile.renameTo(destFile)) {
                return true;
            }
            tempFile.delete();
            return false;
        } catch (IOException e4) {
            return false;
        }
    }
}
