package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1AbstractString;
import com.ixvolix.asn1.ASN1BMPString;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.asn1.ASN1VisibleString;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.util.Iterator;

/**
 * The certificate policies X.509 extension.
 */
public class CertificatePolicies extends X509Extension {

    /**
     * Encoded certificate policy entries
     */
    protected ASN1SequenceOf certificatePolicies;

    /**
     * OID of the certificate policies extension
     */
    public final static ASN1ObjectIdentifier id_ce_extCertificatePolicies
            = new ASN1ObjectIdentifier("2.5.29.32");
    /**
     * Certification Practise Statement (Pointer to sepcific CPS)
     */
    public final static ASN1ObjectIdentifier ID_QT_CPS
            = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.1");

    /**
     * User Notice policy qualifier
     */
    public final static ASN1ObjectIdentifier ID_QT_UNOTICE
            = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.2");

    /**
     * ETSI qualified certificate policy (public)
     */
    public final static ASN1ObjectIdentifier id_etsi_qcp_public
            = new ASN1ObjectIdentifier("0.4.0.1456.1.2");

    /**
     * ETSI qualified certificate policy (public) with SSCD
     */
    public final static ASN1ObjectIdentifier id_etsi_qcp_public_with_sscd
            = new ASN1ObjectIdentifier("0.4.0.1456.1.1");


    /**
     * Certificate Policies extension builder
     * The criticality flag will be set to the value corresponding
     * to false in the underlying X.509 extension
     */
    public CertificatePolicies() throws Exception {
        this(false);
    }

    /**
     * Certificate Policies extension builder
     *
     * @param critical the criticality flag to be set for
     *                 this extension instance
     */
    public CertificatePolicies(boolean critical) throws Exception {
        super();
        //
        // Set the extension properties
        //
        setCritical(critical);
        setOID(id_ce_certificatePolicies);
        certificatePolicies = new ASN1SequenceOf(ASN1Sequence.class);
        setValue(certificatePolicies);
    }

    /**
     * Certificate Policies decoding constructor
     *
     * @param anEncoding the encoded extension
     */
    public CertificatePolicies(byte[] anEncoding) throws Exception {
        super(anEncoding);
    }

    /**
     * Adds an entry to this certificate policies extension
     *
     * @param aPolicyInfo the policy information to be added
     * @param userNoticeExplicitText  this string is part of the UserNotice qualifier of the policy, and is optional - can be <code>null</code>.
     * @param organization this string is part of the UserNotice qualifier of the policy, and is optional - must be <code>null</code> exactly when noticeNumbers is <code>null</code>.
     * @param noticeNumbers this integer is part of the UserNotice qualifier of the policy, and is optional - must be <code>null</code> exactly when organization is <code>null</code>.
     */
    public void addPolicyInformationUserNotice(ASN1ObjectIdentifier aPolicyInfo,
                                               ASN1AbstractString userNoticeExplicitText,
                                               ASN1AbstractString organization,
                                               ASN1Integer noticeNumbers) throws Exception {
        // organization and noticeNumbers form one notice reference, so both must be given or both
        // left null.
        if ((organization != null) && ( noticeNumbers == null)  ||   (organization == null) && (noticeNumbers != null)) {
            throw new Exception("addPolicyInformationUserNotice error: organization and noticeNumbers is not OPTIONAL, both must be = null, or != null.");
        }

        // Together with the check above, either explicit text or a full notice reference must be
        // present, so an empty UserNotice is refused.
        if ((userNoticeExplicitText == null) && (organization == null)) {
            throw new Exception("addPolicyInformationUserNotice error: explicitText or organization must be not null.");
        }

        // check only valid ASN1 string typs
        if ((organization != null) && ! (organization instanceof ASN1IA5String) && !(organization instanceof ASN1VisibleString) && !(organization instanceof ASN1BMPString) && !(organization instanceof ASN1UTF8String)) {
            throw new Exception("addPolicyInformationUserNotice error: type of organization is incorect");
        }

        // check only valid ASN1 string typs
        if ((userNoticeExplicitText != null) && !(userNoticeExplicitText instanceof ASN1IA5String) && !(userNoticeExplicitText instanceof ASN1UTF8String) && !(userNoticeExplicitText instanceof ASN1BMPString) && !(userNoticeExplicitText instanceof ASN1VisibleString)) {
            throw new Exception("addPolicyInformationUserNotice error: type of explicitText is incorect");
        }

        // Resulting shape: policy OID, then a qualifier list with one entry made of ID_QT_UNOTICE
        // and a UserNotice of notice reference and explicit text.
        ASN1Sequence policyQualifier = new ASN1Sequence(2);
        policyQualifier.add(ID_QT_UNOTICE.clone());
        ASN1Sequence userNotice =  new ASN1Sequence(2);

        ASN1Sequence noticeReference = new ASN1Sequence(2);
        // Holds only the single number passed in.
        ASN1Sequence noticeNumbersSeq = new ASN1Sequence();
        if ( noticeNumbers != null ) {
            noticeNumbersSeq.add(noticeNumbers);
            noticeNumbersSeq.setOptional(false);
        } else {
            noticeNumbersSeq.setOptional(true);
        }
        if ( organization != null ) {
            noticeReference.add(organization);
            noticeReference.add(noticeNumbersSeq);
            noticeReference.setOptional(false);
        } else {
            noticeReference.setOptional(true);
        }
        // The notice reference is added even when unused; its optional flag marks that case, so
        // the UserNotice always has two components.
        userNotice.add(noticeReference);

        ASN1AbstractString explicitText =  userNoticeExplicitText;
        if ( explicitText == null) {
            // Empty placeholder flagged optional, keeping the explicit text position filled when
            // none is given.
            explicitText = new ASN1BMPString("");
            explicitText.setOptional(true);
        } else {
            explicitText.setOptional(false);
        }
        explicitText.setExplicit(true);
        userNotice.add(explicitText);

        userNotice.setOptional(false);

        policyQualifier.add(userNotice);

        policyQualifier.setOptional(false);

        ASN1SequenceOf qualifiers = new ASN1SequenceOf(ASN1Sequence.class);
        qualifiers.add(policyQualifier);

        ASN1Sequence aPolicyInformation =  new ASN1Sequence(2);
        aPolicyInformation.add(aPolicyInfo);
        aPolicyInformation.add(qualifiers);
        certificatePolicies.add(aPolicyInformation);

        // Every add method ends by setting the value to this same list, as the constructor does.
        setValue(certificatePolicies);
    }

