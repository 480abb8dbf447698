package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.pkcs8.EncryptedPrivateKeyInfo;

/** The PKCS8ShroudedKeyBag object as defined in PKCS #12. */
public class PKCS8ShroudedKeyBag extends EncryptedPrivateKeyInfo implements ASN1RegisteredType, java.io.Serializable 
{
    /** The bag's registered type ID. */
    public static final String OID = "1.2.840.113549.1.12.10.1.2";
    /**
     * Protected so subclasses can build the OID; arcs must match the OID string.
     */
    protected static final int[] OID_ = new int[] { 1, 2, 840, 113549, 1, 12, 10, 1, 2 };
    
    public PKCS8ShroudedKeyBag() { }
    
     /**
     * Returns the bag's registered type ID.
      * @return The bag's OID.
     */
    public ASN1ObjectIdentifier getOID() 
    {
        // A new object per call, so callers cannot alter a shared instance.
        return new ASN1ObjectIdentifier(OID_); 
    }
}
