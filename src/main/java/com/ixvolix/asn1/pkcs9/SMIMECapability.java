/*
 * Models one capability as an ASN.1 sequence of an object identifier followed by optional
 * parameters, along with a table of identifier constants. Each constructor keeps capabilityID_ and
 * parameters_ in step with the elements it adds to the sequence, so the encoding is built from
 * those elements. Absent parameters are held as an optional open type that is not added to the
 * sequence, and getParameters reports that case as null.
 */
package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;

public class SMIMECapability extends ASN1Sequence {

	public static final String IDENT = "com.ixvolix.asn1.pkcs9.SMIMECapability";
	public static final String NAME = "SMIMECapability";
	/**
	 * Several public identifiers below append one more arc to this base's string form; for
	 * example, rc2_CBC appends ".2".
	 */
	private static final ASN1ObjectIdentifier encryptAlgOid = new ASN1ObjectIdentifier("1.2.840.113549.3");
	public static final ASN1ObjectIdentifier rc2_CBC = new ASN1ObjectIdentifier(encryptAlgOid.toString() + ".2");
	public static final ASN1ObjectIdentifier rc4 = new ASN1ObjectIdentifier(encryptAlgOid.toString() + ".4");
	public static final ASN1ObjectIdentifier dES_CBC = new ASN1ObjectIdentifier("1.3.14.3.2.7");
	public static final ASN1ObjectIdentifier dES_EDE3_CBC = new ASN1ObjectIdentifier(encryptAlgOid.toString() + ".7");
	private static final ASN1ObjectIdentifier id_aes = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1");
	public static final ASN1ObjectIdentifier id_aes128_ECB = new ASN1ObjectIdentifier(id_aes.toString() + ".1");
	public static final ASN1ObjectIdentifier id_aes128_CBC = new ASN1ObjectIdentifier(id_aes.toString() + ".2");
	public static final ASN1ObjectIdentifier id_aes128_OFB = new ASN1ObjectIdentifier(id_aes.toString() + ".3");
	public static final ASN1ObjectIdentifier id_aes128_CFB = new ASN1ObjectIdentifier(id_aes.toString() + ".4");
	public static final ASN1ObjectIdentifier id_aes192_ECB = new ASN1ObjectIdentifier(id_aes.toString() + ".21");
	public static final ASN1ObjectIdentifier id_aes192_CBC = new ASN1ObjectIdentifier(id_aes.toString() + ".22");
	public static final ASN1ObjectIdentifier id_aes192_OFB = new ASN1ObjectIdentifier(id_aes.toString() + ".23");
	public static final ASN1ObjectIdentifier id_aes192_CFB = new ASN1ObjectIdentifier(id_aes.toString() + ".24");
	public static final ASN1ObjectIdentifier id_aes256_ECB = new ASN1ObjectIdentifier(id_aes.toString() + ".41");
	public static final ASN1ObjectIdentifier id_aes256_CBC = new ASN1ObjectIdentifier(id_aes.toString() + ".42");
	public static final ASN1ObjectIdentifier id_aes256_OFB = new ASN1ObjectIdentifier(id_aes.toString() + ".43");
	public static final ASN1ObjectIdentifier id_aes256_CFB = new ASN1ObjectIdentifier(id_aes.toString() + ".44");
	public static final ASN1ObjectIdentifier id_Gost28147_89 = new ASN1ObjectIdentifier("1.2.643.2.2.21");
	public static final ASN1ObjectIdentifier id_GostR3411_94 = new ASN1ObjectIdentifier("1.2.643.2.2.9");

    private ASN1ObjectIdentifier capabilityID_ ;
    private ASN1Type parameters_;

/**
 *  Default Constructor.
 */
    public SMIMECapability() {
        super(2);
        // Both elements are added as placeholders that decode fills in, as SMIMECapabilities does
        // for each capability it reads. The parameters start out optional.
        capabilityID_ = new ASN1ObjectIdentifier();
        add(capabilityID_);
        parameters_ = new ASN1OpenType();
        parameters_.setOptional(true);
        add(parameters_);
    }

    /**
     * Element 0 becomes the identifier and element 1, if present, becomes the parameters. A
     * ClassCastException results if element 0 is not an ASN1ObjectIdentifier.
     */
    public SMIMECapability(ASN1Sequence capability) {
        capabilityID_ = (ASN1ObjectIdentifier)capability.get(0);
        add(capabilityID_);
        if(capability.size() > 1) {
            parameters_ = (ASN1Type)capability.get(1);
            parameters_.setOptional(false);
            add(parameters_);
        } else {
            // This placeholder is not added to the sequence, so the encoding holds only the
            // identifier, and getParameters sees the optional flag and returns null.
            parameters_ = new ASN1OpenType();
            parameters_.setOptional(true);
        }
    }

    /**
     * A null parameters_ argument gives the same one-element form that a one-element sequence
     * gives in the constructor above.
     */
    public SMIMECapability(ASN1ObjectIdentifier capabilityID_, ASN1Type parameters_) {
        this.capabilityID_ = capabilityID_;
        add(this.capabilityID_);
        if(parameters_ != null) {
            this.parameters_ = parameters_;
            this.parameters_.setOptional(false);
            add(this.parameters_);
        } else {
            this.parameters_ = new ASN1OpenType();
            this.parameters_.setOptional(true);
        }
    }

    public ASN1ObjectIdentifier  getCapabilityID() {
        return capabilityID_;
    }

    public  ASN1Type getParameters() {
        // The optional flag, not a null check, marks absent parameters, because every constructor
        // leaves parameters_ non-null.
        if(parameters_.isOptional())
            return null;
        else
            return parameters_;
    }

}
