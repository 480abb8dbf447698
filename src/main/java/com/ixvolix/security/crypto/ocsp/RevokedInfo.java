package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Enumerated;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;

import java.util.Date;

/**
 * <pre>
 * RevokedInfo ::= SEQUENCE {
 *    revocationTime              GeneralizedTime,
 *    revocationReason    [0]     EXPLICIT CRLReason OPTIONAL }
 *
 * CRLReason ::= ENUMERATED
 * </pre>
 */
public final class RevokedInfo extends ASN1Sequence
{
    private ASN1GeneralizedTime revocationTime_;
    private ASN1TaggedType      revocationReasonTag_;

    /**
     * Builds the template to decode into.
     */
    public RevokedInfo()
    {
        super(2);

        revocationTime_ = new ASN1GeneralizedTime();
        add(revocationTime_);

        revocationReasonTag_ = new ASN1TaggedType(0, new ASN1Enumerated(), true, true);
        add(revocationReasonTag_);
    }

    /**
     * Builds a RevokedInfo with the revocation time and no reason.
     */
    public RevokedInfo(Date revocationTime)
    {
        this();

        revocationTime_.setDate(revocationTime);
    }

    public Date getRevocationTime()
    {
        return revocationTime_.getDate();
    }

    /**
     * Returns the CRLReason (e.g. 1 keyCompromise), or -1 when no reason is given.
     */
    public int getRevocationReason()
    {
        if(revocationReasonTag_.isOptional())
        {
            return -1;
        }
        return ((ASN1Enumerated)revocationReasonTag_.getInnerType()).getBigInteger().intValue();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("RevokedInfo [\n   revocationTime  : ").append(revocationTime_.getDate());
        if(!revocationReasonTag_.isOptional())
        {
            buf.append("\n   revocationReason: ").append(getRevocationReason());
        }
        buf.append("\n  ]");
        return buf.toString();
    }
}
