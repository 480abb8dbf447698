/*
 * Converts a DSTU 4145 private key between a key object and a PKCS#11 attribute pair. The pair is
 * a char structure tagged "LAG2" and a value blob. The structure carries little-endian ints for
 * basis type, curve index, field degree, the reduction polynomial's middle terms and the component
 * bit lengths. The value blob concatenates D, A, B, N and the generator's X. One constructor
 * parses such a pair and the other builds one from a key. getPrivateKey rebuilds a key from the
 * curve index, basis type, S-box and D only, so it needs a named curve.
 */
package com.ixvolix.security.pcsc;

import com.ixvolix.security.crypto.blockciphers.GOST28147Cipher;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.math.ec.DSTUCurve;
import com.ixvolix.security.crypto.math.ec.DSTUField;
import com.ixvolix.security.crypto.params.ParametersWithSBox;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.CharUtils;
import com.ixvolix.util.Convert;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

public class P11DSTU4145PrivateKey {
	private DSTU4145PrivateKey privateKey;

	private char[] structure;
	private byte[] value;

	public static final int BASIS_TYPE_PB  = 1;
	public static final int BASIS_TYPE_ONB = 2;
	private int basisType; //1 - poly basis, 2 - optimal normal basis 
	/**
	 * A value of -1 means no curve index is known; getCurveOID then returns null and getPrivateKey
	 * throws.
	 */
	private int ecIdx = -1;
	private int m = 0;
	private int[] ks = null;
	
	/**
	 * Bit lengths of the value components. The parser turns 0 into 8, so every component takes at
	 * least one byte.
	 */
	private int bitlenA = 0;
	private int bitlenB = 0;
	private int bitlenN = 0;
	private int bitlenBP = 0;
	private int bitlenD = 0;
	
	private byte[] D;
	private byte[] A;
	private byte[] B;
	private byte[] N;
	private byte[] X;
	/**
	 * Packed default S-box, used unless setSBox or the key-based constructor replaces it.
	 */
	private byte[] sBox = GOST28147Cipher.packSBox(GOST28147Cipher.getSBox("SBOX-1"));
	
	
	public P11DSTU4145PrivateKey(final char[] structure, final byte[] value) throws IOException {
		this.structure = structure; 
		this.value = value; 
		
		ks = new int[3];
		
		// A structure shorter than four chars throws StringIndexOutOfBoundsException here, before
		// any field is read.
		String algorithm = String.valueOf(structure, 0, 4);
		if (!algorithm.equals("LAG2")) {
			throw new IOException("Inconsistent algorithm in PKCS11 structure: " + algorithm);
		}
		final byte[] data = CharUtils.toByteArray(structure);
		
		int index = 4;
		byte[] buf;
		
		// Copies everything after position 4 of the byte form, so the offsets below count from
		// zero: basisType 0, ecIdx 4, m 8, middle terms 12 to 23, lengths A, B, N at 24 to 35.
		buf = new byte[data.length - index];
		System.arraycopy(data, index, buf, 0, buf.length);
		index = 0;
		
		basisType = Convert.LEndiansToInt(buf, index);
		if ((basisType != BASIS_TYPE_PB) && (basisType != BASIS_TYPE_ONB)) {
			throw new IOException("Inconsistent basis type in PKCS11 structure.");
		}
		index += 4;
		
		ecIdx = Convert.LEndiansToInt(buf, index);
		index += 4;
		
		m = Convert.LEndiansToInt(buf, index);
		index += 4;
		
		// Middle terms are stored highest index first: ks[2], then ks[1], then ks[0].
		ks[2] = Convert.LEndiansToInt(buf, index);
		index += 4;
		
		ks[1] = Convert.LEndiansToInt(buf, index);
		index += 4;
		
		ks[0] = Convert.LEndiansToInt(buf, index);
		index += 4;

		bitlenA = Convert.LEndiansToInt(buf, index);
		index += 4;
		if (bitlenA == 0) {
			bitlenA = 8;
		}

		bitlenB = Convert.LEndiansToInt(buf, index);
		index += 4;
		if (bitlenB == 0) {
			bitlenB = 8;
		}
		
		bitlenN = Convert.LEndiansToInt(buf, index);
		index += 4;
		if (bitlenN == 0) {
			bitlenN = 8;
		}
		
		// Skips 12 bytes (offsets 36 to 47) that this class never reads; the builder leaves them
		// zero.
		index += 12;
		
		bitlenBP = Convert.LEndiansToInt(buf, index);
		index += 4;
		if (bitlenBP == 0) {
			bitlenBP = 8;
		}
		
		// bitlenD sits at offset 52 and is the last field read, so index is not advanced.
		bitlenD = Convert.LEndiansToInt(buf, index);
		if (bitlenD == 0) {
			bitlenD = 8;
		}
		
		index = 0;
		
		// (bits + 7) / 8 rounds up, so 257 bits gives 33 bytes and the default 8 gives 1. The
		// value must hold at least the summed sizes, or arraycopy throws.
		D = new byte[(bitlenD + 7)/8];
		System.arraycopy(value, index, D, 0, D.length);
		index += D.length;

		A = new byte[(bitlenA + 7)/8];
		System.arraycopy(value, index, A, 0, A.length);
		index += A.length;

		B = new byte[(bitlenB + 7)/8];
		System.arraycopy(value, index, B, 0, B.length);
		index += B.length;

		N = new byte[(bitlenN + 7)/8];
		System.arraycopy(value, index, N, 0, N.length);
		index += N.length;

		X = new byte[(bitlenBP + 7)/8];
		System.arraycopy(value, index, X, 0, X.length);
		
	}


