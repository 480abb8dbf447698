/*
 * Holds the fields of a time-stamp token info and converts between them and DER bytes. The
 * byte-array constructor passes the input to parse, which reads it with sun.security.util DER
 * readers and returns -1 or a TimeStampResp failure code. The field constructors store values and
 * also append matching ASN.1 children to the inherited sequence. The setters fill fields one at a
 * time, for example from a TimeStampReq. getEncoded builds a new sequence from the fields and
 * caches the bytes in eContent_, which parse also sets. Once eContent_ is non-null, later setter
 * calls do not change what getEncoded returns.
 */
package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1Boolean;
import com.ixvolix.asn1.ASN1GeneralizedTime;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import sun.security.util.HexDumpEncoder;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;

/**
 * Class represent TimeStampToken info object.
 */
public class TSTInfo extends ASN1Sequence {
	/**
	 * parse rejects any version other than 1, while setTimeStampReq copies the request's version
	 * as is.
	 */
	private int version_ = 1;
	/**
	 * Optional here: parse fills it only when the element after the version carries the OID tag.
	 * getEncoded writes it only when it is non-null.
	 */
	private  ObjectIdentifier policyId_;

	private BigInteger serialNumber_; // not null

	/**
	 * May hold a dotted OID, as set by parse or by the constructors, or an algorithm name.
	 * getEncoded tells the two forms apart by looking for a dot.
	 */
	private String hashAlgorithm_; // not null 

	private byte[] hashedMessage_; // not null
	
	// genTime param
	private Date genTime_; // not null

	// accuracy params
	private BigInteger accuracySecs_;
	/**
	 * The milliseconds and microseconds parts come from context tags [0] and [1] inside the
	 * accuracy sequence. getAccuracy reports them as ints.
	 */
	private BigInteger accuracyMilliSecs_;
	private BigInteger accuracyMicroSecs_;

	/**
	 * getEncoded writes ordering only when it is true, so false is the same as absent.
	 */
	private boolean ordering_ = false;

	private BigInteger nonce_;

	private GeneralName tsa_;
	private X509Extension[] extensions_;

	/**
	 * Cached DER form: it is set by parse or by the first getEncoded call and returned unchanged
	 * from then on.
	 */
	private byte[] eContent_;
	
	/**
	 * Set only by setTimeStampReq. It is never encoded and is read only by isDetached.
	 */
	private boolean certReq_ = false;

	/**
	 * Adds the version as the first child of the inherited sequence and leaves every optional
	 * field null, so a new instance reports isDetached as true.
	 */
	public TSTInfo() {
		super();
		add(new ASN1Integer(version_));
		
		accuracySecs_ = null;
		accuracyMilliSecs_ = null;
		accuracyMicroSecs_ = null;
		nonce_ = null;
		tsa_ = null;
		extensions_ = null;
		eContent_ = null;
		
	}

	/**
	 * Constructor
	 * 
	 * @param p7data
	 *            - input data
	 * @throws Exception
	 */
	public TSTInfo(byte[] p7data) throws Exception {
		// Runs the no-argument constructor first, so the version child is in place before parsing
		// replaces the fields.
		this();
		if (p7data == null) {
			throw new IOException("No TimeStamp token info.");
		}
		int sCode = parse(p7data);
		if (sCode != -1) {
			throw new IOException("TimeStampTokenInfo failure code: "
					+ TimeStampResp.getFailureCodeAsText(sCode));
		}
	}

