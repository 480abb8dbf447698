package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x501.Name;

import java.math.BigInteger;

/**
 * CMS IssuerAndSerialNumber: names a certificate by its issuer and serial number.
 *
 * <pre>
 * IssuerAndSerialNumber ::= SEQUENCE {
 *     issuer        Name,
 *     serialNumber  CertificateSerialNumber }
 * </pre>
 */
public class IssuerAndSerialNumber extends ASN1Sequence {

    private Name issuer_;
    private ASN1Integer serialNumber_;

    /**
     * Builds the empty template that decoding fills in place.
     */
    public IssuerAndSerialNumber() {
        super(2);
        issuer_ = new Name();
        add(issuer_);
        serialNumber_ = new ASN1Integer();
        add(serialNumber_);
    }

    public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
        super(2);
        issuer_ = issuer;
        add(issuer_);
        serialNumber_ = new ASN1Integer(serialNumber);
        add(serialNumber_);
    }

    /**
     * Decodes the DER encoding of an IssuerAndSerialNumber; IllegalArgumentException if it is
     * malformed.
     */
    public IssuerAndSerialNumber(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    public Name getName() {
        return issuer_;
    }

    public BigInteger getSerialNumber() {
        return serialNumber_.getBigInteger();
    }

    /**
     * Issuer name and serial number; SignerIdentifier compares and hashes this text.
     */
    public String toString() {
        return "\nIssuerAndSerialNumber [\n  issuer      : " + issuer_.getName()
                + "\n  serialNumber: " + serialNumber_.getBigInteger() + "\n]";
    }
}
