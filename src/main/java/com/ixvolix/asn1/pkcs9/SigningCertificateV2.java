/*
 * Builds and reads the signingCertificateV2 attribute as a two-element ASN.1 sequence. Element 0
 * is a sequence holding one ESSCertIDv2, and element 1 is an optional sequence of
 * PolicyInformation. The certificate constructor derives the cert id from an X509Certificate and a
 * digest algorithm OID. The byte constructor builds the same two-slot skeleton and lets parse fill
 * it from DER. Every policy setter except setPolicyInformation(PolicyInformation) builds one
 * PolicyInformation tree and hands it to setPolicy, which swaps element 1, so each such call
 * replaces any earlier policies.
 */
package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1AbstractString;
import com.ixvolix.asn1.ASN1BMPString;
import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.asn1.ASN1VisibleString;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.pkcs7.ESSCertIDv2;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.PolicyInformation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;

import sun.security.util.DerValue;

/**
 * <p>Description: This class represents the signingCertificateV2
 *    attribute.</p>
 * 
 *    <p>It is used as a signed attribute in signed-data, with the
 *    following ASN.1 definition:</p>
 * 
 * {@code 
 *  SigningCertificateV2 ::=  SEQUENCE {
 *       certs        SEQUENCE OF ESSCertIDv2,
 *       policies     SEQUENCE OF PolicyInformation OPTIONAL
 *  }
 * }
 */
public class SigningCertificateV2 extends ASN1Sequence  {

	/**
	 * Qualifier id placed first in the qualifier built by setPolicyInformationCPSuri, ahead of the
	 * IA5String URI.
	 */
	private static final ASN1ObjectIdentifier ID_QT_CPS =
        new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.1");
	
	/**
	 * Qualifier id placed first in the qualifier built by the user-notice setter, ahead of the
	 * UserNotice sequence.
	 */
	private static final ASN1ObjectIdentifier ID_QT_UNOTICE =
        new ASN1ObjectIdentifier("1.3.6.1.5.5.7.2.2");
	
   /**
	* Object ID for signingCertificateV2.<br /> 
	* Attributes OID: 1.2.840.113549.1.9.16.2.47<br /> 
	*/
    public static final ASN1ObjectIdentifier OID = 
    						new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.47"); 
    
	private X509Certificate x509cert_;
    
    /**
     * Element 0 of this sequence; it holds exactly one ESSCertIDv2, from either the constructor or
     * parse.
     */
    private ASN1Sequence certs_;
    /**
     * Points at whatever currently sits at element 1; after setPolicy runs, it is the outer
     * wrapper sequence and not the inner PolicyInformation.
     */
    private ASN1Sequence policies_;
    
    /**
     * Null only when parse read an empty certs sequence.
     */
    private ESSCertIDv2 essCertID_ = null;
    /**
     * Set only by setPolicyInformation(PolicyInformation); parse and the other setters leave it
     * untouched.
     */
    private PolicyInformation policyInformation_ = null; 
   
	/**
	 * Filled only by parse and read only by toString, so objects built from a certificate print no
	 * cert ids.
	 */
	private ESSCertIDv2 certId[] = null;
	private PolicyInformation policies[] = null;
	
	/**
	 * Constructor
	 * 
	 * @param certificate the X509 certificate 
	 * @throws Exception
	 */
	public SigningCertificateV2(X509Certificate certificate) 
		throws Exception {
	    // Delegates with a fixed default digest algorithm OID.
	    this(certificate, "2.16.840.1.101.3.4.2.1");
	}
	
