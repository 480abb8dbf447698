/*
 * Models one OCSP SingleResponse as an ASN1Sequence whose components are added in ASN.1 order, so
 * index 0 is certID and 1 is certStatus. The no-argument constructor builds empty members for
 * decoding to fill. The responder constructor reuses it, then swaps in the caller's objects; the
 * getters read whatever the fields hold.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.X509Extension;

import java.util.Date;

/**
 * <pre>
 * SingleResponse ::= SEQUENCE {
 *    certID                       CertID,
 *    certStatus                   CertStatus,
 *    thisUpdate                   GeneralizedTime,
 *    nextUpdate         [0]       EXPLICIT GeneralizedTime OPTIONAL,
 *    singleExtensions   [1]       EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public final class SingleResponse extends ASN1Sequence
{
    private CertID              certID_;
    private CertStatus          certStatus_;
    private ASN1GeneralizedTime thisUpdate_;
    private ASN1TaggedType      nextUpdate_;
    private ASN1TaggedType      singleExtensions_;

    /**
     * Builds the template to decode into.
     */
    public SingleResponse()
    {
        super(5);

        certID_ = new CertID();
        add(certID_);

        certStatus_ = new CertStatus();
        add(certStatus_);

        thisUpdate_ = new ASN1GeneralizedTime();
        add(thisUpdate_);

        // nextUpdate and singleExtensions are built here only; the responder constructor leaves
        // both as created.
        nextUpdate_ = new ASN1TaggedType(0, new ASN1GeneralizedTime(), true, true);
        add(nextUpdate_);

        singleExtensions_ = new ASN1TaggedType(1, new ASN1SequenceOf(X509Extension.class), true, true);
        add(singleExtensions_);
    }

    /**
     * Builds the response for one certificate (responder side), without nextUpdate.
     */
    public SingleResponse(CertID certID, CertStatus certStatus, Date thisUpdate)
    {
        this();

        // The field and slot 0 change together: set decides what is encoded, the field what
        // getCertID returns.
        certID_ = certID;
        set(0, certID_);

        certStatus_ = certStatus;
        set(1, certStatus_);

        // No set is needed, because the date goes into the object already at index 2.
        thisUpdate_.setDate(thisUpdate);
    }

    public CertID getCertID()
    {
        return certID_;
    }

    public CertStatus getCertStatus()
    {
        return certStatus_;
    }

    public Date getThisUpdate()
    {
        return thisUpdate_.getDate();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("\n SingleResponse [");
        buf.append(certID_.toString());
        buf.append(certStatus_.toString());
        buf.append("\n  thisUpdate: ").append(thisUpdate_.getDate());
        // nextUpdate is printed only when its tagged type is not marked optional, the same test
        // RevokedInfo uses for a present reason.
        if(!nextUpdate_.isOptional())
        {
            buf.append("\n  nextUpdate: ").append(((ASN1GeneralizedTime)nextUpdate_.getInnerType()).getDate());
        }
        buf.append("\n ]");
        return buf.toString();
    }
}
