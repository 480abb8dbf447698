package com.ixvolix.asn1.pkcs12;

import com.ixvolix.asn1.ASN1AbstractString;
import com.ixvolix.asn1.ASN1BMPString;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.ASN1String;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.x509.Attribute;

import java.nio.charset.StandardCharsets;

/**
 * A DER Encoding/Decoding implementation of the FriendlyName class.
 */
public class FriendlyName extends Attribute implements ASN1RegisteredType
{
	public static final String	OID	= PKCS9Attribute.FRIENDLY_NAME_OID.toString(); 
    /**
     * The name of the attribute.
     */
	private ASN1BMPString name_ = null;
    
    /**
     * Instantiates a new FriendlyName with an empty name.
	 * @throws Exception */
    public FriendlyName() throws Exception 
    {
    	super(new ASN1ObjectIdentifier(OID), new ASN1BMPString());
    	// All accessors go through name_, so each constructor and decode must set it to the
    	// attribute's first value.
    	name_ = (ASN1BMPString)valueAt(0);
	}

    /**
     * Instantiates a new FriendlyName.
     *
     * @param name The name of the attribute (type BMPString)
     */
    public FriendlyName(String name) throws Exception
    {
    	super(new ASN1ObjectIdentifier(OID), new ASN1BMPString(name));
    	// Here 255 counts chars of the Java string, while setValue counts bytes of its UTF-8
    	// encoding.
    	if(name.length() > 255)
    		throw new java.io.IOException("FriendlyName must be <= 255");
    	name_ = (ASN1BMPString)valueAt(0);
    }
    
    /**
     * Instantiates a new FriendlyName.
     *
     * @param attr An attribute whose value is an BMPString.
     */
    public FriendlyName(Attribute attr) throws com.ixvolix.asn1.exceptions.ASN1Exception, com.ixvolix.asn1.exceptions.ConstraintException, java.io.IOException
    {
    	super(new ASN1ObjectIdentifier(OID), new ASN1BMPString());
    	ASN1ObjectIdentifier attrOID = attr.getOID();
    	// Any other attribute type is rejected before its value is read.
    	if (attrOID.compareTo(new ASN1ObjectIdentifier(OID)) != 0) {
    		throw new com.ixvolix.asn1.exceptions.ASN1Exception("Wrong OID (" + attrOID.toString() + "), shoud be pkcs-9-at-friendlyName (" + OID + ")");
    	}
    	name_ = (ASN1BMPString)valueAt(0);
    	if(name_.getString().length() > 255)
    		throw new java.io.IOException("FriendlyName must be <= 255");
    	// Going through setValue applies the byte limit and trailing-null drop to the copied name.
    	setValue((ASN1AbstractString)attr.valueAt(0));
    }
    
	/* Overrides Attribute.decode() */
	public void decode(Decoder dec) throws com.ixvolix.asn1.exceptions.ASN1Exception, java.io.IOException
	{
		super.decode(dec);
		ASN1ObjectIdentifier attrOID = getOID();
    	if (attrOID.compareTo(new ASN1ObjectIdentifier(OID)) != 0) {
    		throw new com.ixvolix.asn1.exceptions.ASN1Exception("Wrong OID (" + attrOID.toString() + "), shoud be pkcs-9-at-friendlyName (" + OID + ")");
    	}
		// Decoded names pass through setValue too, so they get the same byte limit and
		// trailing-null drop as constructed ones.
		name_ = (ASN1BMPString)super.valueAt(0);
		setValue(name_);
	}
	
	public void setValue(ASN1String name) throws com.ixvolix.asn1.exceptions.ConstraintException	
	{
		// The limit counts UTF-8 bytes: "abc" followed by a null char gives 4 bytes and is stored
		// as "abc".
		byte[] bytes = name.getString().getBytes(StandardCharsets.UTF_8);
		int len = bytes.length;
		// 255 bytes is accepted; 256 throws and leaves the stored name unchanged.
		if(len > 255)
			throw new com.ixvolix.asn1.exceptions.ConstraintException("FriendlyName must be <= 255");
		// Drop a trailing null terminator if present
		if(len > 0 && bytes[len - 1] == 0x00)
			name_.setString(new String(bytes, 0, len - 1, StandardCharsets.UTF_8));
		else
			name_.setString(new String(bytes, StandardCharsets.UTF_8));
	}
    /**
     * Returns the name of this attribute.
     *
     * @return The name as a string.
     */
	public String getFriendlyName()
	{
		return name_.getString();
	}
    /**
     * Sets the attribute's value. 
     *
     * @param name the name of this attribute
     */
	public void setFriendlyName(String name) throws com.ixvolix.asn1.exceptions.ConstraintException
	{
		name_.setString(name);
	}    

	/**
	 * Compares the FriendlyName name to obj.
	 * @return True if obj is of type FriendlyName and has the same attribute name,
	 * otherwise false.
	 */
	public boolean equals(Object obj) 
	{
		// Only the name text is compared; two FriendlyNames with equal strings are equal.
		if (!(obj instanceof FriendlyName)) return false;
		return name_.getString().equals(
				((FriendlyName)obj).getFriendlyName());
	}
}