	/**
	 * Constructor
	 * 
	 * @param certificate the X509 certificate 
	 * @param digestAlgorithmOID
	 * @throws Exception
	 */
	public SigningCertificateV2(X509Certificate certificate, 
			                    String digestAlgorithmOID) 
		throws Exception {
	    
		if (certificate == null){
			throw new ASN1Exception("SigningCertificate: certificate must be not null");
		}
		x509cert_ = certificate;
	
		certs_ = new ASN1Sequence();
		
		// ESSCertIDv2 computes the cert id from the certificate using the given digest algorithm
		// OID.
		essCertID_ = new ESSCertIDv2(certificate, digestAlgorithmOID);
        
		certs_.add(essCertID_);
        
        this.add(certs_);
        
        // An empty placeholder marked optional keeps index 1 occupied, so the policy setters can
        // replace it with set(1, ...).
        policies_ = new ASN1Sequence();
        policies_.setOptional(true);
        
        this.add(policies_);
 	}
	
		
	/**
	 * Add PolicyInformation. 
	 * This field optionally contains a sequence of policies, 
	 * of which any one is sufficient, that govern the use of 
	 * the certificate.
	 * 
	 * @param policyID
	 * @throws Exception
	 */
	public void setPolicyInformation(ASN1ObjectIdentifier policyID) 
		throws Exception {
		this.setPolicyInformation(policyID, null);
	}
	
	/**
	 * Add PolicyInformation. 
	 * This field optionally contains a sequence of policies, 
	 * of which any one is sufficient, that govern the use of 
	 * the certificate.
	 * 
	 * @param policyID
	 * @param qualifiers
	 * @throws Exception
	 */
	public void setPolicyInformation(ASN1ObjectIdentifier policyID, 
			                     ASN1SequenceOf qualifiers) 
		throws Exception {
		// The inner PolicyInformation is SEQUENCE { policyID, qualifiers }; when qualifiers is
		// null only the OID is added.
		policies_ = new ASN1Sequence();
		policies_.setOptional(false);
		policies_.add(policyID);

		if (qualifiers != null) {
			qualifiers.setOptional(false);
			policies_.add(qualifiers);
		}
		
		//add PolicyInformation(Optional)
		setPolicy(policies_);
	}

			
	/**
	 * Add PolicyInformationCPSuri <br /> 
	 * The field contains a sequence of one qualifier: 
	 * a CPS Pointer qualifier containing a pointer to a 
	 * CPS published by the CA.<br /> 
	 * 
	 * @param uri
	 * @throws Exception
	 */
	public void setPolicyInformationCPSuri(String policyIdentifier, String uri) 
		throws Exception {
		// The result is PolicyInformation { policyId, SEQUENCE OF { SEQUENCE { CPS qualifier id,
		// uri } } }, holding a single qualifier.
		ASN1ObjectIdentifier policyId = 
			                     new ASN1ObjectIdentifier(policyIdentifier);
		ASN1IA5String iA5String = new ASN1IA5String(uri);
		policies_ = new ASN1Sequence();
		policies_.setOptional(false);
		policies_.add(policyId);
		ASN1Sequence itemList = new ASN1Sequence(2);
		// A clone is added so the shared static constant is not itself placed into this tree.
		itemList.add(ID_QT_CPS.clone());
		itemList.add(iA5String);
		itemList.setOptional(false);
		ASN1SequenceOf sequenceOf = new ASN1SequenceOf(ASN1Sequence.class);
		sequenceOf.add(itemList);
		policies_.add(sequenceOf);

		//add PolicyInformation(Optional)
		setPolicy(policies_);
	}
	
