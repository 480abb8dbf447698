/*
 * Rebuilds an AlgorithmIdentifier from a private-key info or a public-key info. Each overload
 * keeps the key's algorithm OID and turns its AlgorithmParameters into their encoded bytes. Both
 * overloads use the same steps and share no state.
 */
package com.ixvolix.security.crypto.pki;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.pkcs8.PrivateKeyInfo;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;

import java.io.Serializable;
import java.security.AlgorithmParameters;

/**
 * Class implement util functions of PKI.
 */
public final class PKITools implements Serializable {
	private static final long serialVersionUID = 4783844838147968766L;

	/**
	 * Builds an AlgorithmIdentifier with encoded parameters from a private key info.
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier(
			PrivateKeyInfo privateKey) {
		AlgorithmIdentifier keyAlgId = privateKey.getAlgorithmIdentifier();
		ASN1ObjectIdentifier oidAlgId = keyAlgId.getAlgorithmOID();
		try {
			AlgorithmParameters algParams = keyAlgId.getParameters();
			byte[] algParamsToEncode = null;
			// Keys without parameters yield an identifier that has the OID and a null byte array.
			// Keys with parameters get the result of AlgorithmParameters.getEncoded.
			if (algParams == null) {
				return new AlgorithmIdentifier(oidAlgId, algParamsToEncode);
			} else {
				algParamsToEncode = algParams.getEncoded();
				return new AlgorithmIdentifier(oidAlgId, algParamsToEncode);
			}
		} catch (Exception e) {
			// Any failure, including one from getEncoded, becomes an unchecked RuntimeException.
			// Only the original class name and message are kept, not the cause or stack.
			throw new RuntimeException(e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}

	/**
	 * Builds an AlgorithmIdentifier with encoded parameters from a public key info.
	 */
	public AlgorithmIdentifier getAlgorithmIdentifier(SubjectPublicKeyInfo publKey) {
		AlgorithmIdentifier keyAlgId = publKey.getAlgorithmIdentifier();
		ASN1ObjectIdentifier oidAlgId = keyAlgId.getAlgorithmOID();
		try {
			AlgorithmParameters algParams = keyAlgId.getParameters();
			byte[] algParamsToEncode = null;
			if (algParams == null) {
				return new AlgorithmIdentifier(oidAlgId, algParamsToEncode);
			} else {
				algParamsToEncode = algParams.getEncoded();
				return new AlgorithmIdentifier(oidAlgId, algParamsToEncode);
			}
		} catch (Exception e) {
			throw new RuntimeException(e.getClass().getName() + ": "
					+ e.getMessage());
		}
	}
}