	public P11DSTU4145PrivateKey(final DSTU4145PrivateKey privateKey) throws IOException {
		if (privateKey == null){
			throw new IOException("PrivateKey must be not null.");
		}
		
		this.privateKey = privateKey;
		
		String algorithmID = privateKey.getAlgorithmID();
		
		basisType = 0;
		// Matched with indexOf, so the OID may appear anywhere in the ID. The ...3.1.1 prefix
		// selects polynomial basis and ...3.1.2 selects normal basis.
		if (algorithmID.indexOf("1.2.804.2.1.1.1.1.3.1.1") != -1) {
			basisType = BASIS_TYPE_PB;
		} else
		if (algorithmID.indexOf("1.2.804.2.1.1.1.1.3.1.2") != -1) {
			basisType = BASIS_TYPE_ONB;
		} else {
			throw new IOException("Illeagal AlgorithmID: " + algorithmID);
		}
		
		
		BigInteger d = privateKey.getKey();

		// toByteArray is two's complement, so a 256-bit d with its top bit set yields 33 bytes and
		// a bitlenD of 264. All lengths set here are byte counts times 8, not exact bit counts.
		D = d.toByteArray();
		bitlenD = D.length*8;
		
		ParametersWithSBox pspec = privateKey.getParameters();
		sBox = pspec.getSBoxPacked();

		AlgorithmParameterSpec params = pspec.getParams();
		if (!(params instanceof ECParameterSpec)) {
			throw new InvalidParameterException("Error PublicKey parameters: " + params.getClass().getName());
		}

		ECParameterSpec ecs = (ECParameterSpec) params;
		
		try {
			// Any failure, including an unnamed curve or a non-numeric suffix after the
			// 26-character OID prefix, becomes an IOException carrying only the message.
			com.ixvolix.security.crypto.ecdsa.ECParameterSpec ps = new com.ixvolix.security.crypto.ecdsa.ECParameterSpec(ecs);
			// the curve index follows the named curve OID prefix
			ecIdx = Integer.valueOf(ps.getNamedCurve().toString().substring(26));
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		N = ecs.getOrder().toByteArray(); 
		bitlenN = N.length*8;
		
		X = ecs.getGenerator().getAffineX().toByteArray();
		bitlenBP = X.length*8;
		
		EllipticCurve curve = ecs.getCurve();
		// A DSTUCurve gives degree and middle terms through its own field. Any other curve must
		// have an ECFieldF2m field, or the cast throws ClassCastException.
		if (curve instanceof DSTUCurve) {
			DSTUCurve dstuCurve = (DSTUCurve) curve;
	
			A = dstuCurve.getA().toByteArray();
			B = dstuCurve.getB().toByteArray();

			DSTUField dstuField = dstuCurve.getField(); 
			m = dstuField.getM();
			ks = dstuField.getMidTermsOfReductionPolynomial();
		} else
		if (curve instanceof EllipticCurve) {
			EllipticCurve ecCurve = curve;
			
			A = ecCurve.getA().toByteArray();
			B = ecCurve.getB().toByteArray();
			
			ECFieldF2m ecField = (ECFieldF2m) ecCurve.getField();
			ks = ecField.getMidTermsOfReductionPolynomial();
			m = ecField.getM();
		} else {
			throw new InvalidParameterException("Curve is not DSTUCurve.");
		}
		bitlenA = A.length*8;
		bitlenB = B.length*8;
		// A null middle-terms array, as for a normal basis, is written as three zeros; a trinomial's
		// single middle term goes first, in ks[2].
		if (ks == null) {
			ks = new int[3];
			ks[0] = ks[1] = ks[2] = 0;
		} else if (ks.length == 1) {
			ks = new int[] {0, 0, ks[0]};
		}
			
		// Layout of the 68 bytes: the tag at 0, ints at 4 to 39, zero bytes at 40 to 51, bitlenBP
		// at 52 and bitlenD at 56. Bytes 60 to 67 stay zero.
		byte[] data = new byte[68];
		int index = 0;

		System.arraycopy("LAG2".getBytes(), 0, data, 0, 4);
		index += 4;
		
		Convert.intToLEndians(basisType, data, index);
		index += 4;
		
		Convert.intToLEndians(ecIdx, data, index);
		index += 4;
		
		Convert.intToLEndians(m, data, index);
		index += 4;
		
		Convert.intToLEndians(ks[2], data, index);
		index += 4;

		Convert.intToLEndians(ks[1], data, index);
		index += 4;

		Convert.intToLEndians(ks[0], data, index);
		index += 4;
		
		Convert.intToLEndians(bitlenA, data, index);
		index += 4;
		
		Convert.intToLEndians(bitlenB, data, index);
		index += 4;

		Convert.intToLEndians(bitlenN, data, index);
		index += 4;
		
		index += 12;
		
		Convert.intToLEndians(bitlenBP, data, index);
		index += 4;
		
		Convert.intToLEndians(bitlenD, data, index);
	
		structure = ByteUtils.toCharArray(data);
		
		index = 0;
		// Follows the same D, A, B, N, X order the parser reads. Because each bitlen here is a
		// byte length times 8, parsing this pair yields the same arrays.
		value = new byte[D.length + A.length + B.length + N.length + X.length];  

		System.arraycopy(D, 0, value, index, D.length);
		index += D.length;
		
		System.arraycopy(A, 0, value, index, A.length);
		index += A.length;

		System.arraycopy(B, 0, value, index, B.length);
		index += B.length;

		System.arraycopy(N, 0, value, index, N.length);
		index += N.length;

		System.arraycopy(X, 0, value, index, X.length);
	}

	
	
	/**
	 * Stores the packed form of a raw table. It only affects later getPrivateKey calls.
	 */
	public void setSBox(byte[] sBox) {
		this.sBox = GOST28147Cipher.packSBox(sBox);
	}
	
	public String getCurveOID() {
		String curveOID;
		
		if (ecIdx == -1) {
			return null;
		}
		
		// Any basisType other than polynomial gets the normal-basis prefix. For example,
		// polynomial basis with ecIdx 6 gives "1.2.804.2.1.1.1.1.3.1.1.2.6", whose part after
		// position 26 is "6" again.
		if (basisType == BASIS_TYPE_PB) {
			curveOID = "1.2.804.2.1.1.1.1.3.1.1.2." + ecIdx;
		} else {
			curveOID = "1.2.804.2.1.1.1.1.3.1.2.2." + ecIdx;
		}
		return curveOID;
	}
	
	/**
	 * Returns the internal array itself, so changes by the caller alter this object's state.
	 */
	public byte[] getCKA_VALUE() {
		return value;
	}
	
	public char[] getCKA_APPLICATION() {
		return structure;
	}

	public DSTU4145PrivateKey getPrivateKey() throws IOException {
		String curveOID = getCurveOID();
		if (curveOID != null) {
			ParametersWithSBox pspec = new ParametersWithSBox(curveOID, sBox, true);
			// new BigInteger(1, D) reads D as unsigned, so a leading zero byte from toByteArray
			// leaves d unchanged. The result also replaces the stored privateKey.
			privateKey = new DSTU4145PrivateKey(new BigInteger(1,D), pspec);
			return privateKey; 
		} else {
			throw new IOException("Only Named Corve supported.");
		}
	}

}
