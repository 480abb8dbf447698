package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.security.crypto.tsp.TimeStampToken;

/**
 * This class represents a LongTermValidation data structure CMS-Advanced-Electronic-Signatures.
 * <pre>LongTermValidation ::= Sequence {
 *   poeDate         GeneralizedTime,
 *   poeValue [0] EXPLICIT TSTInfo OPTIONAL,
 *   poeValue [1] EXPLICIT EvidenceRecord OPTIONAL,
 *   extraCertificates [0] Set OF          
 *                             Certificate OPTIONAL,
 *   extraRevocation [1] Set OF
 *                             RevocationInfoChoice OPTIONAL}</pre>
 */
public class LongTermValidation extends ASN1Sequence {
	
	/**
	 * The object identifier of LongTermValidation (0.4.0.1733.2.2).
	 */
	public static final String id_aa_ets_longTermValidation = "0.4.0.1733.2.2";
	
	// This is 
	// component 0.
	private ASN1GeneralizedTime poeDate;
	// 			  1.
	private ASN1Choice poeValue;
	// 			      0.
	private TimeStampToken timeStamp;
	/**
	 * Wraps timeStamp as the [0] alternative of poeValue. setTimeStamp replaces this wrapper
	 * rather than changing it.
	 */
	private ASN1TaggedType timeStampTagged;
	// 				  1.
	private EvidenceRecord evidenceRecord;
	private ASN1TaggedType evidenceRecordTagged;
	
	//			  2.
	private CertificateSet extraCertificates;
	private ASN1TaggedType extraCertificatesTagged;
	//			  3.
	private RevocationInfoChoices extraRevocation;
	private ASN1TaggedType extraRevocationTagged;
	
	private byte[] derEncoded;
	
	/**
	 * Constructs LongTermValidation without data.
	 */
	public LongTermValidation () {
		// This is
		// component 0.
		poeDate = new ASN1GeneralizedTime();
		// poeDate is the only mandatory component. The add calls fix component indices 0 to 3, and
		// the setters below rely on them through set().
		add(poeDate);

		// component 1.
		// CHOICE:
		poeValue = new ASN1Choice();
		// The choice starts absent. It becomes present only through decoding or through
		// setTimeStamp or setEvidenceRecord, which clear the optional flag.
		poeValue.setOptional(true);
		// TSTInfo
		timeStamp = new TimeStampToken();
		timeStampTagged = new ASN1TaggedType(0, timeStamp, true, false);
		// Both alternatives are registered so that a decoded [0] or [1] tag can be matched to its
		// type.
		poeValue.addType(timeStampTagged);
		// EvidenceRecord
		evidenceRecord = new EvidenceRecord();
		evidenceRecordTagged = new ASN1TaggedType(1, evidenceRecord, true, false);
		poeValue.addType(evidenceRecordTagged);
		// poeValue must stay at index 1, because both poe setters call set(1, poeValue).
		add(poeValue);

		// component 2.
		extraCertificates = new CertificateSet();
		// The fourth argument true matches the ASN.1 OPTIONAL. setExtraCertificates rebuilds this
		// wrapper with false, and hashCode and toString treat the component as present only then.
		extraCertificatesTagged = new ASN1TaggedType(0, extraCertificates, false, true);
		add(extraCertificatesTagged);

		// component 3.
		extraRevocation = new RevocationInfoChoices();
		extraRevocationTagged = new ASN1TaggedType(1, extraRevocation, false, true);
		add(extraRevocationTagged);
	}
	
	/**
	 * Constructs LongTermValidation from DER.
	 * 
	 * @param derEncoded the binary data of LongTermValidation.
	 */
	public LongTermValidation (byte[] derEncoded) {
		// this() builds the empty template that derDecode fills in place.
		this();
		if (derEncoded == null)
			throw new IllegalArgumentException("Illegal encoding of LongTermValidation.");

		ASN1Tools.derDecode(derEncoded, this);

		// Simply assign ASN1 values:
		if (!poeValue.isOptional()) {
			// Only the decoded alternative is kept and the other field is set to null, so getters,
			// hashCode and toString see at most one proof of existence.
			// The choice holds the [0] or [1] wrapper; its inner value is tested.
			ASN1Type type = ((ASN1TaggedType)poeValue.getInnerType()).getInnerType();
			if (type instanceof TimeStampToken) {
				timeStamp = (TimeStampToken)type; evidenceRecord = null;
			} else if (type instanceof EvidenceRecord) {
				evidenceRecord = (EvidenceRecord)type; timeStamp = null;
			}			
		}
		if (!extraCertificatesTagged.isOptional())
			extraCertificates = (CertificateSet)extraCertificatesTagged.getInnerType();
		if (!extraRevocationTagged.isOptional())
			extraRevocation   = (RevocationInfoChoices)extraRevocationTagged.getInnerType();

		// Store data which is already encoded here for fast encoding later.
		this.derEncoded = derEncoded;
	}
	
	/**
	 * Appends TSTInfo to this LongTermValidation.
	 * 
	 * @param timeStamp the TSTInfo of type TimeStampToken.
	 */
	public void setTimeStamp (TimeStampToken timeStamp) {
		this.timeStamp = timeStamp;
		
		timeStampTagged = new ASN1TaggedType(0, this.timeStamp, true, false);
		// The choice now carries only the [0] wrapper. Clearing optional makes it present, and
		// evidenceRecord is set to null so the two alternatives never both report a value.
		poeValue.setInnerType(timeStampTagged);
		poeValue.setOptional(false);
		evidenceRecord = null;
		set(1, poeValue);
		derEncoded = null;
	}
	