	/**
	 * Parses a DER-encoded TSTInfo.
	 * 
	 * @param p7data
	 * @return -1 on success, otherwise a failure code
	 * @throws Exception
	 */
	private int parse(byte[] p7data) throws Exception {
		// Keeping the input before it is checked means a successful parse makes getEncoded return
		// these exact bytes instead of re-encoding them.
		eContent_ = p7data;
		DerValue valTSTInfo = new DerValue(eContent_);
		// 0x30 is the DER SEQUENCE tag. Anything else is reported as BAD_FORMAT without reading
		// further.
		if (valTSTInfo.tag != 0x30) return TimeStampResp.BAD_FORMAT;
		// version
		
		version_ = valTSTInfo.data.getInteger();
		if (version_ != 1) return TimeStampResp.BAD_FORMAT;
		
		// policy
		DerValue valPolicy = valTSTInfo.data.getDerValue();
		// 0x06 is the OBJECT IDENTIFIER tag. Without a policy, the value already read is taken as
		// the MessageImprint, so the policy is optional here.
		if (valPolicy.tag == 0x06) {
			policyId_ = valPolicy.getOID();
			valPolicy = valTSTInfo.data.getDerValue();
		}
		// hash MessageInprint
		
        int hashSize;
		try {
			// Reads the AlgorithmIdentifier inside the MessageImprint and keeps only its OID. Any
			// parameters are ignored.
			DerValue [] algIdSeq = valPolicy.data.getSequence(0);
			hashAlgorithm_ = algIdSeq[0].getOID().toString();
			// The digest is created only to learn its output length. An unknown OID or a missing
			// provider lands in the catch and is reported as BAD_FORMAT.
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm_,"AMB");
	        hashSize = md.getDigestLength();
		}
		 catch (Exception e) {
				// Ошибочный oid...
				return TimeStampResp.BAD_FORMAT;
			}
		
