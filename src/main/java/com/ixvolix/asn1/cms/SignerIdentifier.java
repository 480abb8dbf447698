/*
 * Represents the CMS SignerIdentifier choice, holding either an IssuerAndSerialNumber or a subject
 * key identifier octet string under context tag 0. Exactly one of the two fields is meant to be
 * set: each single-alternative constructor nulls the other, and byte decoding sets one and clears
 * the other. Every accessor, toString, getEncoded, equals and hashCode uses the same test,
 * preferring a non-empty key identifier and otherwise falling back to the issuer and serial
 * number.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.util.Base64;
import com.ixvolix.util.Hex;

import java.io.IOException;

/**
 ASN.1:
    SignerIdentifier ::= CHOICE {
    issuerAndSerialNumber IssuerAndSerialNumber,
    subjectKeyIdentifier [0] SubjectKeyIdentifier }
 */
public class SignerIdentifier extends ASN1Choice {

    private IssuerAndSerialNumber issuerAndSerialNumber;
    private ASN1OctetString subjectKeyIdentifier;

    /**
     * Registers both alternatives, so that a choice decoder can match either the plain
     * IssuerAndSerialNumber or the [0]-tagged octet string; the byte-decoding constructor starts
     * from this state through this().
     */
    public SignerIdentifier() {
        super(2);
        this.issuerAndSerialNumber = new IssuerAndSerialNumber();
        this.addType(this.issuerAndSerialNumber);
        this.subjectKeyIdentifier = new ASN1OctetString();
        this.addType(new ASN1TaggedType(0, this.subjectKeyIdentifier, false));
    }

    /**
     * Picks the issuer-and-serial alternative; the key identifier stays null, so all later checks
     * fall through to the issuer branch.
     */
    public SignerIdentifier(IssuerAndSerialNumber ias) {
        this.subjectKeyIdentifier = null;
        this.issuerAndSerialNumber = ias;
        this.setInnerType(this.issuerAndSerialNumber);
    }

    /**
     * Picks the key-identifier alternative, wrapped under context tag 0 as the ASN.1 definition
     * requires.
     */
    public SignerIdentifier(ASN1OctetString ski) {
        this.issuerAndSerialNumber = null;
        this.subjectKeyIdentifier = ski;
        this.setInnerType(new ASN1TaggedType(0, this.subjectKeyIdentifier, false));
    }

    public byte[] getSubjectKeyIdentifier() {
        if (this.subjectKeyIdentifier != null) {
            return this.subjectKeyIdentifier.getByteArray();
        }
        return null;
    }

    public IssuerAndSerialNumber getIssuerAndSerialNumber() {
        return this.issuerAndSerialNumber;
    }

    /**
     * A zero-length key identifier counts as absent, so output then comes from the issuer branch
     * or reads "Not initialized."
     */
    public String toString() {
        String theString = "\nSignerIdentifier [";
        if (this.subjectKeyIdentifier != null &&
                this.subjectKeyIdentifier.getByteArray() != null &&
                this.subjectKeyIdentifier.getByteArray().length > 0) {
            theString += "\n  subjectKeyIdentifier: " + Hex.encodeWithSpace(this.subjectKeyIdentifier.getByteArray());
        } else {
            if (this.issuerAndSerialNumber != null) {
                theString += this.issuerAndSerialNumber.toString();
            } else {
                theString += "Not initialized.";
            }
        }
        theString += "\n]";
        return theString;
    }

    /**
     * Follows the same order as toString; with neither alternative set the result is null.
     */
    public byte[] getEncoded() throws IOException {
        if (this.subjectKeyIdentifier != null &&
                this.subjectKeyIdentifier.getByteArray() != null &&
                this.subjectKeyIdentifier.getByteArray().length > 0) {
            return this.subjectKeyIdentifier.getByteArray();
        } else {
            if (this.issuerAndSerialNumber != null) {
                return this.issuerAndSerialNumber.getEncoded();
            }
        }
        return null;
    }

    /**
     * DER-decodes into an open type, then picks an alternative by the outer tag. Tag 16 (SEQUENCE)
     * means IssuerAndSerialNumber, and a tagged type with tag 0 must hold tag 4 (OCTET STRING).
     * Any other tag, or a decode failure, surfaces as an IllegalArgumentException carrying the
     * original message.
     */
    public SignerIdentifier(byte[] encoded) {
        this();
        try {
            ASN1OpenType ot = new ASN1OpenType();
            ASN1Tools.derDecode(encoded, ot);
            ASN1Type val = ot.getInnerType();
            if (val.getTag() == 16) {
                // Re-encodes the generic sequence and parses it again, so the field holds a typed
                // IssuerAndSerialNumber.
                this.issuerAndSerialNumber = new IssuerAndSerialNumber(((ASN1Sequence) val).getEncoded());
                this.subjectKeyIdentifier = null;
            } else if (val instanceof ASN1TaggedType && val.getTag() == 0) {
                ASN1Type inner = ((ASN1TaggedType) val).getInnerType();
                if (inner.getTag() == 4) {
                    this.subjectKeyIdentifier = (ASN1OctetString) inner;
                    this.issuerAndSerialNumber = null;
                } else {
                    throw new Exception("SubjectKeyIdentifier - Illegal tag: " + inner.getTag());
                }
            } else {
                throw new Exception("IssuerAndSerialNumber - Illegal tag: " + val.getTag());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Two identifiers are equal when their identity keys match, that is, the same key bytes, or
     * the same issuer text when neither has a key; two uninitialized identifiers are equal to each
     * other.
     */
    public boolean equals(Object o) {
        if (!(o instanceof SignerIdentifier)) {
            return false;
        }
        String thisKey = this.identityKey();
        String otherKey = ((SignerIdentifier) o).identityKey();
        if (thisKey == null) {
            return otherKey == null;
        }
        return thisKey.equals(otherKey);
    }

    /**
     * The "ski:" and "ias:" prefixes keep a key identifier from matching issuer text, and Base64
     * turns the key bytes into a comparable string.
     */
    private String identityKey() {
        if (this.subjectKeyIdentifier != null &&
                this.subjectKeyIdentifier.getByteArray() != null &&
                this.subjectKeyIdentifier.getByteArray().length > 0) {
            return "ski:" + Base64.encodeBytes(this.subjectKeyIdentifier.getByteArray());
        }
        if (this.issuerAndSerialNumber != null) {
            return "ias:" + this.issuerAndSerialNumber.toString();
        }
        return null;
    }

    /**
     * Hashes the same string identityKey builds, minus its prefix, so objects that equals matches
     * get equal hashes; with neither alternative set the result is 0.
     */
    public int hashCode() {
        int hashVal = 0;
        if (this.subjectKeyIdentifier != null &&
                this.subjectKeyIdentifier.getByteArray() != null &&
                this.subjectKeyIdentifier.getByteArray().length > 0) {
            hashVal ^= Base64.encodeBytes(this.subjectKeyIdentifier.getByteArray()).hashCode();
        } else {
            if (this.issuerAndSerialNumber != null) {
                hashVal ^= this.issuerAndSerialNumber.toString().hashCode();
            }
        }
        return hashVal;
    }
}