	/**
	 * Gets the TSTInfo added to this LongTermValidation.
	 * 
	 * @return TSTInfo of this LongTermValidation.
	 */
	public TimeStampToken getTimeStamp () {
		return timeStamp;
	}
	
	/**
	 * Appends EvidenceRecord to this LongTermValidation.
	 * 
	 * @param evidenceRecord the EvidenceRecord.
	 */
	public void setEvidenceRecord (EvidenceRecord evidenceRecord) {
		this.evidenceRecord = evidenceRecord;

		evidenceRecordTagged = new ASN1TaggedType(1, this.evidenceRecord, true, false);
		// Mirror of setTimeStamp with the [1] wrapper; timeStamp is set to null.
		poeValue.setInnerType(evidenceRecordTagged);
		poeValue.setOptional(false);
		timeStamp = null;
		
		set(1, poeValue);
		derEncoded = null;
	}
	
	/**
	 * Gets the EvidenceRecord of this LongTermValidation.
	 * 
	 * @return the EvidenceRecord.
	 */
	public EvidenceRecord getEvidenceRecord () {
		return evidenceRecord;
	}
	
	/**
	 * Gets the extra certificates of this LongTermValidation.
	 * 
	 * @return the extra certificates of this LongTermValidation.
	 */
	public CertificateSet getExtraCertificates () {
		return extraCertificates;
	}
	
	/**
	 * Gets the extra revocation of this LongTermValidation.
	 * 
	 * @return the extra revocation of this LongTermValidation.
	 */
	public RevocationInfoChoices getExtraRevocation () {
		return extraRevocation;
	}
	
	/**
	 * Sets in the optional elements 'extra certificates'
	 * of this LongTermValidation component. 
	 * 
	 * @param certificateSet the extra certificates.
	 */
	public void setExtraCertificates (CertificateSet certificateSet) {
		// A null argument is ignored, so the previous value and its presence state stay as they
		// were.
		if (certificateSet != null) {
			this.extraCertificates = certificateSet;
			extraCertificatesTagged = new ASN1TaggedType(0, certificateSet, false, false);
			set(2, extraCertificatesTagged);
			derEncoded = null;
		}
	}
	
	/**
	 * Sets in the optional elements 'extra revocation'
	 * of this LongTermValidation component. 
	 * 
	 * @param revocationSet the extra revocation.
	 */
	public void setExtraRevocation (RevocationInfoChoices revocationSet) {
		// A null argument is ignored, as in setExtraCertificates.
		if (revocationSet != null) {
			this.extraRevocation = revocationSet;
			extraRevocationTagged = new ASN1TaggedType(1, revocationSet, false, false);
			set(3, extraRevocationTagged);
			derEncoded = null;
		}
	}
	
	/**
	 * The DER encoding of this LongTermValidation.
	 */
	@Override
	public byte[] getEncoded () {
		// Encoded once and cached until a setter changes a component. Later calls return the same
		// array, or the input array if this object was decoded.
		if (derEncoded == null)
			derEncoded = ASN1Tools.derEncode(this);
		return derEncoded;
	}
	
	/**
	 * Returns the hash code of the data object; 
	 * overrides java Object.hashCode().
	 */
	@Override
	public int hashCode () {
		//   poeDate
		int hash = poeDate.hashCode();
		//   poeValue ::= [0] timeStamp | [1] evidenceRecord
		if (!poeValue.isOptional()) {
			// Absent components add nothing. Present ones are XORed in, so the order of components
			// does not affect the result.
			if (timeStamp != null)
				hash ^= timeStamp.hashCode();
			if (evidenceRecord != null)
				hash ^= evidenceRecord.hashCode();				
		}
		//   extraCertificates
		if (!extraCertificatesTagged.isOptional())
			hash ^= extraCertificates.hashCode();		
		//   extraRevocation
		if (!extraRevocationTagged.isOptional())
			hash ^= extraRevocation.hashCode();
		return hash;
	}
	
	/**
	 * Compares objects in a safe manner.
	 * @param obj the LongTermValidation to be compared to this LongTermValidation.
	 * @return true if and only if obj is LongTermValidation and the hash codes
	 * 	 	   and the DER encodings of both objects match, and false otherwise.
	 */
	public boolean equals (Object obj) {
		if (!(obj instanceof LongTermValidation))
			return false;
		return obj.hashCode() == this.hashCode() && super.equals(obj);
	}
	
	/**
	 * Gets a string representation of this LongTermValidation.
	 */
	@Override
	public String toString () {
		String out;
		out  = "\nLongTermValidation [";
		// toLocaleString uses the default locale and time zone, so this text can differ between
		// machines.
		out += "\n     poeDate: " + poeDate.getDate().toLocaleString();
		if (!poeValue.isOptional()) {
			if (timeStamp != null) {
				out += "\n    timeStamp: " + timeStamp.toString();
			} else if (evidenceRecord != null) {
				// Only the hash code of the evidence record is printed, not its contents.
				out += "\n    evidenceRecord: " + evidenceRecord.hashCode();
			}
		}
		if (!extraCertificatesTagged.isOptional())
			out += "\n  extraCertificates: " + extraCertificates.toString();
		if (!extraRevocationTagged.isOptional())
			out += "\n  extraRevocation: " + extraRevocation.toString();
		out += "\n]";
		return out;
	}

}
