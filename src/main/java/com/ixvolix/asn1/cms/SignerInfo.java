package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.Encoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.BadNameException;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.Attribute;
import com.ixvolix.asn1.x509.Attributes;
import com.ixvolix.asn1.x509.InconsistentStateException;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.security.crypto.pkcs.pkcs1.RSAPssPublicKey;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.util.Base64;
import com.ixvolix.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * CMS signer info data structure.
 * 
 * <p>
 * 
 * <pre>
 * 
 *     SignerInfo ::= SEQUENCE
 *     {
 *         version           CMSVersion,
 *         sid               SignerIdentifier,
 *         digestAlgorithm   DigestAlgorithmIdentifier,
 *         signedAttrs       [0] IMPLICIT Attributes OPTIONAL,
 *         signatureAlgorithm    SignatureAlgorithmIdentifier,
 *         signature         SignatureValue,
 *         unsignedAttrs     [1] IMPLICIT Attributes OPTIONAL
 *     }
 *     SignedAttributes = SET SIZE (1..MAX) OF Attribute
 *     UnsignedAttributes = SET SIZE (1..MAX) OF Attribute
 *     Attribute ::= SEQUENCE
 *     {
 *         attrType         OBJECT IDENTIFIER,
 *         attrValues       SET OF AttributeValue
 *     }
 * 
 * </pre>
 * 
 */
public class SignerInfo extends ASN1Sequence
{
	/**
	 * Version.
	 */
	protected ASN1Integer version_;
	
	/**
	 * SignerIdentifier.
	 */
	protected SignerIdentifier sid_;
	
	/**
	 * DigestAlgorithm.
	 */
	protected AlgorithmIdentifier digestAlgorithm_;
	
	/**
	 * SignatureAlgorithmIdentifier.
	 */
	protected AlgorithmIdentifier signatureAlgorithm_;

	/**
	 * SignedAttributes of SignerInfo.
	 */
	protected Attributes signedAttrs_;
	
	/**
	 * Unsigned Attributes.
	 */
	protected Attributes unsignedAttrs_;

	/**
	 * EncryptedDigest.
	 */
	protected ASN1OctetString signature_;
	
	/**
	 * Signer algorithm.
	 */
	protected String algorithm_;
	
	/**
	 * Signer algorithm parameter spec.
	 */
	protected AlgorithmParameterSpec spec_;
	
	/**
	 * Creates default SignerInfo.
	 */
	public SignerInfo()
	{
		// Seven components are added in schema order. The setters replace them by fixed index: 0
		// version, 3 signed attributes, 5 signature, 6 unsigned attributes. Reordering these adds
		// breaks every set call. The tagged wrappers start optional, so absent attributes decode
		// cleanly.
		super(7);
		version_ = new ASN1Integer();
		add(version_);
		sid_ = new SignerIdentifier();
		add(sid_);
		digestAlgorithm_ = new AlgorithmIdentifier();
		add(digestAlgorithm_);
		signedAttrs_ = new Attributes();
		add(new ASN1TaggedType(0, signedAttrs_, false, true));
		signatureAlgorithm_ = new AlgorithmIdentifier();
		add(signatureAlgorithm_);
		signature_ = new ASN1OctetString();
		add(signature_);
		unsignedAttrs_ = new Attributes();
		add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
	}

	/**
	 * Creates SignerInfo with specified signing certificate, digest and
	 * algorithm without algorithm parameters. Version number = 1.
	 * 
	 * @param certificate - valid certificate.
	 * @param digestAlgorithm - digest algorithm.
	 * @param signAlgorithm - signing algorithm.
	 * @exception IllegalArgumentException - on fail execution.
	 */
	public SignerInfo(X509Certificate certificate, String digestAlgorithm, String signAlgorithm)
			throws IllegalArgumentException
	{
		this(certificate, digestAlgorithm, signAlgorithm, -1);
	}

