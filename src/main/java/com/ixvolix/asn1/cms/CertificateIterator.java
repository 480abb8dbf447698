package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.x509.X509Utils;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the X509Certificate objects among DER-encoded certificates (ASN1Opaque elements)
 * whose issuer is a given name and whose key usage holds given bits.
 * <p>
 * The key usage mask uses the bits of CertificateSource: bit i stands for entry i of
 * X509Certificate.getKeyUsage() (1 &lt;&lt; 5 = keyCertSign, ...), and every bit set in the mask
 * must be set in the certificate. A mask of 0 (ALL) and a certificate without the key usage
 * extension match any usage. An element that cannot be decoded raises IllegalStateException.
 */
public class CertificateIterator implements Iterator {

    private Principal issuerDN_;
    private int keyUsage_;
    private Iterator iter_;
    /**
     * The next matching certificate, found ahead by hasNext; null when not looked for yet.
     */
    private X509Certificate next_;

    /**
     * @param issuerDN issuer to match
     * @param keyUsage key usage bits to match, 0 for any
     * @param iter iterator over ASN1Opaque elements holding DER certificates
     */
    public CertificateIterator(Principal issuerDN, int keyUsage, Iterator iter) {
        issuerDN_ = issuerDN;
        keyUsage_ = keyUsage;
        iter_ = iter;
    }

    public boolean hasNext() {
        while (next_ == null && iter_.hasNext()) {
            X509Certificate cert;
            try {
                cert = X509Utils.loadCertFromBytes(((ASN1Opaque) iter_.next()).getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException(e.toString());
            }
            if (issuerDN_.equals(cert.getIssuerDN()) && hasKeyUsage(cert))
                next_ = cert;
        }
        return next_ != null;
    }

    public Object next() {
        if (!hasNext())
            throw new NoSuchElementException();
        X509Certificate cert = next_;
        next_ = null;
        return cert;
    }

    private boolean hasKeyUsage(X509Certificate cert) {
        boolean[] usage = cert.getKeyUsage();
        if (keyUsage_ == CertificateSource.ALL || usage == null)
            return true;
        for (int i = 0; i < Integer.SIZE; i++) {
            if ((keyUsage_ & (1 << i)) != 0 && (i >= usage.length || !usage[i]))
                return false;
        }
        return true;
    }
}
