package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1PrintableString;

/**
 * <pre>
 * Iso4217CurrencyCode ::= CHOICE {
 *      alphabetic  PrintableString (SIZE (3)),
 *      numeric     INTEGER (1..999) }
 * </pre>
 */
public class Iso4217CurrencyCode extends ASN1Choice {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the template with both alternatives, to decode into.
     */
    public Iso4217CurrencyCode() {
        addType(new ASN1PrintableString());
        addType(new ASN1Integer());
    }

    /**
     * Selects the alphabetic code, for example "EUR".
     */
    public Iso4217CurrencyCode(String alphabetic) {
        this();
        setInnerType(new ASN1PrintableString(alphabetic));
    }

    public String toString() {
        return String.valueOf(getInnerType());
    }
}
