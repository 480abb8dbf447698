package com.ixvolix.asn1;

/**
 * ASN.1 ENUMERATED (universal tag 10), encoded like an INTEGER.
 */
public class ASN1Enumerated extends ASN1Integer {

    private static final long serialVersionUID = 1L;

    public ASN1Enumerated() {
    }

    public ASN1Enumerated(int n) {
        super(n);
    }

    public int getTag() {
        return 10;
    }
}
