package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.extensions.GeneralNames;

import java.util.Arrays;

import sun.security.util.DerValue;

/**
 * Representa la estructura AttCertIssuer
 *
 * <code>AttCertIssuer ::= CHOICE {
 *  v1Form   GeneralNames,  -- Number MUST be 1 -- only used in pre-RFC 3281
 *  v2Form [0] V2Form     } -- Number MUST be > 1

    V2Form ::= SEQUENCE {
      issuerName            GeneralNames  OPTIONAL,
      baseCertificateID [0] IssuerSerial  OPTIONAL,
      objectDigestInfo  [1] ObjectDigestInfo OPTIONAL }
    -- At least one MUST be present.
</code>
 *
 */
public class AttCertIssuer extends ASN1Choice {

    /**
     * The default constructor leaves both forms set, and decoding keeps only the chosen one. When
     * both are set, v2Form wins in getEncoded, hashCode and toString.
     */
    private GeneralNames v1Form = null;
    private V2Form v2Form;
    private ASN1TaggedType v2FormTag;

    public AttCertIssuer() {
        super();

        v1Form = new GeneralNames();
        this.addType(v1Form);

        v2Form = new V2Form();
        v2FormTag = new ASN1TaggedType(0, v2Form, false);
        this.addType(v2FormTag);
    }

    /**
     * Only the v2Form alternative is selected here, so v1Form stays null.
     */
    public AttCertIssuer(V2Form v2Form) {
        this.v2Form = v2Form;
        v2FormTag = new ASN1TaggedType(0, this.v2Form, false);
        this.setInnerType(v2FormTag);
    }

    public AttCertIssuer(byte[] content) {
        this();

        try {
            ASN1OpenType openType = new ASN1OpenType();
            ASN1Tools.derDecode(content, openType);
            // The outer tag picks the CHOICE alternative before any concrete decoding. A tag other
            // than 16 or a context tag changes nothing and leaves the defaults from this().
            ASN1Type plainType = openType.getInnerType();

            // 16: SEQUENCE (v1Form); [0]: tipo etiquetado (v2Form)
            if (plainType.getTag() == 16) {
                v1Form = new GeneralNames(((ASN1Sequence) plainType).getEncoded());
                this.setInnerType(v1Form);
                v2Form = null;

            } else if (plainType instanceof ASN1TaggedType) {

                // Only context tag 0 is defined, and any other number is rejected.
                ASN1TaggedType tagged = (ASN1TaggedType) plainType;
                switch (tagged.getTag()) {
                    case 0:
                        v1Form = null;
                        // implicitly tagged content arrives as raw contents octets, re-wrapped as a SEQUENCE
                        v2Form = new V2Form(new DerValue(DerValue.tag_Sequence, ((ASN1OctetString) tagged.getInnerType()).getByteArray()).toByteArray());
                        v2FormTag = tagged;
                        this.setInnerType(v2FormTag);
                        break;
                    default:
                        throw new IllegalArgumentException("Illegal constructed tag number: " + tagged.getTag());
                }
            }
        } catch (Exception e) {
            // Every failure, including the rejected tag, is rethrown as IllegalArgumentException
            // carrying only the message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public byte[] getEncoded() {
        byte[] result = null;

        if (v2Form != null) {
            // Encodes the V2Form under its [0] tag, as the byte[] constructor reads it.
            result = ASN1Tools.derEncode(v2FormTag);
        } else if (v1Form != null) {
            result = ASN1Tools.derEncode(v1Form);
        }

        return result;
    }


    /**
     * Devuelve el valor del atributo v2Form.
     *
     * @return
     */
    public V2Form getV2Form() {
        return v2Form;
    }

    /**
     * Devuelve el valor del atributo v1Form.
     *
     * @return
     */
    public GeneralNames getV1Form() {
        return v1Form;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AttCertIssuer)) {
            return false;
        }
        return (obj.hashCode() == this.hashCode()) && Arrays.equals(((AttCertIssuer) obj).getEncoded(), getEncoded());
    }


    @Override

    public int hashCode() {
        int result = 0;

        if (v2Form != null) {
            result = v2Form.hashCode();
        } else if (v1Form != null) {
            result = v1Form.hashCode();
        }
        return result;
    }


    @Override

    public String toString() {
        String ret = "\nAttCertIssuer [";

        if (v2Form != null) {
            ret = ret + "\n  v2Form: " + v2Form.toString();
        } else if (v1Form != null) {
            ret = ret + "\n  v1Form: " + v1Form.toString();
        }

        ret = ret + "\n]";

        return ret;
    }
}
