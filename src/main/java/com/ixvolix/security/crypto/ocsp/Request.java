package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.X509Extension;

/**
 * <pre>
 * Request ::= SEQUENCE {
 *    reqCert                     CertID,
 *    singleRequestExtensions     [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public final class Request extends ASN1Sequence
{
    private CertID         reqCert_;
    private ASN1TaggedType singleRequestExtensions_;

    /**
     * Builds the template to decode into.
     */
    public Request()
    {
        super(2);

        reqCert_ = new CertID();
        add(reqCert_);

        singleRequestExtensions_ = new ASN1TaggedType(0, new ASN1SequenceOf(X509Extension.class), true, true);
        add(singleRequestExtensions_);
    }

    /**
     * Builds a Request for the certificate that certID identifies.
     */
    public Request(CertID certID)
    {
        this();

        reqCert_ = certID;
        set(0, reqCert_);
    }

    public CertID getCertID()
    {
        return reqCert_;
    }

    public String toString()
    {
        return "\n Request [" + reqCert_.toString() + "\n ]";
    }
}