	/**
	 * Creates SignerInfo with specified signing certificate, digest and
	 * algorithm without algorithm parameters.
	 * 
	 * @param certificate - valid certificate.
	 * @param digestAlgorithm - digest algorithm.
	 * @param signAlgorithm - signing algorithm.
	 * @param encodingFlag - encoding flag of the issuer name.
	 * @exception IllegalArgumentException - on fail execution.
	 */
	public SignerInfo(X509Certificate certificate, String digestAlgorithm, String signAlgorithm, int encodingFlag)
			throws IllegalArgumentException
	{
		super(7);
		try {
			version_ = new ASN1Integer(1);
			add(version_);
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
				new Name(certificate.getIssuerDN().getName(), encodingFlag),
				certificate.getSerialNumber());
			sid_ = new SignerIdentifier(issuer);
			add(sid_);
			ASN1Type params = null;
			PublicKey publicKey = certificate.getPublicKey();
			algorithm_ = signAlgorithm;
			String digestOID = JCA.getOID(digestAlgorithm);
			if (digestOID == null)
				throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + digestAlgorithm);
			// The first digest OID is always written as the second. The same substitution appears
			// in every certificate-based constructor, so keep them in step.
			if (digestOID.equals("1.3.14.3.2.18")) digestOID = "1.3.14.3.2.26";
			String signOID = JCA.getOID(signAlgorithm);
			if (signOID == null)
				throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + signAlgorithm);
			if (publicKey.getAlgorithm().indexOf(".") != -1)
				JCA.getName(publicKey.getAlgorithm());
			// RSA names get a NULL parameter. RSASSA-PSS takes its parameters from the key only
			// when the key is an RSAPssPublicKey. Everything else, including PSS with another key
			// type, gets no parameters.
			if (algorithm_.endsWith("RSA") || algorithm_.endsWith("RSAEncryption"))
				params = new ASN1Null();
			else if (algorithm_.endsWith("RSASSA-PSS") && publicKey instanceof RSAPssPublicKey)
				params = ((RSAPssPublicKey)publicKey).getAlgParams();
			// GOSTR3411-2012 digests carry an explicit NULL parameter. Every other digest omits
			// parameters entirely.
			if (JCA.getName(digestOID).indexOf("GOSTR3411-2012") != -1)
				digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), new ASN1Null(), false);
			else
				digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), null, true);
			add(digestAlgorithm_);
			signedAttrs_ = new Attributes();
			add(new ASN1TaggedType(0, signedAttrs_, false, true));
			signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(signOID), params, params == null);
			add(signatureAlgorithm_);
			signature_ = new ASN1OctetString();
			add(signature_);
			unsignedAttrs_ = new Attributes();
			add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
		}
		catch(Exception e) {
			// Every failure, including an unknown algorithm, surfaces as IllegalArgumentException
			// carrying only the message.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Creates SignerInfo with specified signing certificate, digest and
	 * algorithm with algorithm parameters. Version number = 1.
	 * 
	 * @param certificate - valid certificate.
	 * @param digestAlgorithm - digest algorithm.
	 * @param signAlgorithm - signing algorithm.
	 * @param parameters algorithm parameters.
	 * @exception IllegalArgumentException - on fail execution.
	 */
	public SignerInfo(X509Certificate certificate, String digestAlgorithm, String signAlgorithm, AlgorithmParameters parameters)
			throws IllegalArgumentException
	{
		this(certificate, digestAlgorithm, signAlgorithm, -1, parameters);
	}

	/**
	 * Creates SignerInfo with specified signing certificate, digest and
	 * algorithm with algorithm parameters.
	 * 
	 * @param certificate - valid certificate.
	 * @param digestAlgorithm - digest algorithm.
	 * @param signAlgorithm - signing algorithm.
	 * @param encodingFlag - encoding flag of the issuer name.
	 * @param parameters algorithm parameters.
	 * @exception IllegalArgumentException - on fail execution.
	 */
	public SignerInfo(X509Certificate certificate, String digestAlgorithm, String signAlgorithm, int encodingFlag, AlgorithmParameters parameters)
			throws IllegalArgumentException
	{
		super(7);
		// Unlike the other constructors, parameters are mandatory here. Their encoding is copied
		// verbatim into the signature AlgorithmIdentifier, and the spec is cached in spec_.
		if (parameters == null)
			throw new IllegalArgumentException("AlgorithmParameters must be not null.");
		try {
			version_ = new ASN1Integer(1);
			add(version_);
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
				new Name(certificate.getIssuerDN().getName(), encodingFlag),
				certificate.getSerialNumber());
			sid_ = new SignerIdentifier(issuer);
			add(sid_);
			algorithm_ = signAlgorithm;
			String digestOID = JCA.getOID(digestAlgorithm);
			if (digestOID == null)
				throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + digestAlgorithm);
			if (digestOID.equals("1.3.14.3.2.18")) digestOID = "1.3.14.3.2.26";
			if (JCA.getName(digestOID).indexOf("GOSTR3411-2012") != -1)
				digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), new ASN1Null(), false);
			else
				digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), null, true);
			add(digestAlgorithm_);
			String signOID = JCA.getOID(signAlgorithm);
			if (signOID == null)
				throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + signAlgorithm);
			ASN1Opaque params = new ASN1Opaque(parameters.getEncoded());
			try {
				spec_ = parameters.getParameterSpec(AlgorithmParameterSpec.class);
			}
			catch(InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("Cannot transform params to spec.");
			}
			signedAttrs_ = new Attributes();
			add(new ASN1TaggedType(0, signedAttrs_, false, true));
			signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(signOID), params, params == null);
			add(signatureAlgorithm_);
			signature_ = new ASN1OctetString();
			add(signature_);
			unsignedAttrs_ = new Attributes();
			add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
		}
		catch(Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Updates specified signature with signed attributes.
	 * 
	 * @param signature initialized signature.
	 * @throws SignatureException
	 */
	public void update(Signature signature) throws SignatureException
	{
		if (signature == null)
			throw new NullPointerException("Sig is null!");
		// With no signed attributes nothing is fed to the signature. The caller must then update
		// it with the content itself.
		if (signedAttrs_.size() > 0) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DEREncoder encoder = new DEREncoder(baos);
				// Signed attributes are stored under the IMPLICIT [0] tag, but the signature has
				// to be computed over their DER encoding with the plain SET OF tag. Encoding them
				// as explicit here produces that form. A signer and a verifier that hashed the [0]
				// form would disagree.
				signedAttrs_.setExplicit(true);
				signedAttrs_.encode(encoder);
				signature.update(baos.toByteArray());
				encoder.close();
			}
			catch(ASN1Exception e) {
				throw new InconsistentStateException(e);
			}
			catch(IOException e) {
				throw new InconsistentStateException(e);
			}
			finally {
				// Restore the implicit form even when encoding fails. Otherwise every later encode
				// of this SignerInfo would write the attributes with the wrong tag.
				signedAttrs_.setExplicit(false);
			}
		}
	}
	
	/**
	 * Sets encrypted digest of signing.
	 * 
	 * @param signature - encrypted digest.
	 */
	public void setEncryptedDigest(byte[] signature)
	{
		// Index 5 is the signature slot. The field and the sequence component must be swapped
		// together or encoding would still emit the old value.
		signature_ = new ASN1OctetString(signature);
		set(5, signature_);
	}
	
	/**
	 * Returns encrypted digest.
	 * 
	 * @return encrypted digest.
	 */
	public byte[] getEncryptedDigest()
	{
		return signature_.getByteArray();
	}

	/**
	 * Returns Signed Attributes of SignerInfo.
	 * 
	 * @return SignerInfo Signed Attributes.
	 */
	public Attributes getSignedAttributes()
	{
		return signedAttrs_;
	}
	
	/**
	 * Adds specified signed attribute.
	 * 
	 * @param attr - Attribute to add.
	 */
	public void addSignedAttribute(Attribute attr)
	{
		if (attr == null)
			throw new NullPointerException("Attribute must be not null.");
		// The wrapper at index 3 is replaced by a non-optional one, so the now non-empty set is
		// encoded.
		signedAttrs_.add(attr);
		set(3, new ASN1TaggedType(0, signedAttrs_, false, false));
	}
	
	/**
	 * Adds DER encoding of PKCS#9 object as signed attribute.
	 * 
	 * @param attr - PKCS#9 object.
	 * @exception IOException - on fail execution.
	 */
	public void addSignedAttribute(PKCS9Attributes attr) throws IOException
	{
		if (attr == null)
			throw new NullPointerException("PKCS9Attributes must be not null.");
		// The whole signed set is replaced by the decoded PKCS#9 encoding, not merged. Attributes
		// added earlier are dropped.
		signedAttrs_ = new Attributes(attr.getDerEncoding());
		set(3, new ASN1TaggedType(0, signedAttrs_, false, false));
	}
	
	/**
	 * Returns Unsigned Attributes of SignerInfo.
	 * 
	 * @return SignerInfo Unsigned Attributes.
	 */
	public Attributes getUnsignedAttributes()
	{
		return unsignedAttrs_;
	}

	/**
	 * Adds specified unsigned attribute.
	 * 
	 * @param attr - Attribute to add.
	 */
	public void addUnsignedAttribute(Attribute attr)
	{
		if (attr == null)
			throw new NullPointerException("Attribute must be not null.");
		unsignedAttrs_.add(attr);
		set(6, new ASN1TaggedType(1, unsignedAttrs_, false, false));
	}
	
	/**
	 * Adds DER encoding of PKCS#9 object as unsigned attribute.
	 * 
	 * @param attr - PKCS#9 object.
	 * @exception IOException - on fail execution.
	 */
	public void addUnsignedAttribute(PKCS9Attributes attr) throws IOException
	{
		if (attr == null)
			throw new NullPointerException("PKCS9Attributes must be not null.");
		// The whole unsigned set is replaced, not merged. Attributes added earlier are dropped.
		unsignedAttrs_ = new Attributes(attr.getDerEncoding());
		set(6, new ASN1TaggedType(1, unsignedAttrs_, false, false));
	}
	
	/**
	 * Returns SignerIdentifier of SignerInfo.
	 * 
	 * @return SignerIdentifier object.
	 */
	public SignerIdentifier getSignerIdentifier()
	{
		return sid_;
	}
	
	/**
	 * Returns DigestAlgorithmIdentifier.
	 * 
	 * @return DigestAlgorithmIdentifier object.
	 */
	public AlgorithmIdentifier getDigestAlgorithm()
	{
		return digestAlgorithm_;
	}
	
	/**
	 * Returns Signature Algorithm Identifier.
	 * 
	 * @return SignatureAlgorithmIdentifier object.
	 * @exception NoSuchAlgorithmException - on fail execution.
	 * @exception InvalidAlgorithmParameterException - on fail execution.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		// Objects built by decoding have algorithm_ unset, so the name and spec are recovered
		// lazily from the decoded identifier.
		if (algorithm_ == null)
			init();
		return signatureAlgorithm_;
	}
	
	/**
	 * Returns AlgorithmParameters encoded in SignatureAlgorithmIdentifier.
	 * 
	 * @return AlgorithmParameterSpec.
	 * @exception NoSuchAlgorithmException - on fail execution.
	 * @exception InvalidAlgorithmParameterException - on fail execution.
	 */
	public AlgorithmParameterSpec getParameterSpec() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		// When the identifier carries no parameters, spec_ stays null, so init runs again on every
		// call.
		if (spec_ == null)
			init();
		return spec_;
	}
	
	/**
	 * Returns AlgorithmParameters encoded in SignatureAlgorithmIdentifier.
	 * 
	 * @return AlgorithmParameters object.
	 * @exception NoSuchAlgorithmException - on fail execution.
	 * @exception InvalidAlgorithmParameterException - on fail execution.
	 */
	public AlgorithmParameters getParameters() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		AlgorithmParameters params = null;
		// Objects built by decoding have algorithm_ unset until init recovers it.
		if (algorithm_ == null)
			init();
		try {
			// Lookup uses algorithm_ with the AMB provider. Any failure to get an instance yields
			// null rather than an exception.
			params = AlgorithmParameters.getInstance(algorithm_, "AMB");
		}
		catch(Exception e) {
			return null;
		}
		try {
			spec_ = getParameterSpec();
			// Null is returned when no parameter spec is available.
			if (spec_ == null) return null;
			params.init(spec_);
			return params;
		}
		catch(InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException(e.getMessage());
		}
	}
	
	private void init() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		// After this runs, algorithm_ holds the dotted OID string, not the name a constructor may
		// have stored.
		algorithm_ = signatureAlgorithm_.getAlgorithmOID().toString();
		AlgorithmParameters params = signatureAlgorithm_.getParameters();
		try {
			spec_ = (params == null) ? null : params.getParameterSpec(AlgorithmParameterSpec.class);
		}
		catch(InvalidParameterSpecException e) {
			throw new InvalidAlgorithmParameterException("Cannot convert params into spec.");
		}
	}
	
	/**
	 * Returns true if the signer identifier of signer info have
	 * X509Certificate.
	 * 
	 * @param certificate - valid certificate.
	 * @return true if certificate is same to signer identifier of signer info.
	 * @exception IllegalArgumentException - on fail execution.
	 */
	public boolean isEqualsSignerIdentifier(X509Certificate certificate) throws IllegalArgumentException
	{
		if (certificate == null)
			throw new IllegalArgumentException("Certificate must be not null.");
		try {
			// Without a subject key identifier, the match is by issuer name string and serial
			// number. Names must render identically to match. Otherwise the key identifier bytes
			// of the certificate are compared.
			if (sid_.getSubjectKeyIdentifier() == null || sid_.getSubjectKeyIdentifier().length == 0) {
				IssuerAndSerialNumber issuer = sid_.getIssuerAndSerialNumber();
				Name name = issuer.getName();
				BigInteger serial = issuer.getSerialNumber();
				if (name.getName().equals(certificate.getIssuerDN().getName()) == false)
					return false;
				return serial.equals(certificate.getSerialNumber());
			}
			else
				return Arrays.equals(X509Utils.getSubjectKeyIdentifier(certificate), sid_.getSubjectKeyIdentifier());
		}
		catch (Exception e) {
			// Any lookup failure, for example a missing identifier, becomes
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.toString());
		}
	}
	
	/**
	 * Returns string image of SignerInfo.
	 * 
	 * @return string of SignerInfo object.
	 */
	@Override
	public String toString()
	{
		// The algorithm name is only decoration. A failed lookup must not stop toString.
		String algor = "<unknown>";
		try {
			algor = getSignatureAlgorithm().getAlgorithmName();
		}
		catch(Exception e) {
			// keep "<unknown>"
		}
		StringBuffer buf = new StringBuffer();
		buf.append("\nCMS SignerInfo [\n  version           : ").append(version_.toString());
		buf.append("\n  sid               : ").append(sid_.toString());
		buf.append("\n  digestAlgorithm   : ").append(digestAlgorithm_.getAlgorithmName());
		if (signedAttrs_.isOptional() == false)
			buf.append("\n  signedAttrs       : ").append(signedAttrs_.toString());
		buf.append("\n  signatureAlgorithm (").append(algor).append(") ").append(signatureAlgorithm_.toString());
		buf.append("\n  signature         : ").append(Hex.encode(signature_.getByteArray()));
		if (unsignedAttrs_.isOptional() == false)
			buf.append("\n  unsignedAttrs     : ").append(unsignedAttrs_.toString());
		return buf.append("\n]").toString();
	}

	/**
	 * Creates CMS SignerInfo from DER encoding.
	 * 
	 * @param encoding DER encoding of SignerInfo.
	 * @exception IllegalArgumentException - on fail execution.
	 */
	public SignerInfo(byte[] encoding)
	{
		// The empty components are built first so the decoder fills them in place and the fields
		// refer to the decoded values.
		this();
		try {
			ASN1Tools.derDecode(encoding, this);
		}
		catch(Exception e) {
			throw new IllegalArgumentException("SignerInfo error: " + e.toString());
		}
	}
	
	/**
	 * Constructor for SignerInfo; the digest algorithm is derived from the
	 * signature algorithm.
	 * 
	 * @param certificate - signer certificate.
	 * @param signAlgorithm - signature algorithm.
	 * @param params - algorithm parameters, may be null.
	 * @throws com.ixvolix.asn1.x501.BadNameException - if the issuer name cannot be parsed.
	 * @throws NoSuchAlgorithmException - if signature algorithm is not implemented.
	 * @throws InvalidAlgorithmParameterException - if signature parameters are not correct.
	 */
	public SignerInfo(X509Certificate certificate, String signAlgorithm, AlgorithmParameters params) 
		throws BadNameException, NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		super(7);
		version_ = new ASN1Integer(1);
		add(version_);
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(
			new Name(certificate.getIssuerDN().getName(), -1),
			certificate.getSerialNumber());
		sid_ = new SignerIdentifier(issuer);
		add(sid_);
		// The digest is derived from the signature algorithm. If the given name is not found
		// directly, it is retried with its canonical name.
		String digestOID = JCA.getDigestOID(signAlgorithm);
		if (digestOID == null) {
			digestOID = JCA.getDigestOID(JCA.getName(signAlgorithm));
			if (digestOID == null)
				throw new NoSuchAlgorithmException("Cannot resolve digest algorithm: " + signAlgorithm);
		}
		if (digestOID.equals("1.3.14.3.2.18")) digestOID = "1.3.14.3.2.26";
		String signOID = JCA.getOID(signAlgorithm);
		if (signOID == null)
			throw new NoSuchAlgorithmException("Cannot resolve algorithm: " + signAlgorithm);
		algorithm_ = signAlgorithm;
		if (params != null) {
			try {
				spec_ = params.getParameterSpec(AlgorithmParameterSpec.class);
			}
			catch(InvalidParameterSpecException e) {
				throw new InvalidAlgorithmParameterException("Cannot transform params to spec.");
			}
		}
		try {
			if (JCA.getName(digestOID).indexOf("GOSTR3411-2012") != -1)
				digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), new ASN1Null(), false);
			else
				digestAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(digestOID), null, true);
			// The parameter is reassigned to the canonical name of the resolved OID, so the suffix
			// tests below see a normalized name rather than whatever the caller passed.
			signAlgorithm = JCA.getName(signOID);
			if (signAlgorithm.endsWith("RSA") || signAlgorithm.endsWith("RSAEncryption"))
				signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(signOID), new ASN1Null(), false);
			else if (signAlgorithm.indexOf("RSASSA-PSS") != -1)
				signatureAlgorithm_ = new AlgorithmIdentifier(signOID, params);
			else
				signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(signOID), null, true);
		}
		catch(Exception e) {
			// Failures while building either identifier are reported as parameter errors.
			throw new InvalidAlgorithmParameterException(e.toString());
		}
		add(digestAlgorithm_);
		signedAttrs_ = new Attributes();
		add(new ASN1TaggedType(0, signedAttrs_, false, true));
		add(signatureAlgorithm_);
		signature_ = new ASN1OctetString();
		add(signature_);
		unsignedAttrs_ = new Attributes();
		add(new ASN1TaggedType(1, unsignedAttrs_, false, true));
	}

	/**
	 * Returns true if objects is equal to SignerInfo.
	 * @param o - another signer info object.
	 * @return true if SignerInfo is equals to another object.
	 */
	@Override
	public boolean equals(Object o) 
	{
		if (o instanceof SignerInfo == false)
			return false;
		// Two SignerInfos are equal when their hash codes and their DER encodings match.
		return o.hashCode() == hashCode() && super.equals(o);
	}
	
	/**
	 * Computes hash code of this signer info.
	 * @return hash code of this signer info.
	 */
	@Override
	public int hashCode() 
	{
		// Components are combined by XOR. Only the first attribute of each attribute set is mixed
		// in, so later attributes do not affect hashCode.
		int hash = version_.toString().hashCode() ^ sid_.toString().hashCode() ^ digestAlgorithm_.getAlgorithmName().hashCode();
		if (signedAttrs_.isOptional() == false) {
			Iterator iter = signedAttrs_.iterator();
			if (iter.hasNext())
				hash ^= iter.next().hashCode();
		}
		// Signature bytes contribute through their Base64 text, so equal byte contents give equal
		// hashes.
		hash ^= signatureAlgorithm_.hashCode() ^ Base64.encodeBytes(signature_.getByteArray()).hashCode();
		if (unsignedAttrs_.isOptional() == false) {
			Iterator iter = unsignedAttrs_.listIterator();
			if (iter.hasNext())
				hash ^= iter.next().hashCode();
		}
		return hash;
	}
	
	/**
	 * Sets version number of signer info. 
	 * 
	 * @param version - version number.
	 */
	public void setVersion(int version)
	{
		// Only the version is changed. Decoding accepts version 1 only with IssuerAndSerialNumber
		// and version 3 only with a SubjectKeyIdentifier, so keep the identifier consistent.
		version_ = new ASN1Integer(version);
		set(0, version_);
	}
	
	/**
	 * Decodes a signer info from ASN.1.
	 * 
	 * @param decoder the ASN.1 decoder.
	 * @exception ASN1Exception on fail execution.
	 */
	@Override
	public void decode(Decoder decoder) throws ASN1Exception
	{
		try {
			super.decode(decoder);
		}
		catch(Exception e) {
			throw new ASN1Exception("SignerInfo error: " + e.getMessage());
		}
		// The version and the SignerIdentifier choice must agree. Version 1 requires
		// IssuerAndSerialNumber and version 3 requires a non-empty SubjectKeyIdentifier. Any other
		// version is rejected after the body has already been decoded into the fields.
		if (version_.getBigInteger().intValue() == 1) {
			if (sid_.getIssuerAndSerialNumber() == null)
				throw new ASN1Exception("If the SignerIdentifier of SignerInfo is the CHOICE IssuerAndSerialNumber, then the SignerInfo version MUST be 1. This version = " + version_.getBigInteger());
			// Marking IssuerAndSerialNumber as required or optional decides which CHOICE
			// alternative is written when this object is encoded again.
			sid_.getIssuerAndSerialNumber().setOptional(false);
		}
		else if (version_.getBigInteger().intValue() == 3) {
			if (sid_.getSubjectKeyIdentifier() == null || sid_.getSubjectKeyIdentifier().length == 0)
				throw new ASN1Exception("If the SignerIdentifier of SignerInfo is the CHOICE SubjectKeyIdentifier, then the SignerInfo version MUST be 3. This version = " + version_.getBigInteger());
			sid_.getIssuerAndSerialNumber().setOptional(true);
		}
		else
			throw new ASN1Exception("The SignerInfo version is BAD: " + version_.getBigInteger());
	}
	
	/**
	 * Encodes signer info to ASN.1.
	 * 
	 * @param encoder the ASN.1 DER encoder.
	 * @exception ASN1Exception on fail execution.
	 */
	@Override
	public void encode(Encoder encoder) throws ASN1Exception, IOException
	{
		((ASN1Type)get(3)).setOptional(signedAttrs_.size() == 0);
		((ASN1Type)get(6)).setOptional(unsignedAttrs_.size() == 0);
		// The [0] and [1] wrappers have just been made optional when their sets are empty, so
		// empty sets are left out. The schema allows only one or more attributes in each set.
		super.encode(encoder);
	}
	
	/**
	 * Returns version number of signer info.
	 * 
	 * @return signer info version number.
	 */
    public BigInteger getVersion()
    {
    	return version_.getBigInteger();
    }

    /**
     * Returns signature of signer info.
     * 
     * @return signature of signer info.
     */
    public byte[] getSignature()
    {
        return signature_.getByteArray();
    }
}
