package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1RegisteredType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x501.BadNameException;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.Attributes;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/** Asn1 type EnvelopedData from CMS syntax.
<pre>
EnvelopedData ::= SEQUENCE {
	version CMSVersion,
	originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
	recipientInfos RecipientInfos,
	encryptedContentInfo EncryptedContentInfo,
	unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
</pre>

RecipientInfos ::= SET of RecipientInfo
*/
public class EnvelopedData extends ASN1Sequence implements ASN1RegisteredType {
	/** The OID of this type. */
	private static final int[] THIS_OID = {1,2,840,113549,1,7,3};
	/** The OID of this type. */
	public static final String OID = "1.2.840.113549.1.7.3"; 

// ----------------- Fields ----------------------------------------------------------------------

	private ASN1Integer version_;
	private OriginatorInfo originatorInfo_ = null;
	private ASN1TaggedType originatorInfoTag;
	private ASN1SetOf recipients_; //of RecipientInfo
	private EncryptedContentInfo encryptedContentInfo_;
	private Attributes unprotectedAttrs_ = null;
	private ASN1TaggedType unprotectedAttrsTag;

	/**
	 * Set by init. getSecretKey and getContent refuse to run while it is null.
	 */
	private X509Certificate certReceiver = null;
	private PublicKey originatorPublicKey = null;

// -------------------- Constructors -----------------------------------------------------------

	/** Create new empty object. */
	public EnvelopedData() {
		version_ = new ASN1Integer(2);
		// Optional flags are read back after decoding. A component still flagged optional was
		// absent from the input, and a cleared flag means it was read.
		version_.setOptional(true);
		add(version_);

		originatorInfo_ = new OriginatorInfo();
		// Tag [0], as for originatorInfo in the schema above. Its optional flag decides later
		// whether originatorInfo_ is reported.
		originatorInfoTag = new ASN1TaggedType(0, originatorInfo_, false, true);
		add(originatorInfoTag);

		// Decoded elements are RecipientInfo, which getRecipientInfo and toString cast to.
		recipients_ = new ASN1SetOf(RecipientInfo.class);
		add(recipients_);
		
		encryptedContentInfo_ = new EncryptedContentInfo();
		add(encryptedContentInfo_);

		unprotectedAttrs_ = new Attributes();
		unprotectedAttrsTag = new ASN1TaggedType(1, unprotectedAttrs_, false, true);
		add(unprotectedAttrsTag);
	}
	
	/**
	 * Loads EnvelopedData from DER encoding.
	 */
	public EnvelopedData(byte[] data) throws IOException {
		this();
		try {
			ASN1Tools.derDecode(data,this);
			if( ! originatorInfoTag.isOptional() ) {	//OPTIONAL
				originatorInfoTag.getInnerType();
				originatorInfo_ = (OriginatorInfo) originatorInfoTag.getValue();
			}
			if( ! unprotectedAttrsTag.isOptional() ) {	//OPTIONAL
				unprotectedAttrs_ = (Attributes) unprotectedAttrsTag.getInnerType();
			}
			if( version_.isOptional() ) {	//OPTIONAL
				// An absent version reads as 2.
				version_ = new ASN1Integer(2);
			}
			
		} catch (Exception ee) {
			throw new IOException("EnvelopedData: "+ee.getMessage());
		}
	}

	/**
	 * Creates new instance of EnvelopedData with the specified key and algorithm.
	 * @param key the secret key.
	 * @param algorithm EncryptedData algorithm
	 * @param params algorithm params
	 */
	public EnvelopedData(SecretKey key, String algorithm, AlgorithmParameters params)
		throws InvalidAlgorithmParameterException {	
		this();
		// this() has already added all five components. Indices 0, 2 and 3 must match that add
		// order; the two optional tags at 1 and 4 stay as built.
		version_ = new ASN1Integer(2);
		recipients_ = new ASN1SetOf(RecipientInfo.class);
		encryptedContentInfo_ = new EncryptedContentInfo(algorithm,key,params);
		set(0, version_);
		set(2, recipients_);
		set(3, encryptedContentInfo_);
	}

// -------------------- Methods -----------------------------------------------------------

