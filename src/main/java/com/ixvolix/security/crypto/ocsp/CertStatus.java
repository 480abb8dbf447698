/*
 * Represents an OCSP certificate status as an ASN.1 choice of three non-explicitly tagged
 * alternatives: [0] NULL for good, [1] RevokedInfo for revoked and [2] NULL for unknown. The
 * current state is the choice's inner type, which the is-methods compare by equals against the
 * stored alternatives. setGood, setUnknown and setRevokedInfo switch the state, and the byte
 * constructor decodes and then picks up any revocation details.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;

public final class CertStatus extends ASN1Choice
{
    private ASN1TaggedType  goodTag_ = new ASN1TaggedType(0, new ASN1Null(), false);
    private ASN1TaggedType  revokedTag_;
    private ASN1TaggedType  unknownTag_;
    private RevokedInfo     revokedInfo_;

    public CertStatus()
    {
    	addType(goodTag_);
    	
    	revokedInfo_ = new RevokedInfo();
        revokedTag_ = new ASN1TaggedType(1, revokedInfo_, false);
        addType(revokedTag_);
        
        unknownTag_ = new ASN1TaggedType(2, new ASN1Null(), false);
        addType(unknownTag_);
    }
    
    public CertStatus(byte[] bytes)
    	throws IOException
    {
    	this();
    	
    	ASN1Tools.derDecode(bytes, this);
    	
    	// After decoding, the inner type is the tagged alternative that matched; only tag 1
    	// carries details, so for the other tags revokedInfo_ stays the empty template.
    	ASN1TaggedType type = (ASN1TaggedType) getInnerType();
    	if(type.getTag() == 1)
    	{
    		revokedInfo_ = (RevokedInfo)type.getInnerType();
    	}
    }
    
    public void setRevokedInfo(RevokedInfo revokedInfo)
    		throws IOException
    {
    	if(revokedInfo == null)
    	{
    		throw new IOException("RevokedInfo is null.");
    	}
    	
    	revokedInfo_ = revokedInfo;
    	// A new wrapper replaces revokedTag_, so isRevoked compares against the same object that
    	// now becomes the inner type.
    	revokedTag_ = new ASN1TaggedType(1, revokedInfo_, false);
    	setInnerType(revokedTag_);
    }
    
    public boolean isGood()
    {
    	return getInnerType().equals(goodTag_);
    }
    
    public void setGood()
    {
    	setInnerType(goodTag_);
    }
    
    public boolean isUnknown()
    {
    	return getInnerType().equals(unknownTag_);
    }
    
    public void setUnknown()
    {
    	setInnerType(unknownTag_);
    }
    
    public boolean isRevoked()
    {
    	return getInnerType().equals(revokedTag_);
    }
    
    public RevokedInfo getRevokedInfo()
    {
    	// Returns null unless the status is revoked, even though revokedInfo_ still holds the
    	// template instance.
    	if(isRevoked())
    	{
    		return revokedInfo_;
    	}
    	return null;
    }
    
	public String toString()
	{
		StringBuffer buf = new StringBuffer("\nCertStatus: ");
		
		if(isGood())
		{
			buf.append("\n Good");
		}
		else if(isUnknown())
		{
			buf.append("\n Unknown");
		}
		else if(isRevoked())
		{
			buf.append("\n Revoked { \n   ").append(revokedInfo_.toString()).append("\n    }");
		}
		// If none of the three checks matches, only the header and this closing line are produced.
		buf.append("\n ]");
		
		return buf.toString();
	}
}
