/*
 * Builds and parses the version-2 certificate identifier, which adds a hash-algorithm identifier
 * to the certificate hash and the optional issuer and serial. From a certificate, the algorithm is
 * chosen by name or OID and defaults to SHA-256. Parsed input may carry the algorithm as a full
 * AlgorithmIdentifier, as a bare OID, or not at all. Values live both in the private fields and as
 * children of the inherited sequence. Parsed instances keep their original DER bytes, which
 * getEncoded, equals and hashCode use, while output and length use a sequence rebuilt lazily from
 * the fields.
 */
package com.ixvolix.asn1.pkcs7;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.util.JCA;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.extensions.GeneralNames;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import sun.security.util.DerValue;
import sun.security.x509.SerialNumber;

/**
 * ESSCertIDv2 is defined as follows:
 * <pre>
 *     ESSCertIDv2 ::=  SEQUENCE {
 *           hashAlgorithm           AlgorithmIdentifier DEFAULT{algorithm id-sha256},
 *           certHash                Hash,
 *           issuerSerial            IssuerSerial OPTIONAL }
 *     Hash ::= OCTET STRING
 *     IssuerSerial ::= SEQUENCE {
 *           issuer                  GeneralNames,
 *           serialNumber            CertificateSerialNumber }
 * </pre>
 */

public class ESSCertIDv2 extends ASN1Sequence {
	private AlgorithmIdentifier hashAlgorithm;
	private byte[]         certHash;
	private GeneralNames   certGeneralNames;
	private BigInteger     serialNo;
	private ASN1Sequence   issuerSerial;
	private ASN1Sequence   contents;

	public ESSCertIDv2(X509Certificate cert) throws Exception {
		this(cert, "2.16.840.1.101.3.4.2.1");
	}

	/**
	 * The argument is first mapped through JCA.getName, falling back to the string itself, then
	 * matched case-insensitively with or without a hyphen. Any other name, for example "MD5",
	 * keeps the SHA-256 OID. The digest is then requested by that OID from a named provider.
	 */
	public ESSCertIDv2(X509Certificate cert, String hashAlg) throws Exception {
		String jcaName = JCA.getName(hashAlg);
		if (jcaName == null) jcaName = hashAlg;

		String oid = "2.16.840.1.101.3.4.2.1"; //SHA-256 is by default
		if (jcaName.equalsIgnoreCase("SHA1") || jcaName.equalsIgnoreCase("SHA-1"))         oid = "1.3.14.3.2.26";
		else if (jcaName.equalsIgnoreCase("SHA224") || jcaName.equalsIgnoreCase("SHA-224"))      oid = "2.16.840.1.101.3.4.2.4";
		else if (jcaName.equalsIgnoreCase("SHA384") || jcaName.equalsIgnoreCase("SHA-384"))      oid = "2.16.840.1.101.3.4.2.2";
		else if (jcaName.equalsIgnoreCase("SHA512") || jcaName.equalsIgnoreCase("SHA-512"))      oid = "2.16.840.1.101.3.4.2.3";
		else if (jcaName.equalsIgnoreCase("GOST34311") || jcaName.equalsIgnoreCase("GOST-34311")) oid = "1.2.804.2.1.1.1.1.2.1";

		hashAlgorithm = new AlgorithmIdentifier(oid);
		add(hashAlgorithm);

		MessageDigest messageDigest = MessageDigest.getInstance(oid, "AMB");
		certHash = messageDigest.digest(cert.getEncoded());
		add(new ASN1OctetString(certHash));

		issuerSerial = new ASN1Sequence(2);
		issuerSerial.setOptional(false);

		certGeneralNames = new GeneralNames();
		GeneralName gn = new GeneralName();
		gn.setDirectoryName(new Name(cert.getIssuerDN().getName()));
		certGeneralNames.add(gn);

		serialNo = cert.getSerialNumber();

		issuerSerial = new ASN1Sequence(2);
		issuerSerial.add(certGeneralNames);
		issuerSerial.add(new ASN1Integer(serialNo));

		add(issuerSerial);
	}

	public ESSCertIDv2(InputStream is) throws Exception {
		input(is);
		contents = null;
	}

    /**
     * Original DER bytes of a parsed instance; this stays null for IDs built from a certificate,
     * so getEncoded re-encodes those.
     */
    byte[] encoded = null;
    /**
     * Runs the stream constructor, then replaces the bytes it captured with the caller's array.
     * That array is held by reference and returned as-is by getEncoded.
     */
    public ESSCertIDv2(byte[] encoded) throws Exception {
        this(new ByteArrayInputStream(encoded));
        this.encoded = encoded;
    }

	public byte[] getCertHash() {
		return certHash;
	}

	public GeneralNames getGeneralNames() {
		return certGeneralNames;
	}

	public BigInteger getSerialNo() {
		return serialNo;
	}

	/**
	 * Rebuilds the ID from the certificate with this ID's own hashAlgorithm.
	 */
	public boolean compareTo(X509Certificate cert) throws Exception {
		ESSCertIDv2 c = new ESSCertIDv2(cert, hashAlgorithm.getAlgorithmOID().toString());
		return ByteUtils.equals(certHash, c.getCertHash());
	}

