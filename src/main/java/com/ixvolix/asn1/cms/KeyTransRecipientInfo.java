package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * <pre>
 * KeyTransRecipientInfo ::= SEQUENCE {
 *     version CMSVersion,  -- always set to 0 or 2
 *     rid RecipientIdentifier,
 *     keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
 *     encryptedKey EncryptedKey }
 * </pre>
 */
public class KeyTransRecipientInfo extends ASN1Sequence {

    private ASN1Integer version_;
    private RecipientIdentifier rid_;
    private AlgorithmIdentifier keyEncryptionAlgorithm_;
    private ASN1OctetString encryptedKey_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public KeyTransRecipientInfo() {
        this(new RecipientIdentifier(), new AlgorithmIdentifier(), new byte[0]);
    }

    /**
     * Version 0 with an issuer and serial number rid, 2 with a subject key identifier.
     *
     * @param rid                    the recipient's certificate
     * @param keyEncryptionAlgorithm the key transport algorithm, e.g. rsaEncryption
     * @param encryptedKey           the content-encryption key encrypted for the recipient
     */
    public KeyTransRecipientInfo(RecipientIdentifier rid, AlgorithmIdentifier keyEncryptionAlgorithm,
            byte[] encryptedKey) {
        super(4);
        version_ = new ASN1Integer(rid.getSubjectKeyIdentifier() == null ? 0 : 2);
        add(version_);
        rid_ = rid;
        add(rid_);
        keyEncryptionAlgorithm_ = keyEncryptionAlgorithm;
        add(keyEncryptionAlgorithm_);
        encryptedKey_ = new ASN1OctetString(encryptedKey);
        add(encryptedKey_);
    }

    /**
     * Decodes the DER encoding of a KeyTransRecipientInfo.
     */
    public KeyTransRecipientInfo(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    public RecipientIdentifier getRid() {
        return rid_;
    }

    /**
     * Decrypts encryptedKey with the recipient's private key, by the "AMB" Cipher of the
     * keyEncryptionAlgorithm OID (e.g. RSA PKCS#1 v1.5).
     *
     * @param recipientPrivKey    the recipient's private key
     * @param wrappedKeyAlgorithm the algorithm the returned key is named by
     */
    public SecretKey getSecretKey(PrivateKey recipientPrivKey, String wrappedKeyAlgorithm)
            throws GeneralSecurityException {
        Cipher c = Cipher.getInstance(keyEncryptionAlgorithm_.getAlgorithmOID().toString(), "AMB");
        c.init(Cipher.UNWRAP_MODE, recipientPrivKey, keyEncryptionAlgorithm_.getParameters());
        return (SecretKey) c.unwrap(encryptedKey_.getByteArray(), wrappedKeyAlgorithm, Cipher.SECRET_KEY);
    }
}
