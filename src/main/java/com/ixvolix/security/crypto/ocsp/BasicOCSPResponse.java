/*
 * Models an OCSP BasicOCSPResponse as a four-slot ASN.1 sequence: response data at index 0,
 * signature algorithm at 1, signature bit string at 2, and an explicitly tagged [0] certificate
 * list at 3. Setters and both sign methods replace a field and its matching slot together, so the
 * getters and the encoding stay in step. Signing hashes the DER encoding of the response data with
 * a Signature from the "AMB" provider, and picks an algorithm from the private key when none is
 * set. verifySignature does the reverse, either with a given key or by trying the carried
 * certificates. Certificates are held twice: as parsed objects in a vector, and as elements of the
 * tagged list that setCerts rebuilds from that vector.
 */
package com.ixvolix.security.crypto.ocsp;

import com.ixvolix.asn1.ASN1BitString;
import com.ixvolix.asn1.ASN1Null;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.asn1.x509.X509Utils;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.util.Hex;

import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <p>Now we define the type BasicOCSPResponse that can be transmitted between
 * an OCSP responder and a client to respond to a particular request: <p>
 * <pre>
 * BasicOCSPResponse ::= SEQUENCE 
 * {
 *     tbsResponseData		ResponseData,
 *     signatureAlgorithm	AlgorithmIdentifier,
 *     signature            BIT STRING,
 *     certs                [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL 
 * }
 * <pre>
 * <p>
 */
 
public final class BasicOCSPResponse 
    extends ASN1Sequence implements Serializable
{
    /**
     * Created when the field is declared so the no-argument constructor can add it as slot 0
     * before any decode fills the template.
     */
    private ResponseData            tbsResponseData_ = new ResponseData();
    private AlgorithmIdentifier     signatureAlgorithm_;
    private ASN1BitString           signature_;
    /**
     * Starts optional so an empty certificate list is left out of the encoding until setCerts
     * clears the flag.
     */
    private ASN1TaggedType          certs_;
    private ASN1SequenceOf          certificate_;
    /**
     * Parsed-certificate cache; getCertificates fills it only while it is empty, and setCerts
     * treats it as the source for the encoded list.
     */
    private Vector<X509Certificate> certsVector;
             
    public BasicOCSPResponse()
    {
        // Four slots in schema order; the fixed indexes used by every set call below depend on
        // this add order.
        super(4);
        
        add(tbsResponseData_); // tbsResponseData
        signatureAlgorithm_ = new AlgorithmIdentifier();
        add(signatureAlgorithm_);
        signature_ = new ASN1BitString();
        add(signature_);
        certsVector = new Vector<X509Certificate>();
        certificate_ = new ASN1SequenceOf(ASN1Opaque.class);
        // Explicit tagging means the [0] tag wraps a complete SEQUENCE OF rather than replacing
        // its tag.
        certs_ = new ASN1TaggedType(0, certificate_, true); // explicit-tag
        certs_.setOptional(true);
        add(certs_);
    }
    
    public BasicOCSPResponse(byte[] encodedData) 
        throws IOException
    {
        this();
        
        // Decoding fills the template built by this(), so each slot must already exist with the
        // expected type.
        ASN1Tools.derDecode(encodedData, this);
        ASN1Sequence tb = (ASN1Sequence)get(0); // TBS
        // The field is replaced by a ResponseData parsed from slot 0's own encoding; the sign and
        // verify methods read this field, not slot 0.
        tbsResponseData_ = new ResponseData(tb.getEncoded());
    }
    
        
    public ResponseData getTbsResponseData()
    {
        return tbsResponseData_;
    }
    
    public void setTbsResponseData(ResponseData responseData)
    {
        // The field and slot 0 are updated together because signing hashes the field while
        // encoding writes the slot.
        tbsResponseData_ = responseData;
        set(0, tbsResponseData_);
    }
    
    public void setSignature(byte[] signature) throws IOException
    {
        try
        {
            // Zero unused bits, so the whole byte array becomes the bit string; any failure is
            // rethrown as an IOException carrying only the message.
            signature_.setBits(signature, 0);
            set(2, signature_);
        }
        catch(Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }
    
    public byte[] getSignature()
    {
        return signature_.getBytes();
    }
    
     public AlgorithmIdentifier getSignatureAlgorithm()
    {
        return signatureAlgorithm_;
    }
    
    public void setSignatureAlgorithm(AlgorithmIdentifier algorithmId)
    {
        signatureAlgorithm_ = algorithmId;
        
        set(1, signatureAlgorithm_);
    }
    
    public Vector<X509Certificate> getCertificates() 
        throws Exception
    {
        // The cache is built only while it is empty, so a non-empty vector is returned as it is
        // without reading certificate_.
        if(certsVector.size() == 0)
        {
            Collection collection = certificate_.getCollection();
            if(collection.size() > 0)
            {
                for (Iterator it = collection.iterator(); it.hasNext();) 
                {
                    ASN1Opaque certOpaque = (ASN1Opaque)it.next();
                    // The full DER encoding of each opaque element is parsed into a certificate; a
                    // malformed entry throws out of this method and leaves the vector partly
                    // filled.
                    X509Certificate  cert = X509Utils.loadCertFromBytes(certOpaque.getEncoded());
                    certsVector.add(cert);
                }
            }
        }
        // Returns the live vector, not a copy; adding to it directly bypasses setCerts and leaves
        // the encoded list unchanged.
        return certsVector;
    }
    
    public void setCertificates(Vector<X509Certificate> certificates) 
        throws CertificateEncodingException
    {
        // The caller's vector is kept by reference, so later edits to it show up in
        // getCertificates but reach the encoding only when setCerts runs again.
        certsVector = certificates;
        
        setCerts();
    }
    
    public void addCertificate(X509Certificate certificate)
        throws CertificateEncodingException
    {
        certsVector.add(certificate);
        
        // The whole encoded list is rebuilt on every call, so adding n certificates one at a time
        // encodes 1+2+…+n certificates in total.
        setCerts();
    }

    private void setCerts()
        throws CertificateEncodingException
    {
        // Clearing first makes the list mirror the vector exactly, with no duplicates left from
        // earlier rebuilds.
        certificate_.clear();
    
            
        for (Enumeration enumeration=certsVector.elements(); enumeration.hasMoreElements();)
        {
            java.security.cert.X509Certificate cert=
                (java.security.cert.X509Certificate)enumeration.nextElement();
            ASN1OctetString octetString = new ASN1OctetString(cert.getEncoded());
            octetString.setExplicit(false);
            certificate_.add(octetString);
        }
        // Once the optional flag is cleared, the [0] field is encoded even for an empty vector,
        // and toString then lists certificates instead of printing NOT PRESENT.
        certs_.setOptional(false);
        certs_.setInnerType(certificate_);
        set(3, certs_);
    }
    
    public void sign(PrivateKey privateKey) 
        throws SignatureException
    {
        String algName = null;
        
        try
        {
            algName = signatureAlgorithm_.getAlgorithmName();
        }
        catch(Exception e)
        {
            // Any failure while reading the current identifier's name is treated like no algorithm
            // being set, so selection falls back to the key.
            algName = null;
        }
        
        try
        {
            if(algName == null)
            {
                // The branch is chosen by substring tests on the key's algorithm name, and the
                // first match wins; for example, any name containing RSA takes the first branch.
                algName = privateKey.getAlgorithm();
                
                if(algName.indexOf("RSA") != -1 || algName.indexOf("1.2.840.113549.1.1.5") != -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"), new ASN1Null(), false);
                }
                // each DSTU name and OID is part of its STD one, which the STD branches below take
                else if((algName.indexOf("DSTU4145PB") != -1 || algName.indexOf("1.2.804.2.1.1.1.1.3.1.1") != -1)
                        && algName.indexOf("DSTU4145PBSTD") == -1 && algName.indexOf("1.2.804.2.1.1.1.1.3.1.1.1.1") == -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1"), (ASN1Type)null, true);
                }
                else if(algName.indexOf("DSTU4145PBSTD") != -1 || algName.indexOf("1.2.804.2.1.1.1.1.3.1.1.1.1") != -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.1.1.1"), (ASN1Type)null, true);
                }
                else if((algName.indexOf("DSTU4145ONB") != -1 || algName.indexOf("1.2.804.2.1.1.1.1.3.1.2") != -1)
                        && algName.indexOf("DSTU4145ONBSTD") == -1 && algName.indexOf("1.2.804.2.1.1.1.1.3.1.2.1.1") == -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.2"), (ASN1Type)null, true);
                }
                else if(algName.indexOf("DSTU4145ONBSTD") != -1 || algName.indexOf("1.2.804.2.1.1.1.1.3.1.2.1.1") != -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.804.2.1.1.1.1.3.1.2.1.1"), (ASN1Type)null, true);
                }
                else if(algName.indexOf("DSA") != -1 && algName.indexOf("ECDSA") == -1)
                {
                    // Parameters are read from the key itself, so the key must be this library's
                    // DSAPrivateKey; a different class fails the cast and surfaces as a
                    // SignatureException.
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10040.4.3"), ((DSAPrivateKey)privateKey).getAlgParams(), false);
                }
                else if(algName.indexOf("ECDSA") != -1 )
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.10045.4.1"), ((ECPrivateKey)privateKey).getAlgParams(), false);
                }
                else if(algName.indexOf("GOST34310") != -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier();
                    // The key's encoded parameters are decoded directly into the
                    // AlgorithmIdentifier.
                    ASN1Tools.derDecode(((GOST34310PrivateKey)privateKey).getParameters().getEncoded(), signatureAlgorithm_);
                }
                else if(algName.indexOf("ECGostR3410") != -1)
                {
                    signatureAlgorithm_ = new AlgorithmIdentifier();
                    ASN1Tools.derDecode(((ECGostR3410PrivateKey)privateKey).getParameters().getEncoded(), signatureAlgorithm_);
                }

                set(1, signatureAlgorithm_);
            }
            
            // However the identifier was chosen, its name selects the provider Signature, and the
            // bytes signed are the DER encoding of the response data field.
            Signature signature = Signature.getInstance(signatureAlgorithm_.getAlgorithmName(), "AMB");
            signature.initSign(privateKey);
            signature.update(tbsResponseData_.getEncoded());
            
            // Zero unused bits, the same as in setSignature.
            signature_ = new ASN1BitString(signature.sign(), 0);

            set(2, signature_);
        }
        catch(Exception e)
        {
            // Every failure, including failed casts and provider lookups, is reported as a
            // SignatureException built from the original exception's toString.
            throw new SignatureException(e.toString());
        }
    }

    public void sign(PrivateKey privateKey, AlgorithmIdentifier signatureAlgorithm) 
        throws SignatureException
    {
        try
        {
            // The given identifier replaces any earlier one with no key-based selection, so it
            // must name an algorithm the provider knows.
            this.signatureAlgorithm_ = signatureAlgorithm;
            
            set(1, signatureAlgorithm_);

            Signature signature = Signature.getInstance(signatureAlgorithm_.getAlgorithmName(), "AMB");
            signature.initSign(privateKey);
            signature.update(tbsResponseData_.getEncoded());
            
            signature_ = new ASN1BitString(signature.sign(), 0);

            set(2, signature_);
        }
        catch(Exception e)
        {
            throw new SignatureException(e.toString());
        }
    }

    public boolean verifySignature()
        throws SignatureException
    {
        try
        {
            // This goes through getCertificates, so decoded certificates are parsed here if they
            // are not cached yet.
            Vector certificates = getCertificates();
            
            if(certificates == null || certificates.size() == 0)
            {
                throw new SignatureException("Signing certificate is not present.");
            }
            
            boolean ocspServiceCertificatePresent = false;
           
            //Получаем ocsp-service сертификат.
            for(int i=certificates.size()-1; i>=0; i--)
            {
                // Candidates are tried from the last certificate back to the first.
                X509Certificate cert = (X509Certificate)certificates.get(i);
                
                List extendedKeyUsage = cert.getExtendedKeyUsage();
                
                // Only certificates whose extended key usage lists this OID are tried; a
                // certificate without that extension yields null and is skipped.
                if(extendedKeyUsage != null && extendedKeyUsage.contains("1.3.6.1.5.5.7.3.9"))
                {
                    ocspServiceCertificatePresent = true;
                    
                    // The first candidate whose key verifies returns true; a key that merely fails
                    // to verify moves on to the next candidate, while one that throws ends the
                    // loop through the outer catch.
                    if(verifySignature(cert.getPublicKey()) == true)
                    {
                        return true;
                    }
                }
            }
            
            // Separates the case of no candidate certificate, which throws, from candidates that
            // all failed, which returns false.
            if(ocspServiceCertificatePresent == false)
            {
                throw new SignatureException("OCSP-service Certificate is not present.");
            }
            
            return false;
        }
        catch(Exception e)
        {
            // The SignatureExceptions thrown above are also caught here and rethrown with the same
            // message.
            throw new SignatureException(e.getMessage());
        }
    }
    
    public boolean verifySignature(PublicKey publicKey) 
        throws SignatureException
    {
        String algName = null;
        
        try
        {
            algName = signatureAlgorithm_.getAlgorithmName();
            
            // A missing or empty name, or any error while reading it, is reported as an absent
            // signature.
            if(algName == null || algName.equals(""))
            {
                throw new SignatureException("Signature is not present.");
            }
        }
        catch(Exception e)
        {
            throw new SignatureException("Signature is not present.");
        }
        
        try
        {
            
            Signature signature = Signature.getInstance(algName, "AMB");
            
            signature.initVerify(publicKey);
            
            signature.update(tbsResponseData_.getEncoded());
            
            // The stored bytes are passed back as they are, so they must be in the form that the
            // provider's verify expects.
            return signature.verify(signature_.getBytes());
        }
        catch(Exception e)
        {
            throw new SignatureException(e.toString());
        }
    }
        

    public String toString()
    {
        StringBuffer buf = new StringBuffer("\nBasicOCSPResponse [\n  ");
        buf.append(tbsResponseData_.toString());
        
        buf.append("\n signatureAlgorithm: ").append(signatureAlgorithm_.toString());
            
        buf.append("\n signature         : ").append(Hex.encodeWithSpace(signature_.getBytes()));
        
        buf.append("\n certificate       : ");
        // The optional flag of the tagged field decides whether certificates are listed at all.
        if(!certs_.isOptional())
        {
            try
            {
                Vector certificates = getCertificates();
                
                if(certificates.size() > 0)
                {
                    int index = 0;
                    for (Enumeration enumeration=certificates.elements(); enumeration.hasMoreElements();)
                    {
                        // Each certificate is prefixed with its zero-based index.
                        buf.append("\n(").append(index).append(")");
                        buf.append(enumeration.nextElement());
                        index++;
                    }
                }
            }
            catch(Exception e)
            {
                // Parsing errors are written into the text instead of thrown, so a bad certificate
                // does not make toString fail.
                buf.append("\nError certificates: ").append(e.getMessage());
            }

        }
        else
        {
            buf.append("NOT PRESENT");
        }
        
        buf.append("\n]");
        return buf.toString();
    }
}