    /**
     * Simplified version of addPolicyInformationUserNotice without organization and noticeNumbers.
     */
    public void addPolicyInformationUserNotice(ASN1ObjectIdentifier aPolicyInfo,
                                               ASN1AbstractString userNoticeExplicitText) throws Exception {
        addPolicyInformationUserNotice(aPolicyInfo, userNoticeExplicitText, null, null);
    }


    /**
     * Adds one policy with two qualifiers, the CPS entry first and the UserNotice second. At least
     * one of cPSUri and explicit text is required, and a missing one is still added as an empty
     * placeholder flagged optional.
     */
    public void addCertPoliciesCPSuriAndUserNotice(ASN1ObjectIdentifier aPolicyInfo,
                                               ASN1IA5String cPSUri,
                                               ASN1AbstractString userNoticeExplicitText) throws Exception {

        if ((userNoticeExplicitText == null) && (cPSUri == null)) {
            throw new Exception("addPolicyInformationUserNotice error: cPSUri and explicitText must be not null.");
        }

        // check only valid ASN1 string typs
        if ((userNoticeExplicitText != null) && !(userNoticeExplicitText instanceof ASN1IA5String) && !(userNoticeExplicitText instanceof ASN1UTF8String) && !(userNoticeExplicitText instanceof ASN1BMPString) && !(userNoticeExplicitText instanceof ASN1VisibleString)) {
            throw new Exception("addPolicyInformationUserNotice error: type of explicitText is incorect");
        }
        ASN1Sequence aPolicyInformation =  new ASN1Sequence(2);
        aPolicyInformation.add(aPolicyInfo);

        ASN1AbstractString explicitText =  userNoticeExplicitText;
        if ( explicitText == null) {
            explicitText = new ASN1BMPString("");
            explicitText.setOptional(true);
        } else {
            explicitText.setOptional(false);
        }
        explicitText.setExplicit(true);

        // Unlike addPolicyInformationUserNotice, this UserNotice carries only explicit text and
        // never a notice reference.
        ASN1Sequence userNotice =  new ASN1Sequence(1);
        userNotice.add(explicitText);
        userNotice.setOptional(false);

        ASN1Sequence policyQualifier2 = new ASN1Sequence(2);
        policyQualifier2.add(ID_QT_UNOTICE.clone());
        policyQualifier2.add(userNotice);
        policyQualifier2.setOptional(false);


        ASN1Sequence policyQualifierCPS = new ASN1Sequence(2);
        policyQualifierCPS.add(ID_QT_CPS.clone());

        if ( cPSUri == null ) {
            policyQualifierCPS.add(new ASN1IA5String());
            policyQualifierCPS.setOptional(true);
        }  else {
            policyQualifierCPS.add(cPSUri);
            policyQualifierCPS.setOptional(false);
        }


        ASN1SequenceOf qualifiers = new ASN1SequenceOf(ASN1Sequence.class);
        qualifiers.add(policyQualifierCPS);
        qualifiers.add(policyQualifier2);

        aPolicyInformation.add(qualifiers);
        certificatePolicies.add(aPolicyInformation);

        setValue(certificatePolicies);
    }


