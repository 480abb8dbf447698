/*
 * Models a CMS EncryptionInfo as a sequence of an object identifier and an open-type value, with
 * the identifier always added first. It also caches the DER encoding. When an object is decoded,
 * the input bytes themselves become the cache. Otherwise getEncoded computes the encoding on its
 * first call and keeps it. Nothing clears the cache afterwards.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.exceptions.ResolverException;

import java.io.IOException;

/**
 * Represents EncryptionInfo from CMS Syntax standard.
<pre>
   EncryptionInfo ::= SEQUENCE {
      encryptionInfoType   EncryptionInfType
      encryptionInfoValue  EncryptionInfValue
   }

   EncryptionInfType ::= OBJECT IDENTIFIER

   EncryptionInfValue ::= ANY
</pre>
 
 */
public class EncryptionInfo extends ASN1Sequence {

	/**
	 * These two identifier constants are public and not referenced by this class.
	 */
	public static final String id_aa_er_internal = "1.2.840.113549.1.9.16.2.49";
	public static final String id_aa_er_external = "1.2.840.113549.1.9.16.2.50";

   private ASN1ObjectIdentifier encryptionInfoType;
   private ASN1OpenType encryptionInfoValue;

	/**
	 * Once set, getEncoded returns this array even if a component is later changed through its
	 * getter.
	 */
	private byte[] derEncoded;

	/** Create new empty object. */
	public EncryptionInfo() {
		encryptionInfoType = new ASN1ObjectIdentifier();
		add( encryptionInfoType );
		encryptionInfoValue = new ASN1OpenType();
		add( encryptionInfoValue );
	}
	
	public EncryptionInfo(ASN1ObjectIdentifier encryptionInfoType, ASN1OpenType encryptionInfoValue) throws IOException {
		// Both components are checked before either is added, so a rejected call leaves the
		// sequence empty.
		if ( encryptionInfoType==null || encryptionInfoValue==null )
			throw new IOException("The parameters of EncryptionInfo must be not null.");
		this.encryptionInfoType = encryptionInfoType;
		add( this.encryptionInfoType );
		this.encryptionInfoValue = encryptionInfoValue;
		add( this.encryptionInfoValue );
	}

	/**
	 * Loads EncryptionInfo from DER encoding.
	 */
	public EncryptionInfo(byte[] data) {
		this();
		ASN1Tools.derDecode( data, this );
		// The caller's array is stored as the cached encoding as-is, not copied.
		derEncoded = data;
	}

	public byte[] getEncoded() {
		if ( derEncoded==null )
			derEncoded = ASN1Tools.derEncode( this );
		return derEncoded;
	}

	public int hashCode() {
		// XOR of the two component hashes; equals uses this as a quick reject before the sequence
		// comparison.
		return encryptionInfoType.hashCode() ^
		encryptionInfoValue.hashCode();
	}

	public boolean equals(Object o) {
		if ( !(o instanceof EncryptionInfo) ) return false;
		return o.hashCode()==hashCode() && super.equals(o);
	}

	public String toString() {
		try {
			// Resolving the inner type can fail; the failure is rethrown as a RuntimeException
			// carrying only its message.
			String str = "\nOtherRevVals ["+
			"\n     encryptionInfoType : " + encryptionInfoType.toString() +
			"\n     encryptionInfoValue: " + encryptionInfoValue.getInnerType().toString() ;
			str+="\n]";
			return str;
		} catch (Exception ee) { throw new RuntimeException(ee.getMessage()); }
	}

	public ASN1ObjectIdentifier getEncryptionInfoType() {
		return encryptionInfoType;
	}

	public ASN1Type getEncryptionInfoValue() throws ResolverException {
		// Returns the resolved content of the open type rather than the wrapper, and it may throw
		// ResolverException.
		return encryptionInfoValue.getInnerType();
	}
	
}
