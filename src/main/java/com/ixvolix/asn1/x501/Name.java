package com.ixvolix.asn1.x501;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;

import sun.security.x509.X500Name;

/**
 * <pre>
 * Name ::= CHOICE { rdnSequence RDNSequence }
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * </pre>
 * Each RelativeDistinguishedName is kept as its DER encoding (an ASN1Opaque), so a decoded name
 * encodes again to the same bytes. Parsing and printing the string form is done by the JDK's
 * X500Name, so getName() gives the same text as X509Certificate.getIssuerDN().getName().
 */
public class Name extends ASN1SequenceOf {

    private static final long serialVersionUID = 1L;

    /**
     * Builds an empty name, also the template to decode into.
     */
    public Name() {
        super(ASN1Opaque.class);
    }

    /**
     * Parses a distinguished name string such as "CN=Test, O=Org, C=UA".
     */
    public Name(String name) throws BadNameException {
        this(name, -1);
    }

    /**
     * Parses a distinguished name string.
     *
     * @param name the distinguished name, RFC 1779 or RFC 2253 style
     * @param encodingFlag the encoding flag of the name; -1 is the default and the only form
     *        known, in which the attribute values take the string types the JDK's X500Name picks
     */
    public Name(String name, int encodingFlag) throws BadNameException {
        this();
        try {
            ASN1Tools.derDecode(new X500Name(name).getEncoded(), this);
        } catch (IOException e) {
            throw new BadNameException(e.getMessage());
        }
    }

    /**
     * Returns the name as text, in the form of X509Certificate.getIssuerDN().getName().
     */
    public String getName() {
        try {
            return new X500Name(ASN1Tools.derEncode(this)).getName();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Tells whether a string holds only the characters a PrintableString allows.
     */
    public static boolean checkPrintableSpelling(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || " '()+,-./:=?".indexOf(c) != -1))
                return false;
        }
        return true;
    }

    public String toString() {
        return getName();
    }
}