    /**
     * Adds an entry to this certificate policies extension
     *
     * @param aPolicyInfo the policy information to be added
     * @param qualifiers  policy qualifiers associated with this
     *                    policy; may be null (no qualifiers)
     */
    public void addPolicyInformation(ASN1ObjectIdentifier aPolicyInfo,
                                     ASN1SequenceOf qualifiers) throws Exception {

        // A null qualifiers argument becomes an empty list flagged optional. A supplied list is
        // itself modified: its optional flag is cleared.
        ASN1Sequence aPolicyInformation =  new ASN1Sequence();
        aPolicyInformation.add(aPolicyInfo);
        if (qualifiers == null) {
            qualifiers = new ASN1SequenceOf(ASN1Sequence.class);
            qualifiers.setOptional(true);
            aPolicyInformation.add(qualifiers);
        } else {
            qualifiers.setOptional(false);
            aPolicyInformation.add(qualifiers);
        }

        certificatePolicies.add(aPolicyInformation);
        setValue(certificatePolicies);
    }

    /**
     * Simplified version of addPolicyInformation(ASN1ObjectIdentifier aPolicyInfo,ASN1SequenceOf qualifiers).
     */
    public void addPolicyInformation(ASN1ObjectIdentifier aPolicyInfo) throws Exception {
        addPolicyInformation(aPolicyInfo, null);
    }


    /**
     * Adds an entry to this certificate policies extension
     *
     * @param aPolicyInfo the policy information to be added
     * @param cPSUri  CPS Uri placed in qualifier sequence id-qt-cps;
     */
    public void addPolicyInformationCPS(ASN1ObjectIdentifier aPolicyInfo,
                                        ASN1IA5String cPSUri) throws Exception {

        // A single CPS qualifier is the only qualifier, and cPSUri goes in exactly as given.
        ASN1Sequence aPolicyInformation =  new ASN1Sequence(2);
        aPolicyInformation.add(aPolicyInfo);

        ASN1Sequence policyQualifier = new ASN1Sequence(2);
        policyQualifier.add(ID_QT_CPS.clone());
        policyQualifier.add(cPSUri);
        policyQualifier.setOptional(false);
        ASN1SequenceOf qualifiers = new ASN1SequenceOf(ASN1Sequence.class);
        qualifiers.add(policyQualifier);
        aPolicyInformation.add(qualifiers);
        certificatePolicies.add(aPolicyInformation);
        setValue(certificatePolicies);
    }


    /**
     * Decodes this extension
     */
    public void decode(Decoder dec)
            throws ASN1Exception, IOException {
        // The base class decodes first, and its value is then split into the policy list.
        super.decode(dec);
        //
        // The extension value must be an ASN1 Sequence
        //
        ASN1Sequence extensionSequence = null;
        try {
            // A value that is not a sequence is reported as ASN1Exception naming its actual class.
            extensionSequence = (ASN1Sequence) super.getValue();
        } catch (Exception ex) {
            throw new ASN1Exception("CertificatePolicies - unexpected type of inner value: "
                    + super.getValue().getClass().getName());
        }
        //
        // The extension components are themselves ASN1 Sequences
        //
        certificatePolicies = new ASN1SequenceOf(ASN1Sequence.class);
        // The list is rebuilt from the decoded value, dropping any entries added earlier. Any
        // element that is not a sequence aborts decoding.
        Iterator<ASN1Type> entries = extensionSequence.iterator();
        while (entries.hasNext()) {
            ASN1Type element = entries.next();
            if (!(element instanceof ASN1Sequence)) {
                throw new ASN1Exception("CertificatePolicies - unexpected content of inner type: "
                        + element.getClass().getName());
            }
            certificatePolicies.add(element);
        }

    }

    /**
     * Return a textual representation of this object content.
     *
     * @param ind the indent to use for textual representation
     * @return a textual representation of this object
     */
    public String toString(String ind) {
        StringBuffer res = new StringBuffer();
        res.append(ind + "CertificatePoliciesExtension [" + id_ce_certificatePolicies + "] {");
        if (isCritical()) {
            res.append(" (CRITICAL)\n");
        } else {
            res.append(" (NOT CRITICAL)\n");
        }
        for (int i = 0; i < certificatePolicies.size(); i++) {
            res.append(ind);
            // Policies are numbered from 1 in the output.
            res.append("Policy ").append(i + 1).append(": ");
            Object entry = certificatePolicies.get(i);
            res.append(entry.toString());
            res.append("\n");
        }
        res.append(ind).append("}\n");
        return (res.toString());
    }

    /**
     * @return the certificate policies list
     */
    public ASN1SequenceOf getCertificatePolicies() {
        return (certificatePolicies);
    }

}
