package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Type;

/**
 * This class implements the ContentInfo element in the Cryptographic Message Syntax specified
 * in RFC 5652.<p>
 *
 * <pre>
 * ContentInfo ::= SEQUENCE {
 *   contentType ContentType,          // OBJECT IDENTIFIER
 *   content     [0] EXPLICIT ANY DEFINED BY contentType
 * }
 * </pre>
 *
 * The no-arg constructor builds the template to decode into; the content is then read as an
 * open type, so re-encoding gives the same bytes.
 */
public class ContentInfo extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    private ASN1ObjectIdentifier contentType;
    private ASN1TaggedType content;

    public ContentInfo() {
        super(2);
        contentType = new ASN1ObjectIdentifier();
        add(contentType);
        content = new ASN1TaggedType(0, new ASN1OpenType(), true);
        add(content);
    }

    /**
     * Creates a ContentInfo holding the given content under the given type.
     */
    public ContentInfo(ASN1ObjectIdentifier contentType, ASN1Type content) {
        super(2);
        this.contentType = contentType;
        add(this.contentType);
        this.content = new ASN1TaggedType(0, content, true);
        add(this.content);
    }

    public ASN1ObjectIdentifier getContentType() {
        return contentType;
    }
}