	/**
	 * setPolicyInformationUserNotice
	 * 
	 * @param policyIdentifier
	 * @param explicitText
	 * @throws Exception
	 */
	public void setPolicyInformationUserNotice(String policyIdentifier, 
			                              String explicitText)
		throws Exception {
		
		// Organization and noticeNumbers are both passed as null, which meets the both-or-neither
		// rule and leaves the notice reference out.
		setPolicyInformationUserNotice(policyIdentifier, explicitText, 
				                                         null, null);
	}
	/**
	 * setPolicyInformationUserNotice
	 * 
	 * @param policyIdentifier
	 * @param explicitText
	 * @param organization
	 * @param noticeNumbers
	 * @throws Exception
	 */
	public void setPolicyInformationUserNotice(String policyIdentifier, 
			String explicitText, String organization, BigInteger noticeNumbers)
		throws Exception {
		// Length is counted in Java chars; a 201-char text throws here even before the null checks
		// below.
		if ((explicitText != null) && (explicitText.length() > 200)) {
			throw new Exception("The explicitText has a maximum"  + 
					              " size of 200 characters.");
		}
		if ((policyIdentifier == null) || (explicitText == null)) {
			throw new Exception("setCertPoliciesUserNotice: " + 
				            "policyIdentifier and explicitText must" + 
                             " be not null.");
		}
		// Plain text is always wrapped as a BMPString; the typed overload accepts three other
		// string types as well.
		ASN1BMPString iexplicitText = 
			new ASN1BMPString(explicitText);
		
		if ((organization != null) && (organization.length() > 200)) {
			throw new Exception("The organization has a" + 
					            " maximum size of 200 characters.");
		}
		// The organization is always wrapped as an IA5String, and the single BigInteger becomes
		// the only notice number.
		ASN1IA5String iorganization = null;
		if (organization != null) {
			iorganization = new ASN1IA5String(organization);
		}
		
		ASN1Integer inoticeNumbers = null;
		if (noticeNumbers != null) {
			inoticeNumbers = new ASN1Integer(noticeNumbers);
		}		
		
		// Organization and noticeNumbers form one NoticeReference, so exactly one of them being
		// null is rejected; for example, ("org", null) throws.
		if (((organization != null) && (noticeNumbers == null)) || 
				((organization == null) && (noticeNumbers != null))) {
			throw new Exception(
		"addPolicyInformationUserNotice error: organization and" + 
		" noticeNumbers is not OPTIONAL, both" + 
		                 " must be = null, or != null.");
		}
		
		if ((explicitText == null) && (organization == null)) {
			throw new Exception(
		"addPolicyInformationUserNotice error: explicitText or" + 
		                           " organization must be not null.");
		}
		
		if ((explicitText == null) &&
				(organization == null)) {
			throw new Exception("addPolicyInformationUserNotice error: explicitText" + 
					                         " or displayText must be not null.");
		}
		
		// Hands the wrapped values to the typed overload, which checks the pairing and types again
		// and builds the tree.
		setPolicyInformationUserNotice(
					new ASN1ObjectIdentifier(policyIdentifier),
					iexplicitText,
					iorganization,
					inoticeNumbers
		);
		
		
	}
	
