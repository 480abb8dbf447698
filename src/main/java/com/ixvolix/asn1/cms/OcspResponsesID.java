package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;

/**
 * OcspResponsesID 	::= 	SEQUENCE {
 *							ocspIdentifier			OcspIdentifier,
 *							ocspRepHash				OtherHash OPTIONAL
 *							}
 *	
 *
 */
public class OcspResponsesID extends ASN1Sequence {

	private byte[] derEncoded;
	
	private OcspIdentifier ocspIdentifier;
	private OtherHash ocspRepHash;
		
	/**
	 * Constructs a OcspResponsesID object.
	 */
	public OcspResponsesID () {
		// The order is fixed: identifier at index 0 and ocspRepHash at index 1, matching the set()
		// indices below.
		ocspIdentifier = new OcspIdentifier();
		add(ocspIdentifier);
		
		ocspRepHash = new OtherHash();
		// Absent by default. It becomes present through decoding or setOcspRepHash.
		ocspRepHash.setOptional(true);
		add(ocspRepHash);
	}
	
	/**
	 * Constructs a OcspResponsesID object.
	 * 
	 * @param derEncoded			the binary data of identifier.
	 */
	public OcspResponsesID (byte[] derEncoded) {
		this();
				
		ASN1Tools.derDecode(derEncoded, this);
		
		this.derEncoded = derEncoded;
	}
	
	/**
	 * This method sets the ocspIdentifier element.
	 * @param ocspIdentifier must be not null.
	 */
	public void setOcspIdentifier (OcspIdentifier ocspIdentifier) throws IOException {
		// A null identifier raises the checked IOException.
		if (ocspIdentifier == null) {
			throw new IOException("The ocspIdentifier must be not null.");
		}
		
		this.ocspIdentifier = ocspIdentifier;
		set(0, this.ocspIdentifier);
		derEncoded = null;
	}
	
	/**
	 * Gets the ocspIdentifier associated
	 * to this OcspResponsesID.
	 * 
	 * @return the ocspIdentifier.
	 */
	public OcspIdentifier getOcspIdentifier () {
		return this.ocspIdentifier;
	}
	
	/**
	 * Sets the ocspRepHash element associated to this
	 * object.
	 * 
	 * @param ocspRepHash the ocspRepHash of this object (optional).
	 */
	public void setOcspRepHash (OtherHash ocspRepHash) throws IOException {
		// A null value is rejected, so this method cannot mark the hash absent again.
		if (ocspRepHash == null) {
			throw new IOException("The ocspRepHash must be not null.");
		}
		
		this.ocspRepHash = ocspRepHash;
		// Clearing optional is what makes hashCode and toString count this component.
		this.ocspRepHash.setOptional(false);
		set(1, this.ocspRepHash);
		derEncoded = null;
	}
	
	/**
	 * Gets the ocspRepHash element of this OcspResponsesID.
	 * 
	 * @return the ocspRepHash.
	 */
	public OtherHash getOcspRepHash () {
		return this.ocspRepHash;
	}
	
	/**
	 * The DER encoding of this OcspResponsesID.
	 */
	public byte[] getEncoded () {
		if (derEncoded == null)
			derEncoded = ASN1Tools.derEncode(this);
		
		return derEncoded;
	}
	
	/**
	 * Returns the hash code of the OcspResponsesID
	 * object.
	 * 
	 * @return the hash code of this object.
	 */
	public int hashCode () {
		int hash = ocspIdentifier.hashCode();
		// Only a present ocspRepHash changes the hash; otherwise the identifier's hash is used
		// alone.
		if (!ocspRepHash.isOptional()) {
			hash = hash ^ ocspRepHash.hashCode();
		}
		return hash;
	}
	
	/**
	 * Compares this OcspResponsesID with other object.
	 * 
	 * @param obj the object to be compare to.
	 * 
	 * @return true if and only if obj is a OcspResponsesID
	 * 				   and their hash codes and DER encodings are equal
	 * 				   false otherwise.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof OcspResponsesID)) {
			return false;
		}
		
		return obj.hashCode() == this.hashCode() && super.equals(obj);
	}
	
	/**
	 * Creates a printable representation of this OcspResponsesID object.
	 * 
	 * @return the string describing this object.
	 */
	public String toString () {
		String out = "\nOcspResponsesID [";
		
		out += "\n   " + ocspIdentifier.toString();
		if (!ocspRepHash.isOptional())
			out += "\n   " + ocspRepHash.toString();
		out += "\n]";
		return out;
	}
	
}