		hashedMessage_ = valPolicy.data.getOctetString();
		// The imprint must be exactly one digest long. For example, a 32-byte digest with a
		// 20-byte hashedMessage is rejected.
		if (hashSize != hashedMessage_.length) {
			// ошибочная длина хэш: не соотв. oid...
			return TimeStampResp.BAD_FORMAT;
		}
		// serial number
		serialNumber_ = valTSTInfo.data.getBigInteger();
		// gen time
		try {
			// A decode error or a null date is reported as BAD_FORMAT, which makes the generation
			// time mandatory.
			ASN1GeneralizedTime dt = new ASN1GeneralizedTime(
					valTSTInfo.data.toByteArray());
			genTime_ = dt.getDate();
		} catch (Exception e) {
			return TimeStampResp.BAD_FORMAT;
		}
		if (genTime_ == null) return TimeStampResp.BAD_FORMAT;
		accuracyMicroSecs_ = null;
		accuracyMilliSecs_ = null;
		accuracySecs_ = null;
		tsa_ = null;
		extensions_ = null;
		// accuracy & nonce & tsa & ext
		while (valTSTInfo.data.available() > 0) {
			DerValue v = valTSTInfo.data.getDerValue();
			// Accuracy sequence: an untagged INTEGER is the seconds, tag 0x80 the milliseconds and
			// 0x81 the microseconds. Other inner tags are ignored.
			if (v.tag == 0x30) {
				while (v.data.available() > 0) {
					DerValue vAcc = v.data.getDerValue();
					if (vAcc.tag == 0x02) {
						accuracySecs_ = vAcc.getBigInteger();
					} else {
						if (vAcc.tag == (byte) 0x80) {
							// The raw content bytes are read as a big-endian two's-complement
							// number. For example, 0x01 0xF4 gives 500.
							accuracyMilliSecs_ = new BigInteger(vAcc.data
									.toByteArray());
						} else {
							if (vAcc.tag == (byte) 0x81) {
								accuracyMicroSecs_ = new BigInteger(vAcc.data
										.toByteArray());
							}
						}
					}
				}
				continue;
			}
			// The BOOLEAN tag carries the ordering flag.
			if (v.tag == (byte) 0x01) {
				ordering_ = v.getBoolean();
				continue;
			}
			// The serial number has already been read, so a top-level INTEGER here is the nonce.
			if (v.tag == 0x02) {
				nonce_ = v.getBigInteger();
				continue;
			}
			// Explicit [0] wraps the TSA name. The inner value is re-encoded and handed to
			// GeneralName.
			if (v.tag == (byte) 0xA0) {
				tsa_ = new GeneralName(v.data.getDerValue().toByteArray());
				continue;
			}
			// [1] holds the extensions. Each one is a sequence of OID, optional critical BOOLEAN
			// and OCTET STRING value, so three elements means the critical flag is present.
			if (v.tag == (byte) 0xA1) {
				Vector<X509Extension> extList = new Vector<X509Extension>();
				while (v.data.available() > 0) {
					DerValue[] extSeq = v.data.getSequence(0);
					if (extSeq != null) {
						ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(extSeq[0]
								.getOID().toString());
						ASN1OctetString value;
						boolean isCritical = false;
						if (extSeq.length == 3) {
							isCritical = extSeq[1].getBoolean();
							value = new ASN1OctetString(extSeq[2].getOctetString());
							
						} else {
							value = new ASN1OctetString(extSeq[1].getOctetString());
						
						}
						value.setExplicit(false);
						X509Extension e = new X509Extension(oid, isCritical, value);
						extList.add(e);
					}
					
				}
				// When no extension was read, extensions_ stays null, and toString and getEncoded
				// treat the extensions as absent.
				if (extList.size() > 0) {
					extensions_ = new X509Extension[extList.size()];
					try {
						for (int i = 0; i < extList.size(); i++) {
							extensions_[i] = extList.get(i);

						}
					} catch (Exception ex) {
						return TimeStampResp.BAD_FORMAT;
					}
									}
				
				continue;
			}

		}
		// -1 is the success value the constructor checks. Every failure above returns
		// TimeStampResp.BAD_FORMAT.
		return -1;
	}

	/**
	 * True only when every field is still at its null or false default. The version is not
	 * checked, so a fresh instance counts as detached, and a parsed one never does because
	 * eContent_ is set.
	 */
	public boolean isDetached() {
		return policyId_ == null && hashAlgorithm_ == null
				&& hashedMessage_ == null
				&& serialNumber_ == null
				&& genTime_ == null
				&& accuracySecs_ == null
				&& accuracyMilliSecs_ == null
				&& accuracyMicroSecs_ == null
				&& ordering_ == false && certReq_ == false && nonce_ == null
				&& tsa_ == null && extensions_ == null && eContent_ == null;

	}

	/**
	 * A detached object prints a fixed placeholder. Otherwise each optional field prints its value
	 * or "Not Present", and the imprint is printed as a hex dump.
	 */
	@Override
	public String toString() {
		if (isDetached()) {
			return "Uninitialized TSTInfo Object";
		}
		HexDumpEncoder hd = new HexDumpEncoder();
		StringBuffer s = new StringBuffer("\nTSTInfo [");
		s.append("\n  Version: ").append(version_);
		s.append("\n  Policy:").append(policyId_);
		s.append("\n  MessageImprint [\n    hashAlgorithm: ").append(hashAlgorithm_);
		s.append("\n    hashedMessage: \n").append(hd.encodeBuffer(hashedMessage_)).append(
				"\n  ]");
		s.append("\n  SerialNumber: ").append(serialNumber_);
		s.append("\n  GenDate: ").append(genTime_);
		if (accuracySecs_ != null)
			s.append("\n  Accuracy Secs     : ").append(accuracySecs_);
		else
			s.append("\n  Accuracy Secs     : Not Present");
		if (accuracyMilliSecs_ != null)
			s.append("\n  Accuracy MilliSecs: ").append(accuracyMilliSecs_);
		else
			s.append("\n  Accuracy MilliSecs: Not Present");
		if (accuracyMicroSecs_ != null)
			s.append("\n  Accuracy MicroSecs: ").append(accuracyMicroSecs_);
		else
			s.append("\n  Accuracy MicroSecs: Not Present");
		s.append("\n  Ordering: ").append(ordering_);
		if (nonce_ != null)
			s.append("\n  Nonce: ").append(nonce_);
		else
			s.append("\n  Nonce: Not Present");
		if (tsa_ != null)
			s.append("\n  TimeStampAuthority: ").append(tsa_);
		else
			s.append("\n  TimeStampAuthority: Not Present");
		if (extensions_ != null && extensions_.length > 0) {
			s.append("\n  Extensions: ").append(extensions_.length).append(
					" [");
			int cnt = extensions_.length;
			for (int i = 0; i < cnt; i++) {
				s.append("\n    (").append(i).append(") ").append(
						extensions_[i].toString());
			}
			s.append("    ]");
		} else
			s.append("\n  Extensions: Not Present");
		return s.toString();
	}

	/**
	 * Get resp date time (GeneralizedTime)
	 * 
	 * @return Date
	 */
	public Date getGenTime() {
		return genTime_;
	}

	/**
	 * Hash algorithm
	 * 
	 * @return
	 */
	public String getHashAlgorithm() {
		return hashAlgorithm_;
	}

	/**
	 * Hashed message TimeStampResp
	 * 
	 * @return
	 */
	public byte[] getHashedMessage() {
		return hashedMessage_;
	}

	/**
	 * Get nonce
	 * @return BigInteger
	 */
	public BigInteger getNonce() {
		return nonce_;
	}

	
	/**
	 * getTimeStampAuthority
	 * @return GeneralName 
	 */
	public GeneralName getTsaGeneralName() {
	
		return tsa_;
	}


	/**
	 * Returns null when no part is set. Otherwise missing parts are -1; for example, seconds 1 and
	 * microseconds 500 give {1, -1, 500}.
	 */
	public int[] getAccuracy() {
		if (accuracySecs_ == null && accuracyMilliSecs_ == null && accuracyMicroSecs_ == null)
			return null;
		int[] accuracy = {-1, -1, -1};
		if (accuracySecs_ != null)
			accuracy[0] = accuracySecs_.intValue();
		if (accuracyMilliSecs_ != null)
			accuracy[1] = accuracyMilliSecs_.intValue();
		if (accuracyMicroSecs_ != null)
			accuracy[2] = accuracyMicroSecs_.intValue();
		return accuracy;
	}

	public BigInteger getAccuracySeconds() {
		if (accuracySecs_ != null)
			return accuracySecs_;
		else
			return null;
	}

	public BigInteger getAccuracyMilliSeconds() {
		if (accuracyMilliSecs_ != null)
			return accuracyMilliSecs_;
		else
			return null;
	}

	public BigInteger getAccuracyMicroSeconds() {
		if (accuracyMicroSecs_ != null)
			return accuracyMicroSecs_;
		else
			return null;
	}

	/**
	 * Get ordering property
	 * 
	 * @return boolean
	 */
	public boolean getOrdering() {
		return ordering_;
	}

	/**
	 * Get serial number
	 * 
	 * @return BigInteger
	 */
	public BigInteger getSerialNumber() {
		return serialNumber_;
	}

	/**
	 * Get version
	 * 
	 * @return int
	 */
	public int getVersion() {
		return version_;
	}

	/**
	 * Get TSA policy id
	 * 
	 * @return ObjectIdentifier
	 */
	public ObjectIdentifier getTSAPolicyId() {
		return policyId_;
	}

	/**
	 * Get extensions
	 * 
	 * @return X509Extension[]
	 */
	public X509Extension[] getExtensions() {
		return extensions_;
	}

	/**
	 * 
	 * @return byte[]
	 * @throws Exception
	 */
	protected byte[] getEContent() throws Exception {
		// Fills the cache through getEncoded, so both methods return the same array from then on.
		if(eContent_ == null) {
			eContent_ = this.getEncoded();
		}
		return eContent_;
	}

	
	/**
	 * Getter
	 * 
	 * @return byte[]
	 * @throws IOException
	 */
	@Override
	public byte[] getEncoded() throws IOException {
		// A cached encoding, whether parsed or built earlier, wins over the current field values.
		if (eContent_ != null) {
			return eContent_;
		}
		
		try {
			ASN1Sequence tstInfo = new ASN1Sequence();
			tstInfo.add(new ASN1Integer(version_));
			if (policyId_ != null)
				tstInfo.add(new ASN1ObjectIdentifier(policyId_.toString()));
			ASN1Sequence msgImprint = new ASN1Sequence();
			// A value containing a dot is taken as an OID and mapped to a name with JCA.getName.
			// Otherwise the name is mapped to an OID with JCA.getOID. The name decides the
			// parameter form below.
			if (this.hashAlgorithm_ != null && !this.hashAlgorithm_.equals("")) {
				String oidAlg = this.hashAlgorithm_;
				String jcaAlg = this.hashAlgorithm_;
				if (this.hashAlgorithm_.indexOf(".") == -1) {
					oidAlg = JCA.getOID(this.hashAlgorithm_);
				} else {
					jcaAlg = JCA.getName(this.hashAlgorithm_);
				}
				
				AlgorithmIdentifier mdScheme;
				try {
				    if(jcaAlg.indexOf("GOSTR3411-2012") != -1) {
                        mdScheme = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oidAlg), new ASN1Null(), false); // Explicit null param (GOST mode)
                    } else {
                        mdScheme = new AlgorithmIdentifier(new ASN1ObjectIdentifier(oidAlg), null, true); // absent param
                    }

					
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				}
				msgImprint.add(mdScheme );
			} else {
				throw new IOException("The hashAlgorithmId is empty.");
			}
			// hashedMessage
			if (hashedMessage_ != null)
				msgImprint.add(new ASN1OctetString(hashedMessage_));
			else 
				throw new IOException("The hashedMessage is empty.");
			tstInfo.add(msgImprint);
			// SerialNumber
			if (serialNumber_ != null)
				tstInfo.add(new ASN1Integer(serialNumber_));
			else
				throw new IOException("The serialNumber is empty.");
			// Time
			if (genTime_ != null)
				tstInfo.add(new ASN1GeneralizedTime(genTime_));
			else
				throw new IOException("The GeneralizedTime is empty.");
			// accuracy
			if (accuracySecs_ != null || accuracyMilliSecs_ != null || accuracyMicroSecs_ != null) {
				// Seconds come untagged, milliseconds under tag 0 and microseconds under tag 1,
				// which are the tags parse reads back as 0x80 and 0x81.
				ASN1Sequence accuracy = new ASN1Sequence();
				if (accuracySecs_ != null) {
					accuracy.add(new ASN1Integer(accuracySecs_));
				}
				if (accuracyMilliSecs_ != null) {
					accuracy.add(new ASN1TaggedType (0, new ASN1Integer(accuracyMilliSecs_), false));
				}
				if (accuracyMicroSecs_ != null) {
					accuracy.add(new ASN1TaggedType (1, new ASN1Integer(accuracyMicroSecs_), false));
				}
				tstInfo.add(accuracy);
			}
			// ordering (DEFAULT FALSE, so DER leaves out a false value)
			if (ordering_) tstInfo.add(new ASN1Boolean(ordering_));
			
			// nonce
			if (nonce_ != null) tstInfo.add(new ASN1Integer(nonce_));
			// tsa

			if (tsa_ != null) 

				tstInfo.add(new ASN1TaggedType(0, tsa_, true)); 
	
   
			// extensions
			if (extensions_ != null && extensions_.length > 0) {
				// Extensions go under tag 1, matching the 0xA1 branch in parse.
				ASN1Sequence exts = new ASN1Sequence();
				exts.addAll(Arrays.asList(extensions_));
				tstInfo.add(new ASN1TaggedType (1, exts, false));
			}
			// Storing the result makes later calls return these bytes even if fields change
			// afterwards.
			eContent_ = tstInfo.getEncoded();
		} catch (NullPointerException e) {
			// toString is used so the class name survives even when a NullPointerException has no
			// message.
			throw new IOException(e.toString());
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
			return eContent_;
	} //getEncoded

	
	/**
	 * Constructor
	 * 
	 * @param policyId
	 * @param hashedMessageAlgOID
	 * @param hashedMessage
	 * @param serialNumber
	 * @param genTime
	 * @param accuracySeconds - null for default value
	 * @param accuracyMilliSeconds - null for default value
	 * @param accuracyMicroSeconds - null for default value
	 * @param ordering - null for default value
	 * @param nonce - null for default value
	 * @param tsa - null for default value
	 * @param extensions - null for default value
	 * @throws IOException
	 */
	public TSTInfo(String policyId, String hashedMessageAlgOID, byte[] hashedMessage,
			BigInteger serialNumber, Date genTime,
			BigInteger accuracySeconds, BigInteger accuracyMilliSeconds,
			BigInteger accuracyMicroSeconds,
			Boolean ordering,
			BigInteger nonce, GeneralName tsa, X509Extension[] extensions) throws IOException {
		// Fills the fields and, in encoding order, appends children to the inherited sequence.
		// eContent_ stays null, so getEncoded builds its own sequence from the fields rather than
		// from these children.
		this();
		accuracySecs_ = null;
		accuracyMilliSecs_ = null;
		accuracyMicroSecs_ = null;;
		ordering_ = false;
		eContent_ = null;
		version_ = 1;
		
		// The policy is parsed as a dotted OID string, so a malformed value fails here.
		policyId_ = ObjectIdentifier.of(policyId);
		super.add(new ASN1ObjectIdentifier(policyId));
		
		// hashAlgorithm_
		hashAlgorithm_= hashedMessageAlgOID;
		hashedMessage_ = hashedMessage;
		ASN1Sequence msg = new ASN1Sequence();
		msg.add(new ASN1ObjectIdentifier(hashAlgorithm_));
		msg.add(new ASN1OctetString(hashedMessage));
		super.add(msg); 

		serialNumber_ = serialNumber;
		super.add(new ASN1Integer(serialNumber));
		
		genTime_ = genTime;
		super.add(new ASN1GeneralizedTime(genTime_));
		
		// The accuracy sequence is added only when at least one part is non-null. Null parts are
		// left out of it.
		if (accuracySeconds != null || accuracyMilliSeconds != null || accuracyMicroSeconds != null) {
			ASN1Sequence acc = new ASN1Sequence();
			accuracySecs_ = accuracySeconds;
			if (accuracySecs_ != null) acc.add(new ASN1Integer(accuracySeconds));
			accuracyMilliSecs_ = accuracyMilliSeconds;
			if (accuracyMilliSecs_ != null) acc.add(new ASN1TaggedType(0, new ASN1Integer(accuracyMilliSecs_), false));
			accuracyMicroSecs_ = accuracyMicroSeconds;
			if (accuracyMicroSeconds != null) {
				
				acc.add(new ASN1TaggedType(1, new ASN1Integer(accuracyMicroSeconds), false));
			}
			super.add(acc);
		}
		// A null ordering leaves the field false and adds no child.
		if (ordering != null) {
			ordering_ = ordering.booleanValue();
			super.add(new ASN1Boolean(ordering_));
		}
		nonce_ = nonce;
		if (nonce != null) super.add(new ASN1Integer(nonce_));
		
		tsa_ = tsa;
		if (tsa_ != null)super.add(new ASN1TaggedType (0, tsa_, false));
		
		extensions_ = extensions;
		if (extensions != null) {

			ASN1SequenceOf extSO = new ASN1SequenceOf(X509Extension.class);
			for (int i = 0; i < extensions.length; i++) {
				extSO.add(extensions[i]);
			}
			super.add(new ASN1TaggedType (0, extSO, false));
		}
	} // public

	
	
	/**
	 * Constructor
	 * 
	 * @param policyId
	 * @param hashedMessageAlgOID
	 * @param hashedMessage
	 * @param serialNumber
	 * @param genTime
	 * @param ordering
	 * @throws IOException
	 */
	public TSTInfo(String policyId, String hashedMessageAlgOID,
			byte[] hashedMessage, BigInteger serialNumber, Date genTime, boolean ordering)
			throws IOException {
		// Wraps ordering in a Boolean, so this path always appends an ordering child. Accuracy,
		// nonce, TSA and extensions are all passed as null.
		this(policyId, hashedMessageAlgOID, hashedMessage,
				serialNumber, genTime, null, null, null, Boolean.valueOf(ordering), null, null, null);
	} // public

	/**
	 * Get GeneralizedTime encoding
	 * 
	 * @param time
	 *            - java.util.Date
	 * @return byte[] or null
	 * @throws IOException
	 */
	public byte[] getGeneralizedTimeEncoding(Date time) throws IOException {
		// A null time returns null instead of an encoding.
		if (time == null)
			return null;
		return new ASN1GeneralizedTime(time).getEncoded();
	}

	/**
	 * parseGeneralizedTime
	 * 
	 * @param generalizedTime
	 * @return Date
	 * @throws IOException
	 */
	static public Date parseGeneralizedTime(byte[] generalizedTime) throws IOException {
		ASN1GeneralizedTime gt = new ASN1GeneralizedTime(generalizedTime);
		return gt.getDate();
	}

	

	/**
	 * setSerialNumber
	 * @param serialNumber
	 * @throws IOException 
	 */
	public void setSerialNumber(BigInteger serialNumber) throws IOException {
		// The serial number must fit in 160 bits. For example, 2^160 - 1 has bitLength 160 and is
		// accepted, while 2^160 has bitLength 161 and is rejected.
		if (serialNumber == null) throw new IOException("Error serialNumber: " + serialNumber);
		if (serialNumber.bitLength() > 160) throw new IOException("Error serialNumber: bitCount = " + serialNumber.bitLength() + "; MUST be up to 160 bit");
		serialNumber_ = serialNumber;
	}


	/**
	 * setTimeStampReq
	 * 
	 * @param req
	 * @throws IOException
	 */
	public void setTimeStampReq(TimeStampReq req) throws IOException {
		try {
			// The request is checked against its own encoding, and a result of 0 or more is a
			// failure code. Every exception, including the one thrown here, is rewrapped keeping
			// only its message.
			int ret = req.verify(req.getEncoded());
			if (ret > -1) {
				throw new IOException("Error request, PKIFailureInfo code: " + ret);
			}
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		// Copies version, policy (only when non-empty), imprint, certReq, nonce and extensions.
		// The serial number, generation time, accuracy and TSA must still be set separately.
		version_ = req.getVersion();
		String reqPolicy = req.getReqPolicy();
		if (reqPolicy != null && !reqPolicy.equals("")) policyId_ = ObjectIdentifier.of(req.getReqPolicy());
		hashAlgorithm_ = req.getHashAlgorithm();
		hashedMessage_ = req.getHashedMessage();
		certReq_ = req.getCertReq();
		nonce_ = req.getNonce();
		extensions_ = req.getExtensions();
	}

	/**
	 * setGenTime
	 * 
	 * @param date
	 */
	public void setGenTime(Date date) {
		genTime_ = date;
		
	}

	/**
	 * setAccuracy 
	 * @param accuracySec - null - default value
	 * @param accuracyMilliSec - null - default value
	 * @param accuracyMicroSec - null - default value
	 * @throws IOException 
	 */
	public void setAccuracy(BigInteger accuracySec, BigInteger accuracyMilliSec, BigInteger accuracyMicroSec) throws IOException {
		// When all three are null nothing changes. Each non-null part replaces only its own field,
		// once it is in range: 0..59 seconds and 0..999 for millis and micros.
		if (accuracySec == null &&  accuracyMilliSec == null && accuracyMicroSec == null) return;
		if (accuracySec != null) {
			if (accuracySec.intValue() < 0 ||
					accuracySec.intValue() > 59) throw new IOException("Incorrect value accuracySecs: " + accuracySec + "; must be 0..60");
			accuracySecs_ = accuracySec;
		};
		if (accuracyMilliSec != null) {
			if (accuracyMilliSec.intValue() < 0 ||
					accuracyMilliSec.intValue() > 999) throw new IOException("Incorrect value accuracyMilliSecs: " + accuracyMilliSec + "; must be 0..999");
			accuracyMilliSecs_ = accuracyMilliSec;
		};
		if (accuracyMicroSec != null) {
			if (accuracyMicroSec.intValue() < 0 ||
					accuracyMicroSec.intValue() > 999) throw new IOException("Incorrect value accuracyMicroSecs: " + accuracyMicroSec + "; must be 0...999");
			accuracyMicroSecs_ = accuracyMicroSec;
		};
		
	}

	/**
	 * setGeneralName
	 * 
	 * @param tsaGen
	 */
	public void setGeneralName(GeneralName tsaGen) {
		tsa_= tsaGen;
		
	}

	/**
	 * 
	 * @param ordering
	 */
	public void setOrdering(boolean ordering) {
		// Only a true value reaches getEncoded's output.
		ordering_ = ordering;
		
	}

	/**
	 * setPolicy
	 * 
	 * @param policy
	 * @throws IOException 
	 */
	public void setPolicy(String policy) throws IOException  {
			policyId_ = ObjectIdentifier.of(policy);
	}

	
} // class TSTInfo
