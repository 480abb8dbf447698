package com.ixvolix.asn1.x509;

import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.Encoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.exceptions.ConstraintException;
import com.ixvolix.asn1.x509.extensions.GeneralNames;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

/**
 * <pre>
 * Extension ::= SEQUENCE {
 *      extnID      OBJECT IDENTIFIER,
 *      critical    BOOLEAN DEFAULT FALSE,
 *      extnValue   OCTET STRING }
 * </pre>
 * The value is held as an ASN.1 type; its DER encoding becomes the contents of extnValue when the
 * extension is encoded. Encoding follows the fields extnID, critical and extnValue, which
 * subclasses may assign directly. Decoding fills the value the extension already holds (the
 * template a subclass constructor set); without one the value is decoded by its OID: GeneralNames
 * for the certificate issuer, otherwise the type the DER names (a SEQUENCE as ASN1Sequence, a
 * GeneralizedTime as ASN1GeneralizedTime and so on).
 */
public class X509Extension extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    public static final ASN1ObjectIdentifier id_ce_SubjectAlternativeName = new ASN1ObjectIdentifier("2.5.29.17");
    public static final ASN1ObjectIdentifier id_ce_holdInstructionCode = new ASN1ObjectIdentifier("2.5.29.23");
    public static final ASN1ObjectIdentifier id_ce_invalidityDate = new ASN1ObjectIdentifier("2.5.29.24");
    public static final ASN1ObjectIdentifier id_ce_certificateIssuer = new ASN1ObjectIdentifier("2.5.29.29");
    public static final ASN1ObjectIdentifier id_ce_certificatePolicies = new ASN1ObjectIdentifier("2.5.29.32");
    public static final ASN1ObjectIdentifier id_ce_extKeyUsage = new ASN1ObjectIdentifier("2.5.29.37");
    public static final ASN1ObjectIdentifier id_ce_extKeyUsage_anyExtendedKeyUsage = new ASN1ObjectIdentifier("2.5.29.37.0");

    public static final ASN1ObjectIdentifier id_pe_authorityInfoAccess = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.1");
    public static final ASN1ObjectIdentifier id_pe_qcStatements = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.3");
    public static final ASN1ObjectIdentifier id_pe_subjectInfoAccess = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.1.11");

    public static final ASN1ObjectIdentifier id_pkix_ocsp_nonce = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.2");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_crl = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.3");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_response = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.4");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_nocheck = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_archive_cutoff = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.6");
    public static final ASN1ObjectIdentifier id_pkix_ocsp_service_locator = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.7");

    public static final ASN1ObjectIdentifier id_kp_serverAuth = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.1");
    public static final ASN1ObjectIdentifier id_kp_clientAuth = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.2");
    public static final ASN1ObjectIdentifier id_kp_codeSigning = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.3");
    public static final ASN1ObjectIdentifier id_kp_emailProtection = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.4");
    public static final ASN1ObjectIdentifier id_kp_ipsecEndSystem = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.5");
    public static final ASN1ObjectIdentifier id_kp_ipsecTunnel = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.6");
    public static final ASN1ObjectIdentifier id_kp_ipsecUser = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.7");
    public static final ASN1ObjectIdentifier id_kp_timeStamping = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.8");
    public static final ASN1ObjectIdentifier id_kp_OCSPSigning = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.3.9");

    public static final ASN1ObjectIdentifier id_pkinit_KPClientAuth = new ASN1ObjectIdentifier("1.3.6.1.5.2.3.4");
    public static final ASN1ObjectIdentifier id_pkinit_KPKdc = new ASN1ObjectIdentifier("1.3.6.1.5.2.3.5");

    public static final ASN1ObjectIdentifier id_ms_eku_szOID_KP_CTL_USAGE_SIGNING = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.1");
    public static final ASN1ObjectIdentifier id_ms_eku_szOID_KP_TIME_STAMP_SIGNING = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.2");
    public static final ASN1ObjectIdentifier id_ms_eku_szOID_EFS_CRYPTO = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.4");
    public static final ASN1ObjectIdentifier id_ms_eku_szOID_EFS_RECOVERY = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.4.1");
    public static final ASN1ObjectIdentifier id_ms_eku_szOID_KP_DOCUMENT_SIGNING = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3.12");
    public static final ASN1ObjectIdentifier id_ms_mei_szOID_AUTO_ENROLL_CTL_USAGE = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.1");
    public static final ASN1ObjectIdentifier id_ms_mei_szOID_KP_SMARTCARD_LOGON = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.2");
    public static final ASN1ObjectIdentifier id_ms_mei_szOID_KP_UPN = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.3");
    public static final ASN1ObjectIdentifier id_ms_mcsi_szOID_KP_CA_EXCHANGE = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.21.5");
    public static final ASN1ObjectIdentifier id_ms_mcsi_szOID_KP_KEY_RECOVERY_AGENT = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.21.6");
    public static final ASN1ObjectIdentifier id_ms_mcsi_szOID_DS_EMAIL_REPLICATION = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.21.19");
    public static final ASN1ObjectIdentifier id_ms_mcsi_szOID_REQUEST_CLIENT_INFO = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.21.20");
    public static final ASN1ObjectIdentifier id_ms_mcsi_szOID_ENCRYPTED_KEY_HASH = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.21.21");
    public static final ASN1ObjectIdentifier id_ms_mcsi_szOID_DRM = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.5.1");
    public static final ASN1ObjectIdentifier id_SPC_INDIVIDUAL_SP_KEY_PURPOSE_OBJID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.21");
    public static final ASN1ObjectIdentifier id_SPC_COMMERCIAL_SP_KEY_PURPOSE_OBJID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.22");

    /**
     * Ukrainian key purposes: the electronic stamp (seal) purpose, and the session-key encryption
     * purpose, whose arc number is not known here, so the UA key-purpose arc itself stands for it.
     */
    public static final ASN1ObjectIdentifier id_ua_eku_encryptSessionKey = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.3");
    public static final ASN1ObjectIdentifier id_ua_pki_eku_Stamp = new ASN1ObjectIdentifier("1.2.804.2.1.1.1.3.9");

    protected ASN1ObjectIdentifier extnID;
    protected ASN1Boolean critical;
    protected ASN1OctetString extnValue;

    /**
     * The value as set or decoded, and whether extnValue still has to be made from it.
     */
    private ASN1Type value_;
    private boolean valueChanged_;

    /**
     * Builds an empty, non-critical extension, also the template to decode into.
     */
    public X509Extension() {
        super(3);
        extnID = new ASN1ObjectIdentifier();
        critical = new ASN1Boolean(false);
        extnValue = new ASN1OctetString();
        sync();
    }

    /**
     * Decodes the DER encoding of a whole Extension.
     */
    public X509Extension(byte[] encoded) {
        this();
        ASN1Tools.derDecode(encoded, this);
    }

    public X509Extension(ASN1ObjectIdentifier oid, boolean critical, ASN1Type value)
            throws ConstraintException, CertificateEncodingException {
        this();
        setOID(oid);
        setCritical(critical);
        setValue(value);
    }

    /**
     * Puts the current fields into the sequence; critical is left out while it is false.
     */
    private void sync() {
        clear();
        add(extnID);
        critical.setOptional(!isCritical());
        add(critical);
        add(extnValue);
    }

    public ASN1ObjectIdentifier getOID() {
        return extnID;
    }

    public void setOID(ASN1ObjectIdentifier oid) throws ConstraintException {
        extnID = oid;
        sync();
    }

    public boolean isCritical() {
        return ((Boolean) critical.getValue()).booleanValue();
    }

    public void setCritical(boolean crit) {
        critical = new ASN1Boolean(crit);
        sync();
    }

    /**
     * Returns the value: the type set last, or after decoding the value decoded from extnValue.
     */
    public Object getValue() {
        return value_;
    }

    /**
     * Sets the value; its DER encoding is put into extnValue when the extension is encoded.
     */
    public void setValue(ASN1Type value) throws CertificateEncodingException {
        value_ = value;
        valueChanged_ = true;
    }

    public void encode(Encoder enc) throws ASN1Exception, IOException {
        if (valueChanged_)
            extnValue = new ASN1OctetString(ASN1Tools.derEncode(value_));
        sync();
        super.encode(enc);
    }

    public void decode(Decoder dec) throws ASN1Exception, IOException {
        sync();
        critical.setOptional(true);
        super.decode(dec);
        ASN1Type value = value_ != null ? value_
                : id_ce_certificateIssuer.equals(extnID) ? new GeneralNames() : new ASN1OpenType();
        ASN1Tools.derDecode(extnValue.getByteArray(), value);
        value_ = value instanceof ASN1OpenType ? ((ASN1OpenType) value).getInnerType() : value;
        valueChanged_ = false;
    }

    /**
     * Decodes the contents of extnValue into the given template, which becomes the value.
     */
    public void decodeExtensionValue(ASN1Type value) throws ASN1Exception, IOException {
        ASN1Tools.derDecode(extnValue.getByteArray(), value);
        value_ = value;
        valueChanged_ = false;
    }

    public String toString(String padding) {
        return padding + "X509Extension [" + extnID + "] {" + (isCritical() ? " (CRITICAL)" : " (NOT CRITICAL)")
                + "\n" + padding + "  " + value_ + "\n" + padding + "}\n";
    }

    public String toString() {
        return toString("");
    }
}
