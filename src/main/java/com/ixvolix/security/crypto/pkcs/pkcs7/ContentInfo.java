package com.ixvolix.security.crypto.pkcs.pkcs7;

import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * PKCS #7 / CMS ContentInfo (RFC 5652), on the JDK's DER classes:
 *
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *   contentType ContentType,
 *   content     [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
 * </pre>
 *
 * Inside a SignedData this is the encapsulated content, whose eContent is an OCTET STRING.
 */
public class ContentInfo {

    private ObjectIdentifier contentType;
    private DerValue content;
    /**
     * True when content holds the content itself (e.g. a TSTInfo SEQUENCE), which is then
     * encoded inside an OCTET STRING; false when content is written as it is (a parsed
     * ContentInfo keeps its OCTET STRING here).
     */
    private boolean contentDefines = false;

    /**
     * @param contentType the content type
     * @param content the content, or null for none (detached)
     */
    public ContentInfo(ObjectIdentifier contentType, DerValue content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * Parses a DER ContentInfo.
     */
    ContentInfo(DerValue derValue) throws IOException {
        if (derValue.tag != DerValue.tag_Sequence) {
            throw new IOException("ContentInfo: SEQUENCE expected");
        }
        DerInputStream in = derValue.data;
        contentType = in.getOID();
        if (in.available() > 0) {
            DerValue tagged = in.getDerValue();
            if (!tagged.isContextSpecific((byte) 0) || !tagged.isConstructed()) {
                throw new IOException("ContentInfo: [0] EXPLICIT content expected");
            }
            content = tagged.data.getDerValue();
        }
    }

    /**
     * Sets whether the content given to the constructor is the content itself, to be wrapped
     * in an OCTET STRING as CMS eContent.
     */
    public void setContentDefines(boolean contentDefines) {
        this.contentDefines = contentDefines;
    }

    public ObjectIdentifier getContentType() {
        return contentType;
    }

    /**
     * Returns the content octets: the DER of the content itself, or the contents of the
     * OCTET STRING a parsed ContentInfo holds; null when there is no content.
     */
    public byte[] getContentBytes() throws IOException {
        if (content == null) {
            return null;
        }
        if (contentDefines) {
            return content.toByteArray();
        }
        return content.getOctetString();
    }

    /**
     * Writes the DER ContentInfo.
     */
    void encode(DerOutputStream out) throws IOException {
        DerOutputStream seq = new DerOutputStream();
        seq.putOID(contentType);
        if (content != null) {
            DerOutputStream inner = new DerOutputStream();
            if (contentDefines) {
                inner.putOctetString(content.toByteArray());
            } else {
                inner.putDerValue(content);
            }
            seq.write(DerValue.createTag(DerValue.TAG_CONTEXT, true, (byte) 0), inner);
        }
        out.write(DerValue.tag_Sequence, seq);
    }

    public String toString() {
        return "ContentInfo [\n  contentType: " + contentType
                + (content == null ? "\n  content: Not Present" : "\n  content: " + content.length() + " bytes")
                + "\n]";
    }
}
