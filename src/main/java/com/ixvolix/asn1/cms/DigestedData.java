/*
 * Models the CMS DigestedData structure as a four-slot ASN.1 sequence holding version, digest
 * algorithm, encapsulated content and digest, in that order. Each field mirrors one slot (0 to 3),
 * and each setter updates both so the getters and the encoding stay in step. The decoding
 * constructor first builds typed placeholder slots through the no-argument constructor, decodes
 * into them, then re-reads the fields from the slots.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.util.Hex;

import java.io.IOException;

public class DigestedData extends ASN1Sequence{
	private ASN1Integer version_;
	private AlgorithmIdentifier digestAlgorithm_;
	private EncapsulatedContentInfo encapContentInfo_;
	private ASN1OctetString digest_;

	/**
	 * Arc list of the content type identifier; getOID wraps it in a new object on each call.
	 */
	private static final int[] OID_ = {1, 2, 840, 113549, 1, 7, 5};

	public DigestedData(){
		// The order of the add calls fixes each field's slot index, which the setters and the
		// decoding constructor rely on.
		super(4);

		version_ = new ASN1Integer(0);
		add(version_);

		digestAlgorithm_ = new AlgorithmIdentifier();
		add(digestAlgorithm_);
		
		encapContentInfo_ = new EncapsulatedContentInfo();
		add(encapContentInfo_);
		
		digest_ = new ASN1OctetString();
		add(digest_);
	}

	public DigestedData(byte[] derEncoded) throws IOException{
		// Must run first so the sequence holds placeholders of the expected types for derDecode to
		// fill.
		this();

		try{
			ASN1Tools.derDecode(derEncoded, this);
			// Fields are re-read from the slots so they refer to whatever objects hold the decoded
			// values.
			version_ = (ASN1Integer)get(0);
			digestAlgorithm_ = (AlgorithmIdentifier)get(1);
			encapContentInfo_ = (EncapsulatedContentInfo)get(2);
			digest_ = (ASN1OctetString)get(3);
		}catch(Exception e){
			// Any failure, including a cast failing because a slot holds another type, is rethrown
			// as IOException with the original message.
			throw new IOException("EncryptedData: " + e.getMessage());
		}
	}
	public DigestedData(ASN1Integer version,
		            AlgorithmIdentifier digestAlgorithm,
		            EncapsulatedContentInfo encapContentInfo,
		            ASN1OctetString digest){
	
		// Null arguments are not checked, so a null later fails in hashCode or toString.
		super(4);
		
		version_ = version;
		add(version_);

		digestAlgorithm_ = digestAlgorithm;
		add(digestAlgorithm_);

		encapContentInfo_ = encapContentInfo;
		add(encapContentInfo_);

		digest_ = digest;
		add(digest_);
	}

	public ASN1ObjectIdentifier getOID(){ return new ASN1ObjectIdentifier(OID_); }

	public String toString(){
		StringBuffer ret = new StringBuffer();

		ret.	append("EncryptedData [\n     version : ").append(getVersion().getBigInteger()).
		    append("\n     digestAlgorithm [").append(getDigestAlgorithm()).
		    append("\n     encapContentInfo [").append(getEncapContentInfo()).
		    append("\n     digest_ [").append(Hex.encodeWithSpace(getDigest().getByteArray())).
		    append("\n\n]\n]");
		
		return ret.toString();
	}

	public boolean equals(Object obj){
		if(!(obj instanceof DigestedData))
			return false;
		else
			return obj.hashCode() == hashCode() && super.equals(obj);
	}
	public int hashCode(){
		// Sums the component hashes, taking the version by its numeric value.
		return version_.getBigInteger().hashCode() +
		       digestAlgorithm_.hashCode() +
		       encapContentInfo_.hashCode() +
		       digest_.hashCode();
	}

	public void setVersion(ASN1Integer version){
		// Field and slot must change together; the getters read the field while encoding reads the
		// slot.
		version_ = version;
		set(0, version_);
	}
	public ASN1Integer getVersion(){
		return version_;
	}
	public void setDigestAlgorithm(AlgorithmIdentifier digestAlgorithm){
		digestAlgorithm_ = digestAlgorithm;
		set(1, digestAlgorithm_);
	}
	public AlgorithmIdentifier getDigestAlgorithm(){
		return digestAlgorithm_;
	}
	public void setEncapContentInfo(EncapsulatedContentInfo encapContentInfo){
		encapContentInfo_ = encapContentInfo;
		set(2, encapContentInfo_);
	}
	public EncapsulatedContentInfo getEncapContentInfo(){
		return encapContentInfo_;
	}
	public void setDigest(ASN1OctetString digest){
		digest_ = digest;
		set(3, digest_);
	}
	public ASN1OctetString getDigest(){
		return digest_;
	}
}