	/**
	 * Builds PolicyInformation { policyIdentifier, SEQUENCE OF { SEQUENCE { user-notice qualifier
	 * id, UserNotice } } }, where UserNotice holds an optional NoticeReference followed by the
	 * explicit text.
	 */
	public void setPolicyInformationUserNotice(
			ASN1ObjectIdentifier policyIdentifier,
			ASN1AbstractString explicitText,
			ASN1AbstractString organization,
			ASN1Integer noticeNumbers)
		throws Exception {
	
		// The same both-or-neither rule applies here for callers that skip the String overload.
		if (((organization != null) && (noticeNumbers == null)) || 
				((organization == null) && (noticeNumbers != null))) {
			throw new Exception("setPolicyInformationUserNotice error:" + 
					" organization and noticeNumbers is not OPTIONAL, both" + 
			                           " must be = null, or != null.");
		}
		if ((explicitText == null) && (organization == null)) {
			throw new Exception(
					"setPolicyInformationUserNotice error:" + 
		                           " explicitText or organization must be not null.");
		}
		if ((explicitText == null) && (organization == null)) {
			throw new Exception(
					"setPolicyInformationUserNotice error: explicitText" + 
					                                       " or displayText must be not null.");
		}
		
		// Organization must be one of the four string classes listed below; any other
		// ASN1AbstractString subclass throws.
		if (organization != null) {
			if (!((organization instanceof ASN1IA5String) || 
				(organization instanceof ASN1VisibleString) || 
				(organization instanceof ASN1BMPString) || 
				(organization instanceof ASN1UTF8String))) {
				throw new Exception(
					"setPolicyInformationUserNotice error: type of" + 
					      " organization is incorect: " + 
					                   organization.getClass());
			}
		}
		
		// explicitText, when given, is accepted only as one of the same four DisplayText string
		// types.
		if (explicitText != null && !((explicitText instanceof ASN1IA5String) || 
				(explicitText instanceof ASN1UTF8String) || 
				(explicitText instanceof ASN1BMPString) || 
				(explicitText instanceof ASN1VisibleString))) {
		
			throw new Exception("setPolicyInformationUserNotice error: " + 
					                    "type of explicitText is incorect: " + 
					explicitText.getClass());
		}
		
		policies_  = new ASN1Sequence(2);
		policies_.add(policyIdentifier);
		
		//UserNotice
		ASN1Sequence itemList = new ASN1Sequence(2);
		itemList.add(ID_QT_UNOTICE.clone());
			
		// UserNotice slot 0 is the NoticeReference and slot 1 is the explicit text; both are added
		// even when empty, and the optional flag marks which are absent.
		ASN1Sequence userNotice = new ASN1Sequence(2);
		
			//NoticeReference
			ASN1Sequence noticeRef = new ASN1Sequence(2);
				//NoticeNumbers
				ASN1Sequence numbers = new ASN1Sequence();
				// The NoticeNumbers sequence holds at most one integer, because this overload
				// takes a single ASN1Integer.
				if (noticeNumbers != null) {
					numbers.add(noticeNumbers);
					numbers.setOptional(false);
				} else {
					numbers.setOptional(true);
				}
			// Without an organization, noticeRef stays empty and is marked optional.
			if (organization != null) {
				noticeRef.add(organization);
				noticeRef.add(numbers);
				noticeRef.setOptional(false);
			} else {
				noticeRef.setOptional(true);
			}
			
			userNotice.add(noticeRef);
		
			//ExplicitText
			ASN1AbstractString iexplicitText = explicitText;
			// When no text is given, an empty BMPString marked optional fills slot 1, so
			// UserNotice always holds two elements.
			if (iexplicitText == null) {
				iexplicitText = new ASN1BMPString("");
				iexplicitText.setOptional(true);
			} else {
				iexplicitText.setOptional(false);
			}

			// This sets the flag on the caller's own string object, because iexplicitText holds
			// the same reference.
			iexplicitText.setExplicit(true);
		userNotice.add(iexplicitText);
				
		userNotice.setOptional(false);
				
		itemList.add(userNotice);
		itemList.setOptional(false);
			
		ASN1SequenceOf sequenceOf = new ASN1SequenceOf(ASN1Sequence.class);
		sequenceOf.add(itemList);
		policies_.add(sequenceOf);
		
		//add PolicyInformation(Optional)
		setPolicy(policies_);
	}	
    
	/**
	 * Returns the cert id made by the constructor or read by parse.
	 */
	public ESSCertIDv2 getESSCertIDv2() {
		return essCertID_;
	}

	public PolicyInformation getPolicyInformation() {
		return policyInformation_;
	}

	/**
	 * Requires an ESSCertIDv2 to be present; after parsing an empty certs sequence essCertID_ is
	 * null and this call throws NullPointerException.
	 */
	public AlgorithmIdentifier getHashAlgorithm() {
		return essCertID_.getHashAlgorithm();
	}

	/**
	 * Constructor
	 * @param bytes
	 * @throws Exception
	 */
	public SigningCertificateV2(byte[] bytes) throws Exception {
		// The skeleton must exist before parse, because parse adds into certs_ and policies_,
		// which are already elements 0 and 1.
		super(2);
		certs_ = new ASN1Sequence();
        this.add(certs_);
		
		policies_ = new ASN1Sequence();
		policies_.setOptional(true);
		this.add(policies_);
		
		parse(bytes);
	}
	
