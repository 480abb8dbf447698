/*
 * Models the CMS EncryptedData value as a two-element ASN.1 sequence: a version integer followed
 * by an EncryptedContentInfo. Each constructor adds the components in that order, so index 0 is
 * always the version and index 1 the content info. The byte-array constructor first builds empty
 * components and then lets DER decoding fill them in place. All key, data and cipher operations
 * are passed to the same info_ instance, so state set up by the key constructor or init is what
 * setData, getData and the crypt methods later use.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.NoSuchElementException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/** 
 * Represents EncryptedData from CMS Syntax standard.
<pre>
EncryptedData ::= SEQUENCE {
      version CMSVersion,
      encryptedContentInfo EncryptedContentInfo }
</pre>
*/
public class EncryptedData extends ASN1Sequence implements ASN1RegisteredType {

	/** The OID of this type. */
	public static final String OID = "1.2.840.113549.1.7.6"; 
	/**
	 * Holds the same arcs as OID in integer form; getOID builds a new identifier object from them
	 * on every call.
	 */
	private static final int[] OID_ = {1,2,840,113549,1,7,6};
	
	protected ASN1Integer version_;
	protected EncryptedContentInfo info_;

	/** Create new empty object. */
	public EncryptedData() {
		super(2);
		version_ = new ASN1Integer(0);
		info_ = new EncryptedContentInfo();
		// The add order must match the SEQUENCE definition, because decoding fills these exact
		// objects by position.
		add(version_);
		add(info_);
	}

	/**
	 * Creates new instance of EncryptedData with specified data.
	 */
	public EncryptedData(String algorithm, SecretKey key, AlgorithmParameters params)
		throws InvalidAlgorithmParameterException {	
		super(2);
		// Both checks run before any field is assigned; params is not checked and goes to
		// EncryptedContentInfo unchanged.
		if ( algorithm==null || key==null )
			throw new NullPointerException(
				"Encryption Algorithm or Encryption Key is null!");
		version_ = new ASN1Integer( 0 );
		info_ = new EncryptedContentInfo(algorithm, key, params);
		add(version_);
		add(info_);
	}

	/**
	 * Loads EncryptedData from DER encoding.
	 */
	public EncryptedData(byte[] data) throws IOException {
		// Decoding needs the default version and content info objects that the no-argument
		// constructor registers.
		this();
		try {
			ASN1Tools.derDecode(data,this);
		} catch (Exception ee) {
			throw new IOException("EncryptedData: "+ee.getMessage());
		}
	}

	public void init(SecretKey key) throws GeneralSecurityException {
		info_.init(key);
	}

	public ASN1ObjectIdentifier getOID() { return new ASN1ObjectIdentifier(OID_); }
	public byte[] getEncryptedContent() { return info_.getEncryptedContent(); }
	public String getAlgorithm() throws IllegalStateException { return info_.getAlgorithm(); }
	public SecretKey getSecretKey() throws IllegalStateException { return info_.getSecretKey(); }
	public EncryptedContentInfo getContentInfo() { return info_; }
	public boolean isReady() { return info_.isReady(); }

	public void setData(InputStream in) throws IOException, GeneralSecurityException {
		info_.setData(in);
	}

	public byte[] getData() throws GeneralSecurityException, NoSuchElementException {
		return info_.getData();
	}
	
	public void decryptData(InputStream in,OutputStream out) throws IOException, GeneralSecurityException {
		info_.crypt(in,out,Cipher.DECRYPT_MODE);
	}

	public void encryptData(InputStream in,OutputStream out) throws IOException, GeneralSecurityException {
		info_.crypt(in,out,Cipher.ENCRYPT_MODE);
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("EncryptedData [")
		   .append("\nVersion : ")
		   .append(version_.getBigInteger())
		   .append("\nEncryptedContentInfo [")
		   .append(info_)
		   .append("\n\n]\n]");
		return str.toString();
	}

	public boolean equals(Object o) {
		if (!(o instanceof EncryptedData)) return false;
		// A hash mismatch rejects early; matching hashes still require the sequence-level equality
		// check.
		return o.hashCode() == hashCode() && super.equals(o);
	}

	public int hashCode() {
		// For example, with version 0 the BigInteger hash is 0, so the result is just
		// info_.hashCode().
		return version_.getBigInteger().hashCode()+
		       info_.hashCode();
	}

	/**
	 * intValue keeps only the low 32 bits if the decoded version is larger than an int.
	 */
	public int getVersion_() { return version_.getBigInteger().intValue(); }

}