	/** Returns OID of this type.
	 */
	public ASN1ObjectIdentifier getOID() { return new ASN1ObjectIdentifier(THIS_OID); }

	/** Returns EnvelopedData eContentType.
	 */
	public ASN1ObjectIdentifier getContentType() { return encryptedContentInfo_.getContentType(); }

	/** Returns EncryptedContentInfo object.
	*/
	public EncryptedContentInfo getEncryptedContentInfo() { return encryptedContentInfo_; }

	/** Returns List of RecipientInfo objects.
	*/
	public List<RecipientInfo> getRecipientInfos() {
		// Read-only view. Recipients are added only through addRecipient.
		return Collections.unmodifiableList(recipients_);
	}

	/**
	* True if specified recipient had included in EnvelopedData or false in other case.
	*/
	public boolean hasRecipient(X509Certificate cert) {
		return getRecipientInfo(cert) != null;
	}

	/** Returns RecipientInfo object of specified X509Certificate.
	*/
	public RecipientInfo getRecipientInfo(X509Certificate cert) {
		// Key transport recipients are matched by their rid. Tagged entries are unwrapped, and a
		// key agreement entry matches if any of its RecipientEncryptedKeys names the certificate.
		for(RecipientInfo info : (Iterable<RecipientInfo>) recipients_)
		{
			ASN1Type inner;
			inner = info.getInnerType();
			if(inner instanceof KeyTransRecipientInfo) {
				if(((KeyTransRecipientInfo)inner).getRid().isEqualsSignerIdentifier(cert))
				return info;
			} else if(inner instanceof ASN1TaggedType) {
				inner = ((ASN1TaggedType)inner).getInnerType();
				if(inner instanceof KeyAgreeRecipientInfo) {
					Vector encryptedKeys = ((KeyAgreeRecipientInfo)inner).getRecipientEncryptedKeys();
					for(int j = 0; j < encryptedKeys.size(); j++) {
						if(((RecipientEncryptedKey)encryptedKeys.get(j)).getRid().
							isEqualsRecipientIdentifier(cert

						))
						return new RecipientInfo(info.getEncoded());
					}
				}
			}
		}
		// Also reached when the set is empty.
		return null;
	}

	/**
	 * Add specified X509Certificate as a new recipient of EnvelopedData.
	 */
	public void addRecipient(X509Certificate cert) throws GeneralSecurityException, BadNameException {
		// A certificate already present is skipped, so each certificate appears at most once.
		if ( !hasRecipient(cert) ) recipients_.add( encryptedContentInfo_.newRecipient(cert) );
	}

	/**
	 * Add specified recipient to EnvelopedData.
	 */
	public void addRecipient(RecipientInfo info) { if ( info!=null ) recipients_.add( info ); }

	/**
	 * Add specified X509Certificate as a new recipient of EnvelopedData using the specified recipient info type.
	 */
	public void addRecipient(X509Certificate cert, int typeInfo) throws GeneralSecurityException, BadNameException {
		if ( !hasRecipient(cert) ) recipients_.add( encryptedContentInfo_.newRecipient(cert, typeInfo) );
	}

	/**
	 * Initializes EnvelopedData for the specified recipient cert and private key.
	 */
	public void init(X509Certificate certReceiver, PrivateKey prkey)
		throws GeneralSecurityException, NoSuchElementException {
		this.certReceiver = certReceiver;
		RecipientInfo info = getRecipientInfo(certReceiver);
		// An unknown recipient fails here, before any key work.
		if ( info==null ) throw new NoSuchElementException("No such recipient exists!");
		encryptedContentInfo_.init(prkey, info, certReceiver, (X509Certificate) null);
	}

