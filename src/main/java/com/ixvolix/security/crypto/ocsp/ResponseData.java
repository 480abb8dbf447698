package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * ResponseData ::= SEQUENCE {
 *    version              [0] EXPLICIT Version DEFAULT v1,
 *    responderID              ResponderID,
 *    producedAt               GeneralizedTime,
 *    responses                SEQUENCE OF SingleResponse,
 *    responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 * </pre>
 * A decoded ResponseData encodes again to the same bytes (the signature is over them).
 */
public final class ResponseData extends ASN1Sequence
{
    private ASN1TaggedType      version_;
    private ResponderID         responderID_;
    private ASN1GeneralizedTime producedAt_;
    private ASN1SequenceOf      responses_;
    private ASN1TaggedType      responseExtensions_;

    /**
     * Builds the template to decode into.
     */
    public ResponseData()
    {
        super(5);

        version_ = new ASN1TaggedType(0, new ASN1Integer(0), true, true);
        add(version_);

        responderID_ = new ResponderID();
        add(responderID_);

        producedAt_ = new ASN1GeneralizedTime();
        add(producedAt_);

        responses_ = new ASN1SequenceOf(SingleResponse.class);
        add(responses_);

        responseExtensions_ = new ASN1TaggedType(1, new ASN1SequenceOf(X509Extension.class), true, true);
        add(responseExtensions_);
    }

    /**
     * Decodes the DER encoding of a ResponseData.
     */
    public ResponseData(byte[] encoded)
        throws IOException
    {
        this();

        ASN1Tools.derDecode(encoded, this);
    }

    /**
     * Builds a ResponseData (responder side) with no responses yet.
     */
    public ResponseData(ResponderID responderID, Date producedAt)
    {
        this();

        responderID_ = responderID;
        set(1, responderID_);

        producedAt_.setDate(producedAt);
    }

    /**
     * Adds the response for one certificate.
     */
    public void addResponse(SingleResponse singleResponse)
    {
        responses_.add(singleResponse);
    }

    /**
     * Returns the responses: the SingleResponses in their order.
     */
    public List getResponses()
    {
        return responses_;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("ResponseData [");
        buf.append("\n responderID: ").append(responderID_.toString());
        buf.append("\n producedAt : ").append(producedAt_.getDate());
        for(Iterator it = responses_.iterator(); it.hasNext();)
        {
            buf.append(it.next());
        }
        buf.append("\n ]");
        return buf.toString();
    }
}
