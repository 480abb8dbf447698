package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;

/** The KeyBag object that contains a PKCS#8 PrivateKeyInfo structure. */
public class KeyBag extends PrivateKeyInfo implements ASN1RegisteredType, java.io.Serializable 
{
    /** The bag's registered type ID. */
    public static final String OID = "1.2.840.113549.1.12.10.1.1";
    /**
     * Arcs must match the OID string; getOID builds from these, not from the string.
     */
    private static final int[] OID_ = new int[] { 1, 2, 840, 113549, 1, 12, 10, 1, 1 };
    
    /** 
     * Instantiates an empty KeyBag. 
	 */
	public KeyBag() { }

    /**
     * Instantiates a new KeyBag with the supplied PrivateKey. 
	 *
     * @param algorithm The private key's AlgorithmIdentifier
     * @param privateKey The encoded private key
     */
	public KeyBag(AlgorithmIdentifier algorithm, byte[] privateKey) {
		super(algorithm, privateKey);
	}
    
    /**
     * Instantiates a new KeyBag with the supplied PrivateKey.
     *
     * @param algorithm The private key's AlgorithmIdentifier
     * @param privateKey The ASN.1 private key
     */
	public KeyBag(AlgorithmIdentifier algorithm, ASN1Type privateKey)
		throws com.ixvolix.asn1.exceptions.ASN1Exception
	{
		super(algorithm, privateKey);
	}

	/**
	 * The key's encoding into algorithm and key bytes is done by PrivateKeyInfo.
	 */
	public KeyBag(java.security.PrivateKey key) throws java.security.InvalidKeyException 
	{
		super(key);
	}
    
    /**
     * Returns the bag's registered type ID.
     * 
     * @return the bag's OID.
     */
    public ASN1ObjectIdentifier getOID() 
    {
        // A new object per call, so callers cannot alter a shared OID instance.
        return new ASN1ObjectIdentifier(OID_); 
    }
    
 	/** {@inheritDoc} */
    public java.security.PrivateKey getPrivateKey()
    	throws java.security.NoSuchAlgorithmException 
	{
    	return super.getPrivateKey();
    }
     
    public String toString()
    {
    	// Appends a closing brace line after the superclass text.
    	return super.toString() + "\n}";
    }
}
