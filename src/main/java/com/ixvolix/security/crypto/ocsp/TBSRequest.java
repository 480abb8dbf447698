package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;

import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * TBSRequest ::= SEQUENCE {
 *    version             [0]     EXPLICIT Version DEFAULT v1,
 *    requestorName       [1]     EXPLICIT GeneralName OPTIONAL,
 *    requestList                 SEQUENCE OF Request,
 *    requestExtensions   [2]     EXPLICIT Extensions OPTIONAL }
 * </pre>
 * A new TBSRequest is version 1 (not encoded, as DER requires for the DEFAULT) and carries only
 * the Requests added with addRequest.
 */
public final class TBSRequest extends ASN1Sequence
{
    private ASN1TaggedType version_;
    private ASN1TaggedType requestorName_;
    private ASN1SequenceOf requestList_;
    private ASN1TaggedType requestExtensions_;

    public TBSRequest()
    {
        super(4);

        version_ = new ASN1TaggedType(0, new ASN1Integer(0), true, true);
        add(version_);

        requestorName_ = new ASN1TaggedType(1, new GeneralName(), true, true);
        add(requestorName_);

        requestList_ = new ASN1SequenceOf(Request.class);
        add(requestList_);

        requestExtensions_ = new ASN1TaggedType(2, new ASN1SequenceOf(X509Extension.class), true, true);
        add(requestExtensions_);
    }

    /**
     * Adds a Request (a CertID) to the requestList.
     */
    public void addRequest(Request request)
    {
        requestList_.add(request);
    }

    /**
     * Returns the requestList: the Requests in their order.
     */
    public List getRequestList()
    {
        return requestList_;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("TBSRequest [");
        for(Iterator it = requestList_.iterator(); it.hasNext();)
        {
            buf.append(it.next());
        }
        buf.append("\n  ]");
        return buf.toString();
    }
}