    /**
     * toString
     */
    public String toString() {
    	// Output lists only the parsed cert ids and policies; an object built from a certificate
    	// prints just the brackets.
    	StringBuffer strBuf = new StringBuffer();
    	strBuf.append("[\n");
    	
    	if (certId != null) {
    		for (int i = 0; i < certId.length; i++) {
    			strBuf.append(certId[i].toString());
    		}
    	}

    	if (policies != null) {
    		for (int i = 0; i < policies.length; i++) {
    			strBuf.append(policies[i].toString());
    		}
    	}
    	
    	strBuf.append("\n]");
    	return strBuf.toString();
    }	

    /**
     * Meant to run once on a fresh skeleton; each run adds to certs_ and policies_ and does not
     * clear them.
     */
    public void parse(byte[] bytes) throws Exception {
    	
    	DerValue derVal = new DerValue(bytes);
    	
    	if (derVal.tag != DerValue.tag_Sequence){
    		throw new IOException("Bad encoding for signingCertificate");
    	}
    	
    	// Reads the certs SEQUENCE OF from the outer sequence's content; the array is sized before
    	// the count check below.
    	DerValue derValSeq [] = derVal.data.getSequence(1);
    	certId = new ESSCertIDv2[derValSeq.length];
    	
    	/*
    	 * Parse certs 
    	 */
    	if (derValSeq.length > 1) {
    		// Two or more ESSCertIDv2 entries are rejected; zero entries pass and leave essCertID_
    		// null.
    		throw new IOException("Bad encoding for signingCertificate: "
    				                       + "ESSCertID must be only one.");
    	}
    	
    	for(int i=0; i<derValSeq.length; i++){
    		ByteArrayInputStream buffer = 
    			new ByteArrayInputStream(derValSeq[i].toByteArray());
    		// Each entry is re-encoded to bytes and parsed by ESSCertIDv2 from a stream.
    		certId[i] = new ESSCertIDv2(buffer);
            essCertID_ = certId[i];
            certs_.add(essCertID_);
    	}
    	
    	/*
    	 * PolicyInformation { OBJECT IDENTIFIER, ANY DEFINED BY OBJECT 
    	 * IDENTIFIER OPTIONAL }
    	 */
    	if (derVal.data.available() > 0) {
    		// Each PolicyInformation of the SEQUENCE OF after certs is parsed on its own and put in
    		// the policies field, so that it is encoded again.
    		DerValue[] policyValues = derVal.data.getSequence(1);
    		policies = new PolicyInformation[policyValues.length];
    		for (int i = 0; i < policyValues.length; i++) {
    			policies[i] = new PolicyInformation(new ByteArrayInputStream(policyValues[i].toByteArray()));
    			policies_.add(policies[i]);
    		}
    		// Clears the optional flag only when policy bytes follow the certs; otherwise element
    		// 1 stays the optional empty placeholder.
    		policies_.setOptional(false);
    	}
    }
    
	/**
	 * Add PolicyInformation
	 * 
	 * @param policyInformation
	 */
	public void setPolicyInformation(PolicyInformation policyInformation) {
		// Appends to the current element 1 instead of replacing it, so two calls yield two
		// entries, added after any parsed policies or any tree set earlier.
		policyInformation_ = policyInformation;
		policies_.setOptional(false);
		policies_.add(policyInformation_);
		this.set(1, policies_);
	}

	/**
	 * Puts one PolicyInformation at index 1, inside the SEQUENCE OF PolicyInformation that the
	 * policies field is.
	 */
	private void setPolicy(ASN1Sequence policy) {
		// A new wrapper holding exactly this one policy replaces element 1 and drops any parsed or
		// appended policies.
		policies_ = new ASN1Sequence();
		policies_.add(policy);
		this.set(1, policies_);
	}
}
