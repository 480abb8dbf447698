/*
 * Pairs one key-agreement recipient identifier with the key wrapped for that recipient.
 * KeyAgreeRecipientInfo collects these in its recipientEncryptedKeys SEQUENCE OF, which is
 * declared with this class as its element type.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;

/**
 * <pre>
 * RecipientEncryptedKey ::= SEQUENCE {
 *     rid KeyAgreeRecipientIdentifier,
 *     encryptedKey EncryptedKey }
 * </pre>
 */
public class RecipientEncryptedKey extends ASN1Sequence {

    private KeyAgreeRecipientIdentifier rid_;
    private ASN1OctetString encryptedKey_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public RecipientEncryptedKey() {
        // The default identifier and empty key are filled in place when the element is decoded.
        this(new KeyAgreeRecipientIdentifier(), new byte[0]);
    }

    public RecipientEncryptedKey(KeyAgreeRecipientIdentifier rid, byte[] encryptedKey) {
        super(2);
        rid_ = rid;
        add(rid_);
        encryptedKey_ = new ASN1OctetString(encryptedKey);
        add(encryptedKey_);
    }

    public KeyAgreeRecipientIdentifier getRid() {
        return rid_;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey_.getByteArray();
    }
}
