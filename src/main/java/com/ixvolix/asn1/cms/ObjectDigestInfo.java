package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Enumerated;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.util.Hex;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * This class represents a ObjectDigestInfo data structure.
 * <pre>ObjectDigestInfo ::= SEQUENCE {
 *   digestedObjectType  ENUMERATED {
 *                           publicKey            (0),
 *                           publicKeyCert        (1),
 *                           otherObjectTypes     (2) },
 *       -- otherObjectTypes MUST NOT
 *       -- be used in this profile
 *   otherObjectTypeID   OBJECT IDENTIFIER OPTIONAL,
 *   digestAlgorithm     AlgorithmIdentifier,
 *   objectDigest        BIT STRING
 * }
 * </pre>
 *
 */
public class ObjectDigestInfo extends ASN1Sequence {
	
	private ASN1Enumerated digestedObjectType;
	private ASN1ObjectIdentifier otherObjectTypeID;
	private AlgorithmIdentifier digestAlgorithm;
	private ASN1BitString objectDigest;	

	/**
	 * Constructs a ObjectDigestInfo.
	 */
	public ObjectDigestInfo () {
		super(4);
		
		// Component 0.
		digestedObjectType = new ASN1Enumerated();
		add(digestedObjectType);
		// Component 1.
		otherObjectTypeID = new ASN1ObjectIdentifier();
		// Absent by default. Decoding marks it present only when the input contains it.
		otherObjectTypeID.setOptional(true);
		add(otherObjectTypeID);
		// Component 2.
		digestAlgorithm = new AlgorithmIdentifier();
		add(digestAlgorithm);
		// Component 3.
		objectDigest = new ASN1BitString();
		add(objectDigest);		
	}
	
	/**
	 * Constructs a ObjectDigestInfo with the given values. 
	 * @param digestedObjectType the object type or 0 (publicKey), or 1 (publicKeyCert)
	 * @param otherObjectTypeID the optional parameter.
	 * @param digestAlgorithm the algorithm to compute digest.
	 * @param objectDigest the computed digest.
	 */
	public ObjectDigestInfo (int digestedObjectType, 
			                 String otherObjectTypeID, AlgorithmIdentifier digestAlgorithm,
			                 byte[] objectDigest) {
		super(4);
		
		// Only publicKey (0) and publicKeyCert (1) are accepted here. otherObjectTypes (2) is
		// rejected, following the profile note above.
		if ((digestedObjectType != 0) && (digestedObjectType != 1))
			throw new IllegalArgumentException("digestedObjectType value must be 0 or 1.");
		
		// Component 0.
		this.digestedObjectType = new ASN1Enumerated(digestedObjectType);
		add(this.digestedObjectType);
		// Component 1.
		if ((otherObjectTypeID != null) && (!otherObjectTypeID.equals(""))) {
				this.otherObjectTypeID = new ASN1ObjectIdentifier(otherObjectTypeID);
				this.otherObjectTypeID.setOptional(false);
		} else {
			this.otherObjectTypeID = new ASN1ObjectIdentifier();
			this.otherObjectTypeID.setOptional(true);
		}
		add(this.otherObjectTypeID);
		// Component 2.
		this.digestAlgorithm = digestAlgorithm;
		add(this.digestAlgorithm);
		// Component 3.
		this.objectDigest = new ASN1BitString(objectDigest, 0);
		add(this.objectDigest);
	}
	
	/**
	 * Constructs a ObjectDigestInfo from DER encoding. 
	 * @param encoding the binary data of ObjectDigestInfo.
	 */
	public ObjectDigestInfo (byte[] encoding) {
		this();
		try {
			ASN1Tools.derDecode(encoding, this);
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * Gets the digestedObjectType of this ObjectDigestInfo.
	 * @return the digestedObjectType or -1 if digestedObjectType is null
	 */
	public int getDigestedObjectType () {
		// Gives -1 when the enumeration has no value. intValue keeps only the low 32 bits of a
		// larger value.
		int type = -1;
		BigInteger b = digestedObjectType.getBigInteger();
		if (b != null)
			type = b.intValue();
		return type;
	}
	
	/**
	 * Gets the otherObjectTypeID of this ObjectDigestInfo.
	 * @return the otherObjectTypeID as an object identifier.	 
	 */
	public String getOtherObjectTypeID () {
		// Returns null when the component is absent, not an empty string.
		return otherObjectTypeID.isOptional()?null:otherObjectTypeID.toString();
	}
	
	/**
	 * Gets the digestAlgorithm of this ObjectDigestInfo.
	 * @return the digestAlgorithm as an object identifier and its optional parameters.	
	 */
	public AlgorithmIdentifier getDigestAlgorithm () {
		return digestAlgorithm;
	}
	
	/**
	 * Gets the objectDigest of this ObjectDigestInfo.
	 * @return the objectDigest as an octet string.	
	 */
	public byte[] getObjectDigest () {
		return objectDigest.getBytes();
	}
	
	/**
	 * Compares two ObjectDigestInfo.
	 * @param obj the object to be compared.
	 * @return		true if and only if obj is a ObjectDigestInfo and their hash codes and DER
	 * 				encodings match, false otherwise.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof ObjectDigestInfo))
			return false;
		return obj.hashCode() == this.hashCode() && super.equals(obj);
	}
	
	/**
	 * Gets the hash code of this ObjectDigestInfo.
	 * 
	 * @return the hash code.
	 */
	public int hashCode () {
		// All components are combined by XOR. otherObjectTypeID counts only when present, and an
		// unset type contributes -1.
		int hash = getDigestedObjectType();
		if (!otherObjectTypeID.isOptional()) 
			hash ^= otherObjectTypeID.hashCode();
		hash ^= digestAlgorithm.hashCode() ^ (Arrays.hashCode(getObjectDigest()));
		return hash;
	}
	
	/**
	 * Creates a printable representation of this ObjectDigestInfo object.
	 * 
	 * @return the string describing this object.
	 */
	public String toString () {
		String out = "\nObjectDigestInfo [";
		out += "\n  digestedObjectType: " + getDigestedObjectType();
		if (!otherObjectTypeID.isOptional())
			out += "\n  otherObjectTypeID: " + otherObjectTypeID.toString();
		// The algorithm is printed as the array of its components.
		out += "\n  digestAlgorithm: " + Arrays.toString(digestAlgorithm.toArray());
		out += "\n  objectDigest   :" + Hex.encodeWithSpace(getObjectDigest());
		out += "\n]";
		return out;
	}

}
