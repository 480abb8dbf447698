package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.x509.Attribute;

/**
 * Attribute of type pkcs-9-at-localKeyId whose single value is an OCTET STRING key identifier.
 */
public class LocalKeyId extends Attribute implements ASN1RegisteredType
{
	public static final String	OID	= PKCS9Attribute.LOCAL_KEY_ID_OID.toString(); 
    /**
     * The key identifier of the attribute.
     */
	private ASN1OctetString id_ = null;
	/**
	 * Instantiates a new LocalKeyId with an empty identifier.
	 * @throws Exception */
	public LocalKeyId() throws Exception 
	{
		super(new ASN1ObjectIdentifier(OID), new ASN1OctetString());
		id_ = (ASN1OctetString)valueAt(0);
	}

	/**
	 * Instantiates a new LocalKeyId.
	 *
	 * @param id The key identifier (type OCTET STRING)
	 */
	public LocalKeyId(byte[] id) throws Exception
	{
		super(new ASN1ObjectIdentifier(OID), new ASN1OctetString(id));
		id_ = (ASN1OctetString)valueAt(0);
	}

	/**
	 * Instantiates a new LocalKeyId.
	 *
	 * @param attr An attribute whose value is an OCTET STRING.
	 */
	public LocalKeyId(Attribute attr) throws com.ixvolix.asn1.exceptions.ASN1Exception, com.ixvolix.asn1.exceptions.ConstraintException
	{
		super(new ASN1ObjectIdentifier(OID), new ASN1OctetString());
		ASN1ObjectIdentifier attrOID = attr.getOID();
		if (attrOID.compareTo(new ASN1ObjectIdentifier(OID)) != 0) {
			throw new com.ixvolix.asn1.exceptions.ASN1Exception("Wrong OID (" + attrOID.toString() + "), shoud be pkcs-9-at-localKeyId (" + OID + ")");
		}
		// Throws ClassCastException if the source attribute's first value is not an OCTET STRING.
		ASN1OctetString value = (ASN1OctetString)attr.valueAt(0);
		id_ = (ASN1OctetString)valueAt(0);
		// Only the bytes are taken over; the source attribute's value object is not kept by this
		// one.
		id_.setByteArray(value.getByteArray());
	}

	/* Overrides Attribute.decode() */
	public void decode(Decoder dec) throws com.ixvolix.asn1.exceptions.ASN1Exception, java.io.IOException
	{
		super.decode(dec);
		ASN1ObjectIdentifier attrOID = getOID();
		if (attrOID.compareTo(new ASN1ObjectIdentifier(OID)) != 0) {
			throw new com.ixvolix.asn1.exceptions.ASN1Exception("Wrong OID (" + attrOID.toString() + "), shoud be pkcs-9-at-localKeyId (" + OID + ")");
		}
		// id_ is re-read after decoding so the accessors reflect the decoded value.
		id_ = (ASN1OctetString)valueAt(0);
	}

	/**
	 * Returns the key identifier of this attribute.
	 *
	 * @return The key identifier bytes.
	 */
	public byte[] getLocalKeyId()
	{
		return id_.getByteArray();
	}
	/**
	 * Sets the attribute's value. 
	 *
	 * @param id the key identifier of this attribute
	 */
	public void setLocalKeyId(byte[] id) throws com.ixvolix.asn1.exceptions.ConstraintException
	{
		id_.setByteArray(id);
	}    

	/**
	 * Compares the LocalKeyId identifier to obj.
	 * @return True if obj is of type LocalKeyId and has the same key identifier,
	 * otherwise false.
	 */
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof LocalKeyId)) return false;
		byte[] ownId = id_.getByteArray();
		byte[] otherId = ((LocalKeyId)obj).getLocalKeyId();
		// Different lengths return false before the loop; two empty identifiers compare equal.
		if(ownId.length != otherId.length) return false;
		for(int i = 0; i < ownId.length; i++)
			if(ownId[i] != otherId[i]) return false;
		return true;
	}
}
