package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Set;
import com.ixvolix.asn1.ASN1SetOf;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.Encoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.ListIterator;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * PKCS #7 and CMS certificates, kept as a set of opaque DER-encoded
 * certificates.
 */
public class Certificates
	extends ASN1SetOf
	implements CertificateSource
	{
	/**
	 * Created lazily by decode and reused by later decodes.
	 */
	protected CertificateFactory factory_;
	/**
	 * Holds the ASN1Set that encode writes through. Decode resets it to null.
	 */
	protected ASN1Set cache_;
	
	/**
	 * Create an empty vector.
	 */
	public Certificates() { super(ASN1Opaque.class); }
	
	/**
	 * Create a new certificate vector using the given encoded buffer.
	 * @param encoded DER-encoded SET of certificates
	 */
	public Certificates(byte[] encoded)
	{ this();
	if (encoded == null)
		throw new IllegalArgumentException("Illegal encoding of Certificates.");
	// toByteArray keeps each element's full DER, tag and length included, inside an ASN1Opaque.
	// Any parse error becomes an IllegalArgumentException.
	try { DerInputStream in = new DerInputStream(encoded);
	DerValue[] vals = in.getSet(0, true);
	for (int i = 0; i < vals.length; i++)
		add(new ASN1Opaque(vals[i].toByteArray()));
	}
	catch (Exception ex) { throw new IllegalArgumentException(ex.toString()); }
	}
	
	/**
	 * Adds a certificate unless one with the same issuer and serial number is present.
	 * @param certificate certificate to add
	 * @return true if the certificate was added
	 * @throws CertificateEncodingException if a certificate cannot be encoded or decoded
	 */
	public boolean addCertificate(X509Certificate certificate)
		throws CertificateEncodingException
		{
		// Duplicates are judged by issuer DN and serial number, not by bytes. Each check decodes
		// every stored certificate, so one add costs time linear in the set size.
		Principal issuerDN   = certificate.getIssuerDN();
		BigInteger serialNum = certificate.getSerialNumber();
		try { if (getCertificate(issuerDN, serialNum) == null)
					{ add(new ASN1Opaque(certificate.getEncoded()));
						return true;
					}
					else return false;
		}
		catch (Exception ex) { throw new CertificateEncodingException(ex.getMessage()); }
		}
	
	/**
	 * @param issuerDN distinguished name of the certificate issuer
	 * @param serialNumber serial number of the certificate
	 * @return the matching certificate, or null if none matches
	 * @throws CertificateEncodingException if a certificate cannot be decoded
	 * @throws NullPointerException if issuerDN or serialNumber is null
	 */
	@Override
	public X509Certificate getCertificate(
		Principal issuerDN,
		BigInteger serialNumber)
		throws CertificateEncodingException
		{
		// Both arguments are required. A null is rejected before any certificate is decoded.
		if ((null == issuerDN) || (null == serialNumber))
			throw new NullPointerException("Issuer or serial number!");
		
		try { Iterator iter = iterator();
		while (iter.hasNext())
			{ ASN1Opaque aso = (ASN1Opaque)iter.next();
			// Every stored certificate is decoded on each call, and the first match is returned.
			// Any decode failure becomes a CertificateEncodingException.
			X509Certificate cert = X509Utils.loadCertFromBytes(aso.getEncoded());
			if (    (issuerDN.equals(cert.getIssuerDN()))
				&& (serialNumber.equals(cert.getSerialNumber()))
			)
				return(cert);
			}
		}
		catch (Exception ex) { throw new CertificateEncodingException(ex.getMessage()); }
		
		return null;
		}
	
	/**
	 * @return an iterator over the encoded certificates.
	 */
	public Iterator getCertificates()
	{ return getCollection().iterator(); }
	
	/**
	 * @param issuerDN distinguished name to match
	 * @return an iterator of X509Certificate objects.
	 */
	@Override
	public Iterator getCertificates(Principal issuerDN)
	{ return(new CertificateIterator(issuerDN, ALL, iterator())); }
	
	/**
	 * @param issuerDN distinguished name to match
	 * @param keyUsage key usage flags to match
	 * @return an iterator of X509Certificate objects.
	 */
	@Override
	public Iterator getCertificates(Principal issuerDN, int keyUsage)
	{ return(new CertificateIterator(issuerDN, keyUsage, iterator())); }
	
	/**
	 * @return the encoded form of this object.
	 * @throws IOException if encoding fails
	 */
	public byte[] getEncoded()
		throws IOException
		{ 
			try { ByteArrayOutputStream out = new ByteArrayOutputStream();
			encode(new DEREncoder(out));
			out.close();
			return out.toByteArray();
			}
			catch (Exception ex) { throw new IOException(ex.toString()); }
		}
	
	/**
	 * Comparison method.
	 * @param obj object to compare
	 * @return true if obj is a Certificates with the same hash code
	 */
	@Override
	public boolean equals(Object obj)
	{ if (!(obj instanceof Certificates)) return false;
	return obj.hashCode() == hashCode() && super.equals(obj);
	}
	
	/**
	 * Hash code implementation.
	 * @return XOR of the hash codes of the Base64-encoded certificates
	 */
	@Override
	public int hashCode()
	{ int xor = 0;
	try 
	{Iterator iter = iterator();
	while (iter.hasNext())
		{ ASN1Opaque aso = (ASN1Opaque)iter.next();
		// The hash is taken over the Base64 text of each encoding. XOR keeps it independent of
		// order, and an empty set gives 0.
		xor ^= Base64.encodeBytes(aso.getEncoded()).hashCode();
		}
	}
	catch (Exception ex) { throw new RuntimeException(ex.toString()); }
	return xor;
	}
	
	/**
	 * Decodes the set and re-encodes every certificate through the X.509 factory.
	 * @param in decoder to read from
	 * @throws ASN1Exception if a certificate cannot be parsed
	 * @throws IOException if reading fails
	 */
	@Override
	public void decode(Decoder in)
		throws ASN1Exception, IOException
		{ 
			// The superclass first fills the opaque elements, and these are then checked below.
			super.decode(in);
			// "X.509" is tried first, then "X509". The factory is built only once per object.
			if (factory_ == null)
				{ try { factory_ = CertificateFactory.getInstance("X.509"); }
				catch (CertificateException e)
					{ try { factory_ = CertificateFactory.getInstance("X509"); }
					catch (CertificateException e2)
						{ throw new ASN1Exception(e2.getMessage()); }
					}
				}
				
			// The cached set is dropped, so the next encode rebuilds it from the newly decoded
			// elements.
			cache_ = null;
				
			// Each element is parsed as an X.509 certificate and replaced by the factory's
			// encoding. One element that is not a certificate fails the whole decode.
			try { for (int i = size() - 1; i >= 0; i--)
				{ ASN1Opaque obj = (ASN1Opaque)get(i);
				byte[] data = obj.getEncoded();
				X509Certificate cert = (X509Certificate)factory_.generateCertificate(new ByteArrayInputStream(data)); 
				set(i, new ASN1Opaque(cert.getEncoded()));
				}
			}
			catch (CertificateException ex) { throw new ASN1Exception(ex.getMessage()); }
		}
	
	/**
	 * Encodes the certificates through a cached ASN1Set.
	 * @param out encoder to write to
	 * @throws ASN1Exception if encoding fails
	 * @throws IOException if writing fails
	 */
	@Override
	public void encode(Encoder out)
		throws ASN1Exception, IOException
		{ if (isOptional()) { super.encode(out); return; }
		
		// Created once with size() as its initial capacity, then reused across encode calls.
		if (cache_ == null) { cache_ = new ASN1Set(size()); }
		// The flags are copied on every call, so changes to this object's optional or explicit
		// state reach the cached set.
		cache_.setOptional(isOptional());
		cache_.setExplicit(isExplicit());
		
		// The cache only grows. Elements past its current size are appended, and the ones already
		// present are left as they are.
		if (cache_.size() < size())
			{ ListIterator liter = listIterator(cache_.size());
			while (liter.hasNext()) cache_.add(liter.next());
			}
			
		cache_.encode(out);
		}
	
	@Override
	public String toString()
	{ String str = "\nCertificates [";
	try { for (int i = 0; i < size(); i++)
			{ ASN1Opaque aso = (ASN1Opaque)get(i);
			// Each certificate is decoded for printing, and any failure is thrown as a
			// RuntimeException.
			X509Certificate cert = X509Utils.loadCertFromBytes(aso.getEncoded());
			str += "\n  {" + i + "): " + cert.toString();
			}
		}
		catch (Exception ex) { throw new RuntimeException(ex.toString()); }
		return str + "\n]";
	}
	}
