package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;

/**
 * <pre>
 * ResponseBytes ::= SEQUENCE {
 *    responseType   OBJECT IDENTIFIER,
 *    response       OCTET STRING }
 * </pre>
 * For id-pkix-ocsp-basic (1.3.6.1.5.5.7.48.1.1) the response is the DER encoding of a
 * BasicOCSPResponse.
 */
public final class ResponseBytes extends ASN1Sequence
{
    private static final String ID_PKIX_OCSP_BASIC = "1.3.6.1.5.5.7.48.1.1";

    private ASN1ObjectIdentifier responseType_;
    private ASN1OctetString      response_;

    /**
     * Builds the template to decode into.
     */
    public ResponseBytes()
    {
        super(2);

        responseType_ = new ASN1ObjectIdentifier();
        add(responseType_);

        response_ = new ASN1OctetString();
        add(response_);
    }

    /**
     * Decodes the DER encoding of a ResponseBytes.
     */
    public ResponseBytes(byte[] encoded)
        throws IOException
    {
        this();

        ASN1Tools.derDecode(encoded, this);
    }

    /**
     * Builds the ResponseBytes of type id-pkix-ocsp-basic holding the (signed) basicResponse.
     */
    public ResponseBytes(BasicOCSPResponse basicResponse)
        throws IOException
    {
        this();

        responseType_ = new ASN1ObjectIdentifier(ID_PKIX_OCSP_BASIC);
        set(0, responseType_);

        response_ = new ASN1OctetString(basicResponse.getEncoded());
        set(1, response_);
    }

    public ASN1ObjectIdentifier getResponseType()
    {
        return responseType_;
    }

    /**
     * Decodes the response as a BasicOCSPResponse.
     */
    public BasicOCSPResponse getBasicOCSPResponse()
        throws IOException
    {
        return new BasicOCSPResponse(response_.getByteArray());
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("\n ResponseBytes [\n  responseType: ").append(responseType_);
        if(ID_PKIX_OCSP_BASIC.equals(responseType_.toString()))
        {
            try
            {
                buf.append(getBasicOCSPResponse().toString());
            }
            catch(Exception e)
            {
                buf.append("\n  Error BasicOCSPResponse: ").append(e.getMessage());
            }
        }
        buf.append("\n ]");
        return buf.toString();
    }
}
