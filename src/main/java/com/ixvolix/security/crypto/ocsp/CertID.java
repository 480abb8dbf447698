package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.SubjectPublicKeyInfo;
import com.ixvolix.security.crypto.digests.GOST34311Digest;
import com.ixvolix.util.ByteUtils;
import com.ixvolix.util.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * <p>Структура CertID определена следующим образом: <p>
 * <pre>
 * CertID ::= SEQUENCE 
 * {
 * 		hashAlgorithm		AlgorithmIdentifier,
 * 		issuerNameHash		OCTET STRING,   -- Hash of Issuer's DN
 * 		issuerKeyHash		OCTET STRING,   -- Hash of Issuers public key
 * 		serialNumber    	CertificateSerialNumber 
 * }
 * <pre>
 * где <p>
 * <li><b>hashAlgorithm</b> is the hash algorithm used to generate the issuerNameHash and 
 * issuerKeyHash values;<br>
 * <li><b>issuerNameHash</b> is the hash of the issuer's distinguished name (DN). The hash 
 * shall be taken over the bytes of the DER encoded ASN.1 type 
 * Name contained in the subject field of the certificate for which revocation status is being 
 * requested. 
 * The Name structure is described in [RFC5280]. The hash shall be calculated over the DER 
 * encoding of the Name field in the subject of the certification authority that issued the certificate 
 * for which OCSP data is requested.  
 * <li><b>issuerKeyHash</b> is the hash of the issuer's public key. The hash shall be calculated over 
 * the public key component (excluding the tag, length and number of unused bits) of the subject 
 * public key info structure in the certification authority [RFC5280] certificate specified by the 
 * issuerNameHash component. 
 * <li><b>serialNumber</b> is the serial number of the certificate for which status is being 
 * requested. 
 * <p>
 */
 
public final class CertID extends ASN1Sequence
{
    private AlgorithmIdentifier hashAlgID;
    private ASN1OctetString     nameHashOctet;
    private ASN1OctetString     keyHashOctet;
    private ASN1Integer         serialNumber;
    private byte[]              nameHash;
    private byte[]              keyHash;
    private BigInteger          serialNo;
    private byte[]              certIdBytes;

    protected CertID()
    {
        super(4);
        hashAlgID = new AlgorithmIdentifier();
        add(hashAlgID);
        
        nameHashOctet = new ASN1OctetString();
        add(nameHashOctet);
        
        keyHashOctet = new ASN1OctetString();
        add(keyHashOctet);
        
        serialNumber = new ASN1Integer();
        add(serialNumber);
        
        nameHash     = null;
        keyHash      = null;
        serialNo     = null;
        certIdBytes  = null;
    }

    public CertID(X509Certificate userCert, X509Certificate caCert) 
        throws NoSuchAlgorithmException, IOException
    {
        this(userCert, caCert, null);
    } 

    private AlgorithmIdentifier getHashAlgIdDefault(X509Certificate caCert)
    {
        AlgorithmIdentifier defaultAlgId;
        try
        {
            String algName = caCert.getPublicKey().getAlgorithm();
            
            if(algName.indexOf("DSTU4145") != -1 || algName.indexOf("GOST") != -1 || algName.indexOf("ECGost") != -1 || algName.indexOf("1.2.804.2.1.1.1.1") != -1)
            {
                defaultAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.2.1"), (ASN1Type)null, true);
            }
            else
            {
                defaultAlgId = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"), (ASN1Type)null, true);
            }
        }    
        catch(Exception e)
        {
            throw new RuntimeException("Internall error: " + e.toString());
        }
        return defaultAlgId;
    }