	/**
	 * Initializes EnvelopedData for the specified recipient cert and private key,
	 * checking the originator certificate if one is given.
	 */
	public void init(X509Certificate certReceiver, PrivateKey prkey, X509Certificate certOrig)
		throws GeneralSecurityException, NoSuchElementException {
		this.certReceiver = certReceiver;
		RecipientInfo info = getRecipientInfo(certReceiver);
		if ( info==null ) throw new NoSuchElementException("No such recipient exists.");
		// The originator is identified either by issuer and serial number or by subject key
		// identifier, and whichever is present is compared against certOrig.
		if(certOrig != null) {
			OriginatorIdentifierOrKey oik = getOriginator(certReceiver);
			if(oik == null) throw new GeneralSecurityException("Recipient has no originator to compare certOrig with.");
			IssuerAndSerialNumber isn = oik.getIssuerAndSerialNumber();
			if(isn != null)
			{

				Name name = null;
				try {
					// The issuer is parsed into a Name so both sides are compared in the same
					// string form. A parse failure is reported as GeneralSecurityException.
					name = new Name(certOrig.getIssuerDN().toString());
				}
				catch(Exception exc) {	
					throw new GeneralSecurityException("IssuerDN is bad.");
				};
		
				if(!name.getName().equals(isn.getName().toString())) {
					throw new GeneralSecurityException("IssuerDN of originator's certificate is not equals to OriginatorIdentifierOrKey.");
				}

				BigInteger sn = certOrig.getSerialNumber();
				// BigInteger compareTo compares values, so 0 means the serial numbers are equal.
				if(isn.getSerialNumber().compareTo(sn) != 0) {
					throw new GeneralSecurityException("Serial number of originator's certificate is not equals to OriginatorIdentifierOrKey.");
				}
			}
			else {
				byte[] keyid = oik.getSubjectKeyIdentifier();
				// Neither identifier form is present.
				if(keyid == null )
					throw new NoSuchElementException("OriginatorIdentifierOrKey is incorrect.");
		
				if(!ByteUtils.equals(keyid, X509Utils.getSubjectKeyIdentifier(certOrig)) ) {
					throw new GeneralSecurityException("SubjectKeyIdentifier of originator's certificate is not equals to OriginatorIdentifierOrKey.");
				}
			}
		}
		// Reached only when no originator was given or the originator checks passed.
		encryptedContentInfo_.init(prkey, info, certReceiver, certOrig);

	}

	/**
	 * True if this object is init and ready to be writen (set data).
	 */
	public boolean isReady() { return encryptedContentInfo_.isReady(); }

	/**
	 * Start write content data.
	 * @param in InputStream with content data.
	 */
	public void setData(InputStream in) throws GeneralSecurityException, IOException {
		encryptedContentInfo_.setData(in);
	}

	/**
	 * Returns content data.
	 */
	public byte[] getData() throws GeneralSecurityException, NoSuchElementException {
		return encryptedContentInfo_.getData();
	}

	/**
	 * Returns the secret key.
	 */
	public SecretKey getSecretKey() throws GeneralSecurityException {
		if ( certReceiver==null )
			throw new GeneralSecurityException("EnvelopedData not initialized.");
		return encryptedContentInfo_.getSecretKey();
	}

	/**
	 * Decrypts content data.
	 */
	public void decryptData(InputStream in, OutputStream out)
		throws IOException, GeneralSecurityException {
		encryptedContentInfo_.crypt(in, out, Cipher.DECRYPT_MODE);
	}

	/**
	 * Encrypts content data.
	 */
	public void encryptData(InputStream in, OutputStream out)
		throws IOException, GeneralSecurityException {
		encryptedContentInfo_.crypt(in, out, Cipher.ENCRYPT_MODE);
	}

	/**
	 * True if this enveloped data is detached.
	 */
	public boolean isDetached() {
		// Detached means no encrypted content is carried inside this structure.
		return encryptedContentInfo_.getEncryptedContent()==null;
	}

	/** Specifies the version of the EnvelopedData.
	 * @param version int from 0 to 4 (include)
	 */
	public void setVersion(int version) {
		// Accepts 0 to 4 inclusive; any other value throws.
		if(version < 0 || version > 4) throw new IllegalArgumentException("Version must be from 0 to 4 (include).");
		version_ = new ASN1Integer(version);
		set(0, version_);
	}

