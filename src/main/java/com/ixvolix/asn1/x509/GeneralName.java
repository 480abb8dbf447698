package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x501.Name;

/**
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                 [0] OtherName,
 *      rfc822Name                [1] IA5String,
 *      dNSName                   [2] IA5String,
 *      directoryName             [4] Name,
 *      uniformResourceIdentifier [6] IA5String,
 *      iPAddress                 [7] OCTET STRING,
 *      registeredID              [8] OBJECT IDENTIFIER }
 * </pre>
 * The x400Address [3] and ediPartyName [5] alternatives are not decoded. Every alternative is an
 * ASN1TaggedType; directoryName is tagged explicitly because Name is a CHOICE.
 */
public class GeneralName extends ASN1Choice {

    private static final long serialVersionUID = 1L;

    private static final int otherName = 0;
    private static final int rfc822Name = 1;
    private static final int dNSName = 2;
    private static final int directoryName = 4;
    private static final int uniformResourceIdentifier = 6;
    private static final int iPAddress = 7;
    private static final int registeredID = 8;

    /**
     * Builds the template with every alternative, to decode into.
     */
    public GeneralName() {
        ASN1Sequence other = new ASN1Sequence(2);
        other.add(new ASN1ObjectIdentifier());
        other.add(new ASN1TaggedType(0, new ASN1OpenType(), true));
        addType(new ASN1TaggedType(otherName, other, false));
        addType(new ASN1TaggedType(rfc822Name, new ASN1IA5String(), false));
        addType(new ASN1TaggedType(dNSName, new ASN1IA5String(), false));
        addType(new ASN1TaggedType(directoryName, new Name(), true));
        addType(new ASN1TaggedType(uniformResourceIdentifier, new ASN1IA5String(), false));
        addType(new ASN1TaggedType(iPAddress, new ASN1OctetString(), false));
        addType(new ASN1TaggedType(registeredID, new ASN1ObjectIdentifier(), false));
    }

    /**
     * Decodes the DER encoding of a GeneralName.
     */
    public GeneralName(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    /**
     * Selects the directoryName alternative.
     */
    public void setDirectoryName(Name name) {
        setInnerType(new ASN1TaggedType(directoryName, name, true));
    }

    /**
     * Returns the value of the selected alternative without its tag, for example an
     * ASN1IA5String for a URI or a Name for a directory name.
     */
    public ASN1Type getGeneralName() {
        return ((ASN1TaggedType) getInnerType()).getInnerType();
    }

    public String toString() {
        ASN1TaggedType t = (ASN1TaggedType) getInnerType();
        return t == null ? "GeneralName []" : "GeneralName [" + t.getTag() + "] " + t.getInnerType();
    }
}