	/**
	 * Only the hash bytes are compared, so hashAlg must name the algorithm this ID was built with
	 * for a match; issuer and serial are ignored.
	 */
	public boolean compareTo(X509Certificate cert, String hashAlg) throws Exception {
		ESSCertIDv2 c = new ESSCertIDv2(cert, hashAlg);
		return ByteUtils.equals(certHash, c.getCertHash());
	}

	public boolean containsIssuerSerial() {
		return certGeneralNames != null && serialNo != null;
	}

	/**
	 * Stored bytes of a parsed instance are returned unchanged. Otherwise the inherited children
	 * are encoded, and any failure yields null.
	 */
	public byte[] getEncoded() {
        if (encoded != null) return encoded;
		try {
			ByteArrayOutputStream os  = new ByteArrayOutputStream();
			DEREncoder encoder = new DEREncoder(os);
			encode(encoder);
			encoder.close();
            os.close();
            return os.toByteArray();
    	} catch (Exception ex) {
    		return null;
    	}
	}

    /**
     * Two IDs are equal only when their encodings match byte for byte, which includes whether the
     * algorithm identifier was written out.
     */
    public boolean equals(Object o) {
    	if (!(o instanceof ESSCertIDv2)) return false;
    	return ByteUtils.equals(getEncoded(), ((ESSCertIDv2)o).getEncoded());
    }

	public int hashCode() {
		return new String(getEncoded()).hashCode();
	}

    
    /**
     * Keeps the value's own bytes, then uses the first element's tag to tell which form is
     * present. A SEQUENCE is a full AlgorithmIdentifier and an OBJECT IDENTIFIER a bare OID; both
     * are added as the first child. An outer value that is not a SEQUENCE also gets SHA-256.
     */
    private void input(InputStream is) throws Exception {
        // Reads exactly one DER value; bytes after it stay in the stream.
        DerValue in = new DerValue(is);
        encoded = in.toByteArray();
        DerValue val = null;
        if (in.tag == DerValue.tag_Sequence) {
            DerValue d = in.data.getDerValue();
            if (d.tag == DerValue.tag_Sequence) {
                hashAlgorithm = new AlgorithmIdentifier(d.toByteArray());
                add(hashAlgorithm);
            } else if (d.tag == DerValue.tag_ObjectId) {
                hashAlgorithm = new AlgorithmIdentifier(d.getOID().toString());
                add(hashAlgorithm);
            } else if (d.tag == DerValue.tag_OctetString) {
                // hashAlgorithm omitted: the DEFAULT id-sha256 applies and this element is the certHash
                hashAlgorithm = new AlgorithmIdentifier(JCA.getOID("SHA256"));
                val = d;
            }
        } else hashAlgorithm = new AlgorithmIdentifier(JCA.getOID("SHA256"));

		// val is already set only when the algorithm was omitted; otherwise the next element is
		// read as the hash, and its content octets are kept.
		if (val == null) val = in.data.getDerValue();
		certHash = val.getData().toByteArray();
		add(new ASN1OctetString(certHash));

		certGeneralNames = null;
		serialNo = null;
		// The holder is flagged optional and only cleared once both parts are read. With no bytes
		// left, issuer and serial stay null and no third child is added.
		issuerSerial = new ASN1Sequence(2);
		issuerSerial.setOptional(true);

		if (in.data.available() > 0) {
            DerValue[] v = in.data.getSequence(0);
            certGeneralNames = new GeneralNames(v[0].toByteArray());
            serialNo = (new SerialNumber(v[1])).getNumber();

            issuerSerial.add(certGeneralNames);
            issuerSerial.add(new ASN1Integer(serialNo));
            issuerSerial.setOptional(false);
            add(issuerSerial);
		}
        contents = null;
    }

    /**
     * Unlike the inherited children, this always includes hashAlgorithm, even when the input left
     * it out. It is built once and reused by output and length.
     */
    private ASN1Sequence toASN1Sequence() {
    	if (contents == null) {
			ASN1Sequence seq = new ASN1Sequence();
			seq.add(hashAlgorithm);
			seq.add(new ASN1OctetString(certHash));
			if (certGeneralNames != null && serialNo != null) {
	    		ASN1Sequence issuerSerial = new ASN1Sequence();
	    		issuerSerial.add(certGeneralNames);
	    		issuerSerial.add(new ASN1Integer(serialNo));
	    		seq.add(issuerSerial);
	    	}
	    	contents = seq;
    	}
    	return contents;
    }

    public void output(OutputStream os) throws Exception {
        DEREncoder encoder = new DEREncoder(os);
		toASN1Sequence().encode(encoder);
        encoder.close();
    }

	/**
	 * Counts the elements of the rebuilt sequence, which always holds the algorithm and hash, plus
	 * issuerSerial only when both issuer and serial are set.
	 */
	public int length() {
		return toASN1Sequence().size();
	}

	public String toString() {
		StringBuffer ret = new StringBuffer("\nESSCertIDv2 [ \n hashAlgorithm = " + hashAlgorithm.toString());
		ret.append(";\n certHash = ").append(ByteUtils.toHexString(certHash));
		if (certGeneralNames != null && serialNo != null) {
			ret.append(";\n Issuer General Names [ ").append(certGeneralNames);
			ret.append("];\n serialNo = ").append(serialNo);
		}
		ret.append("\n]");
		return ret.toString();
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}
}