	/** Returns OriginatorIdentifierOrKey.
	 * certReceiver must be not null.
	 */
	public OriginatorIdentifierOrKey getOriginator(X509Certificate certReceiver) throws GeneralSecurityException{
		if(certReceiver == null) throw new GeneralSecurityException("certReceiver must be not null.");

		RecipientInfo ri = getRecipientInfo(certReceiver);

		// only key agreement recipients (type 1) carry an originator
		if(ri == null || ri.getTypeInfo() != RecipientInfo.t_KeyAgreeRecipientInfo) return null;
		// Side effect: the originator key is stored on this object.
		originatorPublicKey = ri.getOriginatorPublicKey(certReceiver);
		// The cast holds because type 1 was checked above.
		return ((KeyAgreeRecipientInfo)ri.getValue()).getOriginator();
	}

	/** Returns content. Use if typeInfo is KEY_AGREEMENT or KEY_TRANS.
	 * @param originatorPublicKey is not null if typeInfo is KEY_AGREEMENT 
	 */
	public byte[] getContent(PublicKey originatorPublicKey) throws GeneralSecurityException{
		if(certReceiver == null) throw new GeneralSecurityException("EnvelopedData not initialized.");
		this.originatorPublicKey = originatorPublicKey;
		return getEncryptedContentInfo().getData();
	}

	/** Returns content. Use if typeInfo is KEY_TRANS.
	 */
	public byte[] getContent() throws GeneralSecurityException{
		if(certReceiver == null) throw new GeneralSecurityException("EnvelopedData not initialized.");
		return getEncryptedContentInfo().getData();
	}

	public boolean equals(Object o) {
		if (!(o instanceof EnvelopedData)) return false;
		return o.hashCode() == hashCode() && super.equals(o);
	}

	public String toString() {
		String str = "\nEnvelopedData [";
		str+=  "\n  version: " + version_.getBigInteger(); 
		// Printed only when originatorInfo was present in the decoded input.
		if(!originatorInfoTag.isOptional())
			str+=  "\n  originatorInfo: " + originatorInfo_.toString();
		List recipients = getRecipientInfos();
		if(recipients != null && recipients.size() > 0) {
			for(int i = 0; i < recipients.size(); i++) 
				str+= recipients.get(i).toString(); 
		}
		str+=  "\n  encryptedContentInfo: " + encryptedContentInfo_.toString();
		if(!unprotectedAttrsTag.isOptional())
			str+= "\nunprotectedAttrs: " + unprotectedAttrs_.toString();

		str+= "\n]";
		return str;
	}

	public int hashCode() {
		// The parts are combined with XOR, so the order of recipients does not change the result.
		int code = version_.getBigInteger().hashCode();
		if(!originatorInfoTag.isOptional()) 
			code ^= originatorInfo_.hashCode();
		List recipients = getRecipientInfos();
		if(recipients != null && recipients.size() > 0) {
			for(int i = 0; i < recipients.size(); i++) {
				code ^=  recipients.get(i).hashCode(); 
			}
		}
		code ^= encryptedContentInfo_.hashCode(); 
		if(!unprotectedAttrsTag.isOptional())
			code ^= unprotectedAttrs_.hashCode(); 
		return code;
	}

	/** Specifies the originatorinfo object.
	 * @param originatorInfo the originator info
	 */
	public void setOriginatorInfo(OriginatorInfo originatorInfo) {
		this.originatorInfo_ = originatorInfo;
		// Supplying originator info installs it as [0] at index 1, sets version 3 and writes it
		// back to index 0.
		originatorInfoTag = new ASN1TaggedType(0, originatorInfo, false, false);
		set(1, originatorInfoTag);
		version_ = new ASN1Integer(3);
		set(0, version_);
	}

	/** Returns Attributes.
	 */
	public Attributes getAttributes() {
		// Returns null when the unprotected attributes were absent.
		if(unprotectedAttrsTag.isOptional()) return null;
		return unprotectedAttrs_;
	}

	public OriginatorInfo getOriginatorInfo() {
		if(originatorInfoTag.isOptional()) return null;
		return originatorInfo_;
	}
	

};
