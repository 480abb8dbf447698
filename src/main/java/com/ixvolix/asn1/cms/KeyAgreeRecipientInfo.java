package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.util.Vector;

/**
 * <pre>
 * KeyAgreeRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 3
 *     originator [0] EXPLICIT OriginatorIdentifierOrKey,
 *     ukm [1] EXPLICIT UserKeyingMaterial OPTIONAL,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     recipientEncryptedKeys RecipientEncryptedKeys }
 *
 * RecipientEncryptedKeys ::= SEQUENCE OF RecipientEncryptedKey
 * </pre>
 * The parameters of keyEncryptionAlgorithm are the AlgorithmIdentifier of the key wrap.
 */
public class KeyAgreeRecipientInfo extends ASN1Sequence {

    private ASN1Integer version_;
    private OriginatorIdentifierOrKey originator_;
    private ASN1OctetString ukm_;
    private ASN1TaggedType ukmTag_;
    private AlgorithmIdentifier keyEncryptionAlgorithm_;
    private ASN1SequenceOf recipientEncryptedKeys_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public KeyAgreeRecipientInfo() {
        this(new OriginatorIdentifierOrKey(), null, new AlgorithmIdentifier(), null);
    }

    /**
     * @param originator             the originator's key or certificate identifier
     * @param ukm                    user keying material, or null
     * @param keyEncryptionAlgorithm the key agreement algorithm with the key wrap as parameters
     * @param recipientEncryptedKey  the wrapped key for one recipient, or null for none
     */
    public KeyAgreeRecipientInfo(OriginatorIdentifierOrKey originator, byte[] ukm,
            AlgorithmIdentifier keyEncryptionAlgorithm, RecipientEncryptedKey recipientEncryptedKey) {
        super(5);
        version_ = new ASN1Integer(3);
        add(version_);
        originator_ = originator;
        add(new ASN1TaggedType(0, originator_, true));
        ukm_ = new ASN1OctetString(ukm == null ? new byte[0] : ukm);
        ukmTag_ = new ASN1TaggedType(1, ukm_, true, ukm == null);
        add(ukmTag_);
        keyEncryptionAlgorithm_ = keyEncryptionAlgorithm;
        add(keyEncryptionAlgorithm_);
        recipientEncryptedKeys_ = new ASN1SequenceOf(RecipientEncryptedKey.class);
        if (recipientEncryptedKey != null) {
            recipientEncryptedKeys_.add(recipientEncryptedKey);
        }
        add(recipientEncryptedKeys_);
    }

    /**
     * Decodes the DER encoding of a KeyAgreeRecipientInfo (as a SEQUENCE).
     */
    public KeyAgreeRecipientInfo(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    public OriginatorIdentifierOrKey getOriginator() {
        return originator_;
    }

    /**
     * Returns the user keying material, or null when absent.
     */
    public byte[] getUkm() {
        return ukmTag_.isOptional() ? null : ukm_.getByteArray();
    }

    public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm_;
    }

    /**
     * Returns the RecipientEncryptedKey elements.
     */
    public Vector getRecipientEncryptedKeys() {
        return new Vector(recipientEncryptedKeys_);
    }
}