    /**
     * generate an Ocsp CertID, this CertID can be used to do a Ocsp_REQUEST
     * 
     * @param userCert
     *            user certificate
     * @param caCert
     *            ca certificate
     * @param digestAlgId
     *            digest algorithm, to generate hash algorithm
     */
    public CertID(X509Certificate userCert, X509Certificate caCert, AlgorithmIdentifier digestAlgId)
        throws NoSuchAlgorithmException, IOException
    {
        super(4);
        
        nameHash    = null;
        keyHash     = null;
        serialNo    = null;
        certIdBytes = null;
           
        if(digestAlgId == null)
        {
            hashAlgID = getHashAlgIdDefault(userCert);
        }
        else
        {
            hashAlgID = digestAlgId;
        }
        add(hashAlgID);
        
        String algName = hashAlgID.getAlgorithmName();
        
        try
        {
            PublicKey publicKey = caCert.getPublicKey();
            byte[] pubKeyBytes = new SubjectPublicKeyInfo(publicKey).getRawKey();
            
            if(algName.indexOf("DSTU4145") != -1 || algName.indexOf("GOST") != -1 || algName.indexOf("ECGost") != -1 || algName.indexOf("1.2.804.2.1.1.1.1") != -1)
            {
                GOST34311Digest gostDigest = new GOST34311Digest();
             
                nameHash = gostDigest.digest(userCert.getIssuerX500Principal().getEncoded());
                
                gostDigest.reset();
                
                keyHash = gostDigest.digest(pubKeyBytes);
            }
            else
            {
                MessageDigest dgst = MessageDigest.getInstance(algName, "AMB");

                nameHash = dgst.digest(userCert.getIssuerX500Principal().getEncoded());
                
                dgst.reset();
                
                keyHash = dgst.digest(pubKeyBytes);
            }
        }
        catch(Exception e)
        {
            throw new IOException(e.toString());
        }

        
        nameHashOctet = new ASN1OctetString(nameHash);
        add(nameHashOctet);
        
        keyHashOctet = new ASN1OctetString(keyHash);
        add(keyHashOctet);
        
        serialNo = userCert.getSerialNumber();
        serialNumber = new ASN1Integer(serialNo); 
        add(serialNumber);
    }
    
    
    public CertID(BigInteger serialNo, X509Certificate caCert, AlgorithmIdentifier digestAlgId) 
        throws NoSuchAlgorithmException, IOException
	{
    	this();
    	
		if(digestAlgId == null)
		{
		    hashAlgID = getHashAlgIdDefault(caCert);
		}
		else
		{
		    hashAlgID = digestAlgId;
		}

		set(0, hashAlgID);
	
	
		MessageDigest dgst;
		byte[] pubKeyBytes;
		PublicKey publicKey;
		
		try
		{
			dgst = MessageDigest.getInstance(hashAlgID.getAlgorithmName(), "AMB");
			publicKey = caCert.getPublicKey();
			pubKeyBytes = new SubjectPublicKeyInfo(publicKey).getRawKey();
		}
		catch(NoSuchProviderException e)
		{
		    throw new NoSuchAlgorithmException(e.toString());
		}
		catch(Exception e)
		{
		    throw new IOException(e.toString());
		}
	    
	    nameHash  = dgst.digest(caCert.getSubjectX500Principal().getEncoded());
	    nameHashOctet = new ASN1OctetString(nameHash);
	    set(1, nameHashOctet);
	    
	    dgst.reset();
	    
	    keyHash = dgst.digest(pubKeyBytes);
	    keyHashOctet = new ASN1OctetString(keyHash);
	    set(2, keyHashOctet);
	    
	    this.serialNo = serialNo;
	    serialNumber = new ASN1Integer(this.serialNo); 
	    set(3, serialNumber);
	}
    
    public CertID(byte[] bytes) 
        throws IOException
    {
        this();
        
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DERDecoder decoder = new DERDecoder(bais);
        try
        {
            decode(decoder);
        }
        catch(ASN1Exception e)
        {
            throw new IOException(e.getMessage());
        }
        certIdBytes = bytes;
        decoder.close();
        bais.close();
    }
    
    
    public AlgorithmIdentifier getHashAlgID()
    {
        return hashAlgID;
    }


    public byte[] getIssuerNameHash()
    {
        if(nameHash == null)
        {
            nameHash = nameHashOctet.getByteArray();
        }
        
        return nameHash;
    }


    public byte[] getIssuerKeyHash()
    {
        if(keyHash == null)
        {
            keyHash = keyHashOctet.getByteArray();
        }
        
        return keyHash;
    }


    public BigInteger getSerialNo()
    {
        if(serialNo == null)
        {
            serialNo = serialNumber.getBigInteger();
        }
        
        return serialNo;
    }

    public boolean compareTo(X509Certificate userCert, X509Certificate caCert) 
        throws NoSuchAlgorithmException, IOException 
    {
        return compareTo(userCert, caCert, getHashAlgID());
    }
    
    public boolean compareTo(X509Certificate userCert, X509Certificate caCert, AlgorithmIdentifier digestAlgId) 
        throws NoSuchAlgorithmException, IOException 
    {
        return this.equals(new CertID(userCert, caCert, digestAlgId));
    }

    /**
     * compare two CertIDs
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof CertID))
        {
            return false;
        }

        CertID      id = (CertID)o;

        if(!this.getHashAlgID().equals(id.getHashAlgID()))
        {
            return false;
        }
        
        if(!ByteUtils.equals(this.getIssuerNameHash(), id.getIssuerNameHash()))
        {
            return false;
        }
        
        if(!ByteUtils.equals(this.getIssuerKeyHash(), id.getIssuerKeyHash()))
        {
            return false;
        }
        
        return this.getSerialNo().equals(id.getSerialNo());
    }

    /**
     * return hash value of the CertID
     */
    public int hashCode()
    {
        int issuerNameHashCode = (new String(getIssuerNameHash())).hashCode();
        int issuerKeyHashCode  = (new String(getIssuerKeyHash())).hashCode();
        
        return hashAlgID.hashCode() ^ issuerNameHashCode ^ issuerKeyHashCode ^ getSerialNo().hashCode();
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append("\n  CertID [\n   hashAlgID: ").append(getHashAlgID());
        
        buf.append("\n   nameHash : ").append(Hex.encodeWithSpace(getIssuerNameHash()));
        
        buf.append("\n   keyHash  : ").append(Hex.encodeWithSpace(getIssuerKeyHash()));
        
        buf.append("\n   serialNo : ").append(Hex.encodeWithSpace(getSerialNo().toByteArray()));
        
        buf.append("\n  ]");
        
        return buf.toString();
    }
    
    
        
    public byte[] getEncoded() 
        throws IOException
    {
    	if(certIdBytes == null)
    	{
    		certIdBytes = super.getEncoded();
    	}
    	
    	return certIdBytes;
    }
}
