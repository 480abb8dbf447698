/*
 * Builds and parses a certificate identifier made of a SHA-1 hash of the certificate's DER
 * encoding, plus an optional issuer name and serial number. Each constructor fills the private
 * fields and also adds the same values as children of the inherited sequence. getEncoded, equals
 * and hashCode encode those children, while output and length use a separate sequence rebuilt
 * lazily from the fields. Matching a certificate recomputes the hash and compares only that.
 */
package com.ixvolix.asn1.pkcs7;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.x501.Name;
import com.ixvolix.asn1.x509.GeneralName;
import com.ixvolix.asn1.x509.extensions.GeneralNames;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import sun.security.util.DerValue;
import sun.security.x509.SerialNumber;

public class ESSCertID extends ASN1Sequence {
	private byte[]         certHash;
	private GeneralNames   certGeneralNames;
	private BigInteger     serialNo;
	private ASN1Sequence   issuerSerial;
	/**
	 * Cache for toASN1Sequence; constructors leave it null so it is built on first use.
	 */
	private ASN1Sequence   contents;

	/**
	 * Digests the certificate's full encoding with SHA-1 from a named provider, so getInstance
	 * throws if that provider is not installed. The issuer becomes a single directoryName
	 * GeneralName re-parsed from the issuer DN's string form. Children are added in field order:
	 * hash first, then issuerSerial.
	 */
	public ESSCertID(X509Certificate cert) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1", "AMB");
		certHash = messageDigest.digest(cert.getEncoded());
		add(new ASN1OctetString(certHash));

		certGeneralNames = new GeneralNames();
		GeneralName gn = new GeneralName();
		gn.setDirectoryName(new Name(cert.getIssuerDN().getName()));
		certGeneralNames.add(gn);

		serialNo = cert.getSerialNumber();

		issuerSerial = new ASN1Sequence(2);
		issuerSerial.add(certGeneralNames);
		issuerSerial.add(new ASN1Integer(serialNo));

		add(issuerSerial);
		contents = null;
	}

	public ESSCertID(InputStream is) throws Exception {
		input(is);
		contents = null;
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
	 * Only the hash bytes are compared; issuer and serial play no part, so an ID parsed without
	 * issuerSerial can still match.
	 */
	public boolean compareTo(X509Certificate cert) throws Exception {
		ESSCertID c = new ESSCertID(cert);
		return ByteUtils.equals(certHash, c.getCertHash());
	}

	public boolean containsIssuerSerial() {
		return certGeneralNames != null && serialNo != null;
	}

	/**
	 * Encodes the inherited children rather than the cached contents, and turns any encoding
	 * failure into null instead of an exception.
	 */
	public byte[] getEncoded() {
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

    public boolean equals(Object o) {
    	if (!(o instanceof ESSCertID)) return false;
    	return ByteUtils.equals(getEncoded(), ((ESSCertID)o).getEncoded());
    }

	public int hashCode() {
		return new String(getEncoded()).hashCode();
	}
    
    /**
     * The first element's content octets become the hash. Any bytes left are read as the
     * IssuerSerial sequence, whose first element becomes the GeneralNames and whose second the
     * serial. With nothing left, both stay null and only the hash child is added.
     */
    private void input(InputStream is) throws Exception {
        DerValue in = new DerValue(is);

		DerValue val = in.data.getDerValue();
		certHash = val.getData().toByteArray();
		add(new ASN1OctetString(certHash));

		certGeneralNames = null;
		serialNo = null;
		if (in.data.available() > 0) {
            DerValue[] v = in.data.getSequence(1);
            certGeneralNames = new GeneralNames(v[0].toByteArray());
            serialNo = (new SerialNumber(v[1])).getNumber();

            issuerSerial = new ASN1Sequence(2);
            issuerSerial.add(certGeneralNames);
            issuerSerial.add(new ASN1Integer(serialNo));
            add(issuerSerial);
        }
        contents = null;
    }

    /**
     * Built once from the fields and then reused. When issuer or serial is null, the result holds
     * only the hash octet string.
     */
    private ASN1Sequence toASN1Sequence() {
    	if (contents == null) {
			ASN1Sequence seq = new ASN1Sequence();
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

	public int length() {
		return toASN1Sequence().size();
	}

	public String toString() {
		StringBuffer ret = new StringBuffer("\nESSCertID [\n certHash = " + ByteUtils.toHexString(certHash));
		if (certGeneralNames != null && serialNo != null) {
			ret.append(";\n Issuer General Names [ ").append(certGeneralNames);
			ret.append(" ];\n serialNo = ").append(serialNo);
		}
		ret.append("\n]");
		return ret.toString();
	}
}
