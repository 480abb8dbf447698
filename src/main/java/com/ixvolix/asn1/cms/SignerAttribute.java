/*
 * Models a CMS signer attribute as a DER sequence holding a single choice: claimed attributes
 * under context tag 0 or an attribute certificate under tag 1. The no-argument constructor
 * registers both tagged alternatives so decoding can match either. Each one-value constructor
 * fixes the choice to one alternative. Decoding starts from that empty form, then reads the tag
 * that arrived, keeps only that alternative's field and caches the input bytes for getEncoded.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;

import java.io.IOException;

public class SignerAttribute extends ASN1Sequence {

	private ClaimedAttributes claimedAttributes = null;
	private ASN1TaggedType claimedAttributesTagged;
	
	private AttributeCertificate certifiedAttributes = null;
	private ASN1TaggedType certifiedAttributesTagged;
	
	/**
	 * Cached DER bytes, set by the byte-array constructor or by the first getEncoded call; once
	 * set, getEncoded returns them as they are.
	 */
	private byte[] derEncoded;
	
	/**
	 * Both tagged alternatives sit in the choice so that DER decoding can accept either tag; the
	 * byte-array constructor relies on this.
	 */
	public SignerAttribute() {
		super();
		ASN1Choice choice = new ASN1Choice();
		claimedAttributes = new ClaimedAttributes();
		claimedAttributesTagged = new ASN1TaggedType(0, claimedAttributes, true, false);
		choice.addType(claimedAttributesTagged);
		certifiedAttributes = new AttributeCertificate();
		certifiedAttributesTagged = new ASN1TaggedType(1, certifiedAttributes, true, false);
		choice.addType(certifiedAttributesTagged);
		this.add(choice);
	}

	/**
	 * A null argument yields an empty ClaimedAttributes; certifiedAttributes stays null, which
	 * hashCode and toString use to tell which alternative is held.
	 */
	public SignerAttribute(ClaimedAttributes caAttrs) {
		super();
		ASN1Choice choice = new ASN1Choice();
		claimedAttributes = caAttrs != null ? caAttrs : new ClaimedAttributes();
		claimedAttributesTagged = new ASN1TaggedType(0, claimedAttributes, true, false);
		choice.setInnerType(claimedAttributesTagged);
		this.add(choice);
	}
	
	public SignerAttribute(AttributeCertificate acAttrs) {
		super();
		ASN1Choice choice = new ASN1Choice();
		certifiedAttributes = acAttrs != null ? acAttrs : new AttributeCertificate();
		certifiedAttributesTagged = new ASN1TaggedType(1, certifiedAttributes, true, false);
		choice.setInnerType(certifiedAttributesTagged);
		this.add(choice);
	}
	
	public SignerAttribute(byte[] encoded) throws IOException {
		this();
		ASN1Tools.derDecode(encoded, this);
		// After decoding, the choice's inner type is whichever tagged alternative matched the
		// input.
		ASN1Type choice = ((ASN1Choice) this.get(0)).getInnerType();
		if (!(choice instanceof ASN1TaggedType)) {
			throw new IOException("Inner object type of SignerAttribute is incorrect.");
		}
		ASN1TaggedType tt = (ASN1TaggedType) choice;
		ASN1Type innerType = tt.getInnerType();
		// Only tags 0 and 1 are accepted, and the tag picks which field receives the decoded
		// alternative (the other one becomes null); any other tag fails with IOException.
		if (tt.getTag()==0) {
			this.claimedAttributesTagged = tt;
			// decoded in place its attribute list stays empty, so it is re-read from its encoding
			this.claimedAttributes=new ClaimedAttributes(ASN1Tools.derEncode(innerType));
			this.certifiedAttributes=null;
		} else if (tt.getTag()==1) {
			this.certifiedAttributesTagged = tt;
			this.certifiedAttributes=(AttributeCertificate)innerType;
			this.claimedAttributes=null;
		} else {
			throw new IOException("ASN1TaggedType of SignerAttribute is incorrect.");
		}	
		// Keeping the input means getEncoded returns these exact bytes instead of re-encoding.
		this.derEncoded = encoded;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		if (this.derEncoded==null) {
			this.derEncoded = ASN1Tools.derEncode(this);
		}
		return this.derEncoded;
	}

	@Override
	public int hashCode() {
		// The hash comes from the non-null alternative, checked claimed first, and is 0 when
		// neither is set.
		int hash = 0x00;
		if (claimedAttributes!=null) {
			hash = this.claimedAttributes.hashCode();
		}
		else if (this.certifiedAttributes!=null) {
			hash = this.certifiedAttributes.hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SignerAttribute)) {
			return false;
		}
		// Differing hashes reject early; otherwise the sequence comparison in super.equals
		// decides.
		return obj.hashCode()==this.hashCode() && super.equals(obj);
	}

	@Override
	public String toString() {
		String str = "\nSignerAttribute [";
		if (this.claimedAttributes!=null) {
			str+="\n  "+this.claimedAttributes.toString();
		}
		else if (this.certifiedAttributes!=null) {
			str+="\n  "+this.certifiedAttributes.toString();
			
		}
		else {
			str+=" NOT Initialized.";
		}
		str+="\n]";
		return str;
	}

	/**
	 * Returns null after constructing or decoding the certificate alternative.
	 */
	public ClaimedAttributes getClaimedAttributes() {
		return claimedAttributes;
	}

	public AttributeCertificate getCertifiedAttributes() {
		return certifiedAttributes;
	}

}
