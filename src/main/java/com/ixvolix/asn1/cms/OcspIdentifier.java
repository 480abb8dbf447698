package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.security.crypto.ocsp.ResponderID;

import java.io.IOException;

/**
 * 	OcspIdentifier 		::= 	SEQUENCE {
 *							ocspResponderID			ResponderID,
 *							producedAt				GeneralizedTime
 *							 }
 */
public class OcspIdentifier extends ASN1Sequence {
		
	private ResponderID ocspResponderID;
	private ASN1GeneralizedTime producedAt;
	
	private byte[] derEncoded;
	
	/**
	 * Constructs a OcspIdentifier object.
	 */
	public OcspIdentifier () {
		// The order is fixed: responder ID at index 0 and producedAt at index 1.
		ocspResponderID = new ResponderID();
		add(ocspResponderID);
				
		producedAt = new ASN1GeneralizedTime();
		add(producedAt);
	}
	
	/**
	 * Constructs a OcspIdentifier object.
	 */
	public OcspIdentifier (ResponderID ocspResponderID, ASN1GeneralizedTime producedAt)
		throws IOException {
		// Both values are required. A null argument raises the checked IOException, not
		// IllegalArgumentException.
		if ((producedAt != null) && (ocspResponderID != null)) {
			this.ocspResponderID = ocspResponderID;
			add(this.ocspResponderID);
			
			this.producedAt = producedAt;
			add(this.producedAt);
		}
		else {
			throw new IOException("OcspIdentifier input parameters must be not null.");
		}
	}
	
	/**
	 * Constructs a OcspIdentifier object.
	 * 
	 * @param derEncoded			the binary data of identifier.
	 */
	public OcspIdentifier (byte[] derEncoded) {
		this();
		
		// Exceptions from derDecode propagate unchanged; nothing wraps them here.
		ASN1Tools.derDecode(derEncoded, this);
		
		// The input array is kept and returned by getEncoded.
		this.derEncoded = derEncoded;
	}
	
	/**
	 * The DER encoding of this OcspIdentifier.
	 */
	public byte[] getEncoded () {
		// Objects built without an encoding are encoded on the first call. After that, the cached
		// array is returned.
		if (derEncoded == null)
			derEncoded = ASN1Tools.derEncode(this);
		
		return derEncoded;
	}
	
	/**
	 * Returns the hash code of the this OcspIdentifier
	 * object.
	 * 
	 * @return the hash code of this object.
	 */
	public int hashCode () {
		// Combines both components by XOR.
		int hash = ocspResponderID.hashCode();
		hash = hash ^ producedAt.hashCode();
		return hash;
	}
	
	/**
	 * Compares this OcspIdentifier with other object.
	 * 
	 * @param obj the object to be compare to.
	 * 
	 * @return true if and only if obj is a OcspIdentifier
	 * 				   and their hash codes and DER encodings are equal
	 * 				   false otherwise.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof OcspIdentifier)) {
			return false;
		}
		return obj.hashCode() == this.hashCode() && super.equals(obj);
	}
	
	/**
	 * Creates a printable representation of this OcspIdentifier object.
	 * 
	 * @return the string describing this object.
	 */
	public String toString () {
		String out = "\nOcspIdentifier [";
		
		out += "\n     ocspResponderID: " + ocspResponderID.toString();
		// The text depends on the default locale and time zone.
		out += "\n     producedAt: " + producedAt.getDate().toLocaleString();
		out += "\n]";
		return out;
	}
}
