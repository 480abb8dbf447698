/*
 * Parses, builds and verifies an RFC 3161 timestamp token: a PKCS#7 SignedData whose content is a
 * TSTInfo and which has exactly one signer. A token comes from DER bytes (the byte constructor or
 * decode) or from a TSTInfo, certificates and a SignerInfo. In both cases fill then loads the same
 * DER into the inherited ContentInfo, so the token can be encoded inside other ASN.1 structures.
 * The two verify methods find or check the TSA certificate by the certHash in the
 * SigningCertificate (v1) or SigningCertificateV2 attribute, check its key usages and then check
 * the signature.
 */
package com.ixvolix.security.crypto.tsp;

import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.cms.ContentInfo;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.pkcs7.ESSCertIDv2;
import com.ixvolix.asn1.pkcs9.PKCS9Attribute;
import com.ixvolix.asn1.pkcs9.SigningCertificate;
import com.ixvolix.asn1.pkcs9.SigningCertificateV2;
import com.ixvolix.asn1.x509.extensions.ExtendedKeyUsage;
import com.ixvolix.security.crypto.pkcs.pkcs7.PKCS7;
import com.ixvolix.security.crypto.pkcs.pkcs7.SignerInfo;
import com.ixvolix.security.crypto.pkcs.pkcs9.PKCS9Attributes;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;

import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.KeyUsageExtension;

public class TimeStampToken extends ContentInfo {
    /**
     * Parsed SignedData; the accessors, both verify methods and toString depend on it, and
     * getEncoded needs it when no bytes are cached.
     */
    private PKCS7 pkcs7_;
    private TSTInfo  tstInfo_;
    private com.ixvolix.security.crypto.pkcs.pkcs7.ContentInfo contentInfo_;
    private SignerInfo signerInfo_;
    private X509Certificate[] certificates_;  
    /**
     * Cached DER of the whole token. It holds the received bytes or is filled lazily by
     * getEncoded, and after that it is never recomputed.
     */
    private byte [] encoded = null;

    public TimeStampToken() {
    }

    /**
     * Parses received token bytes. It fails with IOException on null input, on a PKCS#7 parse
     * error, on a content type other than TSTInfo, on a TSTInfo parse error, or when the
     * SignerInfo count is not exactly one.
     */
    public TimeStampToken(byte[] encoded) throws IOException {
    if(encoded == null) {
         throw new java.io.IOException("No TimeStampToken");
    }
    this.encoded = encoded;
    try {
       // Any parser exception is rethrown as IOException with only its message, so the cause's
       // type and stack are lost.
       pkcs7_ = new PKCS7(this.encoded);
       contentInfo_ = pkcs7_.getContentInfo();
    } catch(Exception e) {
        throw new IOException("Parse PKCS7 error: "+e.getMessage());
    }
    ObjectIdentifier ct = contentInfo_.getContentType();
    // The content type is compared by its dotted string form; this string is the TSTInfo content
    // type that toString labels id_ct_TSTInfo.
    if (!(ct.toString()).equals("1.2.840.113549.1.9.16.1.4")) {
     throw new java.io.IOException("Illegal ContentType: "
         + ct.toString() + "; must be: "+"1.2.840.113549.1.9.16.1.4");
    }
    try {
       tstInfo_ = new TSTInfo(contentInfo_.getContentBytes());
    }catch(Exception e) {
        throw new IOException("Parse TSTInfo error: "+e.getMessage());
    }
    SignerInfo[] signerInfoSet = pkcs7_.getSignerInfos();
    // A timestamp token must have exactly one signer; a null set and a set of two or more are both
    // rejected.
    if(signerInfoSet == null || signerInfoSet.length != 1){
     throw new IOException("Illegal SignerInfo");
    }
    this.signerInfo_ = signerInfoSet[0];
    PKCS9Attributes attrs = signerInfo_.getAuthenticatedAttributes();
    // Note: we ignore MessageDigest of tstInfo data
    SigningCertificate sCert = null;
    try {
      // A missing or wrongly typed attribute is swallowed here; only verify enforces the presence
      // of a SigningCertificate.
      sCert = (SigningCertificate)
             attrs.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATE_OID.toString());
    } catch (Exception e) {}
    SigningCertificateV2 sCertV2 = null;
    // The v2 attribute is read only when no v1 attribute was found.
    if(sCert == null) {
       try {
         sCertV2 = (SigningCertificateV2)
                attrs.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.toString());
       } catch (Exception e) {}
    }

    //attrbute SigningTime ignored

    this.certificates_ = pkcs7_.getCertificates();
    // fill must run last, after every check has passed, so the inherited ContentInfo is populated
    // only for a token that parsed fully.
    fill(encoded);
  }

  /** Decoded in place (inside CAdES and evidence structures): read as from its own bytes. */
  public void decode(Decoder dec) throws ASN1Exception, IOException {
    // The generic decode fills the inherited ContentInfo first. Re-encoding it and running the
    // byte constructor then gives the same checks as parsing raw bytes. All derived fields,
    // including the cached encoding, are copied from that temporary token.
    super.decode(dec);
    TimeStampToken t = new TimeStampToken(ASN1Tools.derEncode(this));
    pkcs7_ = t.pkcs7_; tstInfo_ = t.tstInfo_; contentInfo_ = t.contentInfo_;
    signerInfo_ = t.signerInfo_; certificates_ = t.certificates_; encoded = t.encoded;
  }

  /** Fills the ContentInfo that this token is from its DER, so it encodes inside other structures. */
  private void fill(byte[] der) throws IOException {
    try {
      // Throws IOException when the bytes do not decode as a ContentInfo, so both constructors
      // fail instead of leaving the parent part empty.
      super.decode(new DERDecoder(new ByteArrayInputStream(der)));
    } catch (ASN1Exception e) {
      throw new IOException(e.getMessage());
    }
  }
    
   
  public com.ixvolix.security.crypto.pkcs.pkcs7.ContentInfo getContentInfo() {
      return this.contentInfo_;
  }
 
  /**
   * Builds a token from parts. Null or empty certificates and a null TSTInfo or SignerInfo throw
   * IOException. The SignedData lists only the signer's digest algorithm, and the TSTInfo's DER
   * becomes the eContent.
   */
  public TimeStampToken(TSTInfo tstInfo, 
                        X509Certificate[] certs, 
                        SignerInfo signerInfo) 
                        throws Exception {

    if(certs == null || certs.length == 0 || tstInfo == null || signerInfo == null) {
       throw new IOException("Illegal input data - must be not null.");
    }    
    this.tstInfo_ = tstInfo;

    ObjectIdentifier eContTypeId = ObjectIdentifier.of("1.2.840.113549.1.9.16.1.4");
    DerValue eCont = new DerValue(tstInfo_.getEncoded());
    this.contentInfo_ = new com.ixvolix.security.crypto.pkcs.pkcs7.ContentInfo(eContTypeId, eCont);
    this.contentInfo_.setContentDefines(true);

    // The caller's SignerInfo and certificate array are kept by reference, so later changes the
    // caller makes to them show through this token.
    this.signerInfo_ = signerInfo; //!!! not return clone
    this.certificates_ = certs;
    AlgorithmId[] algs = {signerInfo_.getDigestAlgorithmId()};

    SignerInfo[] infos = {signerInfo_};

    pkcs7_ = new PKCS7(algs, contentInfo_, certificates_, infos);
    // getEncoded runs encodeSignedData here and caches the result, and fill then parses those same
    // bytes into the inherited ContentInfo.
    fill(getEncoded());
  }
   
   public String toString() {
    // tstInfo_ is null only for a token made with the no-argument constructor, and neither decode
    // nor fill sets it.
    if(tstInfo_ == null) return "Uninitialized TSTInfo Object";
    StringBuffer sb = new StringBuffer("\n TimeStampToken [");
    com.ixvolix.security.crypto.pkcs.pkcs7.ContentInfo ci = pkcs7_.getContentInfo();
    try {
     if(!(ci.getContentType().toString()).equals("1.2.840.113549.1.9.16.1.4")){
        sb.append("\n  eContentType is not TSTInfo: ").append(ci.getContentType().toString());
     } else {
       // The TSTInfo is parsed again from the SignedData content instead of using tstInfo_, so the
       // text shows what is really encoded.
       TSTInfo tstInfo = new TSTInfo(ci.getContentBytes());
      sb.append("\n  eContentType: ObjectId: id_ct_TSTInfo = ")
        .append(ci.getContentType().toString());
      sb.append("\n  eContent [").append(tstInfo.toString());
      sb.append("\n  ]");
     }
   } catch(Exception ioe) { 
    // A TSTInfo parse failure is written into the text rather than thrown, and the SignedData part
    // is still appended.
    sb.append("\n  eContentType error: ").append(ioe.getMessage());  ;
   }
   sb.append("\n  SignedData [").append(pkcs7_.toString());
   sb.append("  ]\n]\n");
   return sb.toString();
  }
  
  public byte [] getEncoded() throws IOException {
    // Once bytes are cached, later changes to pkcs7_ or setSignerInfo do not change the encoding.
    if(encoded != null) return encoded; // when created from received bytes
    if(pkcs7_ == null) {
      throw new IOException("Token not created or bad");
    }
    ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
    pkcs7_.encodeSignedData(tmpOut);
    tmpOut.close();
    encoded = tmpOut.toByteArray();
    return encoded;
  }
  
  /**
   * This changes only the field. pkcs7_ and the cached encoding keep the old signer, and both
   * verify methods overwrite this field from pkcs7_.
   */
  public void setSignerInfo(SignerInfo signerInfo) {
    this.signerInfo_ = signerInfo;
  }
  
  public SignerInfo getSignerInfo() {
      return this.signerInfo_;
  }
  
  public X509Certificate[] getCertificates() {
      return this.certificates_;
  }
  
  public TSTInfo getTSTInfo() {
      return tstInfo_;
  }

  /**
   * Verifies without an outside certificate. The TSA certificate is the embedded certificate whose
   * digest equals the certHash. The hash is SHA1 for a v1 attribute, or the algorithm named in
   * ESSCertIDv2. Throws when no SigningCertificate is found, when no certificate matches, or when
   * the certificate's extensions rule it out. The signature check itself is delegated to
   * pkcs7_.verify.
   */
  public SignerInfo verify() throws Exception {
   String label = "Illegal TimeStampToken: ";
   if(pkcs7_ == null) {
       throw new IOException(label+"SignedData structure is empty.");
   }
   certificates_ = pkcs7_.getCertificates();
   if(certificates_ == null || certificates_.length == 0) {
     throw new IOException("Certificate TSA is not present.");
   }
   SignerInfo[] signerInfoSet = pkcs7_.getSignerInfos();
   if(signerInfoSet == null || signerInfoSet.length != 1){
       throw new IOException(label+"Illegal SignerInfo.");
   }
   this.signerInfo_ = signerInfoSet[0];
   PKCS9Attributes attrs = signerInfo_.getAuthenticatedAttributes();
   // Note: we ignore MessageDigest of tstInfo data
    SigningCertificate sCert = null;
    byte[] certHashM = null;
    String hashAlgName = "SHA1";
    SigningCertificateV2 signingCert2 = null;
    try {
      sCert = (SigningCertificate)
             attrs.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATE_OID.toString());
      // If a v1 attribute is present but its ESSCertID cannot be read, certHashM stays null.
      // Because sCert is not null, v2 is then skipped, and the else branch below throws.
      certHashM = sCert.getESSCertID().getCertHash();
      hashAlgName = "SHA1"; // hardcoded in V1.
    } catch (Exception se) {}
    if (sCert == null) {  // try v2
      try {
        signingCert2 = (SigningCertificateV2)
                attrs.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.toString());
        ESSCertIDv2 certIDV2 = signingCert2.getESSCertIDv2();
        hashAlgName = certIDV2.getHashAlgorithm().getAlgorithmName();
        certHashM = certIDV2.getCertHash();
      } catch (Exception seV2) {}
    }
    if((sCert != null || signingCert2 != null) && certHashM != null) {
     X509Certificate tst_cert = null;
     // One digest object serves all certificates, because digest() resets it after each call.
     MessageDigest md = MessageDigest.getInstance(hashAlgName, "AMB");
     for(int i = 0; i < certificates_.length; i++) {
       byte[] certDigest = md.digest(certificates_[i].getEncoded());
       if(ByteUtils.equals(certDigest, certHashM)){
              tst_cert = certificates_[i];
        break;
       }
     }
     if(tst_cert == null) {
         throw new IOException(label+"certHash value in ESSCertID (SigningCertificate) is incorrect.");
     }
     if (tst_cert.hasUnsupportedCriticalExtension()) {
         throw new SignatureException(label+"Certificate TSA contains unsupported critical extensions.");
     }
     // getExtendedKeyUsage returns null when the extension is absent, and that case is accepted;
     // when the extension is present, it must list the timeStamping purpose.
     List extKeyUsage = tst_cert.getExtendedKeyUsage(); //null if no extensions
     if(extKeyUsage != null) {
      // only if ExtendedKeyUsage extension is present it must contain the timeStamping OID
	     if(!extKeyUsage.contains(ExtendedKeyUsage.id_kp_timeStamping.toString())) {
         throw new SignatureException(label+"Extended key usage restricted - cannot be used for timeStamping.");
	     }
     }
    } else {
      throw new SignatureException(label+"SigningCertificate attribute is not paresent.");
    }
   if(tstInfo_ != null) {
    // The TSTInfo is re-encoded from the parsed object and passed as the signed content.
    return pkcs7_.verify(signerInfo_, tstInfo_.getEncoded());
   } else {
     throw new IOException(label+"TSTInfo structure is not correct.");
   }
 }
// Checks SigningCertificate of TSA, KeyUsage, ExtendedKeyUsage of TSA and the signature.
  public SignerInfo verify(X509Certificate cert)
       throws IOException, SignatureException, NoSuchAlgorithmException,
              CertificateParsingException, NoSuchProviderException {
   String label = "Illegal TimeStampToken: ";
   if(pkcs7_ == null) {
       throw new IOException(label+"SignedData structure is empty.");
   }
   if(cert == null) {
       throw new IllegalArgumentException(label+"Signer's Certificate TSA is not present.");
   }
   SignerInfo[] signerInfoSet = pkcs7_.getSignerInfos();
   if(signerInfoSet == null || signerInfoSet.length != 1) {
       throw new IOException(label+"Illegal SignerInfo.");
   }
   SignerInfo signerInfo = signerInfoSet[0];
   // The signer is always taken again from pkcs7_, so any value set through setSignerInfo is
   // replaced.
   this.signerInfo_ = signerInfo;
   PKCS9Attributes authAttr = signerInfo.getAuthenticatedAttributes();
   SigningCertificate sCert = null;
   byte[] certHashM;
   try {
     sCert = (SigningCertificate)
            authAttr.getAttributeValue(PKCS9Attribute.SIGNING_CERTIFICATE_OID.toString());
   } catch (Exception se) {}
   // try v2
   SigningCertificateV2 signingCert2 = null;
   MessageDigest md;
   if (sCert == null) {
      try {
        signingCert2 = (SigningCertificateV2)
               authAttr.getAttributeValue
               (PKCS9Attribute.SIGNING_CERTIFICATEV2_OID.toString());
      } catch (Exception se) {}
   }
   if (sCert == null && signingCert2 == null) {
       throw new IOException("SigningCertificate v1 or v2 not found.");
   }
   if (sCert != null) {
     certHashM = sCert.getESSCertID().getCertHash();
     // A v1 ESSCertID hash is always SHA1. For v2 the digest is looked up by its algorithm OID
     // string, and an unknown OID becomes IOException.
     md = MessageDigest.getInstance("SHA1", "AMB");
   } else {
     if (signingCert2 == null) {
       throw new IOException(label+"SignerInfo MUST be included SigningCertificate attribute.");
     }
     ESSCertIDv2 essCert2 = signingCert2.getESSCertIDv2();
     certHashM = essCert2.getCertHash();
     try {
      String hashAlgName = essCert2.getHashAlgorithm().getAlgorithmOID().toString(); 
      md = MessageDigest.getInstance(hashAlgName, "AMB");
     } catch (Exception e) {
       throw new IOException(label+"Unrecognized or unsupported Algorithm Identifier.");
     }
   }
   byte[] signCert;
   try {
     signCert = cert.getEncoded();
   } catch (CertificateEncodingException cee) {
     throw new CertificateParsingException(cee.getMessage());
   }
   byte[] certDigest = md.digest(signCert);
   // A mismatch means the supplied certificate is not the one the SignerInfo names.
   if(!ByteUtils.equals(certHashM, certDigest)) {
     throw new IOException(label+"cerHash value in ESSCertID is not equal to hash of TSA certificate.");
   }
   com.ixvolix.security.crypto.pkcs.pkcs7.ContentInfo ci = pkcs7_.getContentInfo();
   byte[] content = ci.getContentBytes(); // it's TSTInfo
   String digestAlgName = signerInfo.getDigestAlgorithmId().getName();
   // A digest name of SHA is changed to SHA1 so the digest lookup and the signature name built
   // below use the SHA1 form.
   if(digestAlgName.equalsIgnoreCase("SHA")) { 
      digestAlgName = "SHA1";
   }
   PublicKey publicKey = cert.getPublicKey();
   byte[] dataForSigning;
   // With signed attributes, the signature covers their DER encoding and not the content. The
   // messageDigest attribute must equal the digest of the TSTInfo bytes.
   if (authAttr != null) {
       String contentType = java.util.Objects.toString(authAttr.getAttributeValue
         (PKCS9Attribute.CONTENT_TYPE_OID.toString()), null);
       if (contentType == null
          || !contentType.equals(ci.getContentType().toString())) {
         return null;
       }
       // verify the digest
       try {
         byte[] messageDigest =
         (byte[]) (authAttr.getAttributeValue(PKCS9Attribute.MESSAGE_DIGEST_OID.toString()));
         if (messageDigest == null)  // fail if there is no message digest
            return null;
         byte[] computedMessageDigest = null;
         // GOST: 256 output bits
         if((digestAlgName.equalsIgnoreCase("SHA1") && messageDigest.length == 32)
               || digestAlgName.equalsIgnoreCase("GOST34311")
                  || digestAlgName.equalsIgnoreCase("1.2.804.2.1.1.1.1.2.1")) {
           // This renaming also sets the digest part of the signature algorithm name built below.
           digestAlgName = "GOST34311";
           computedMessageDigest = 
              signerInfo.getGOSTDigestByPublicKey(publicKey, new ByteArrayInputStream(content));
         } else {
           computedMessageDigest = MessageDigest.getInstance(digestAlgName).digest(content);
         }
         if (!MessageDigest.isEqual(messageDigest, computedMessageDigest)) {
            return null;
         }
         dataForSigning = authAttr.getDerEncoding();
        } catch (Exception e) {
          throw new SignatureException(label+"IO error verifying signature: " +e.getMessage());
        }
    } else {
      // Without signed attributes, the raw TSTInfo bytes are verified directly and the digest name
      // is not remapped.
      dataForSigning = content;
    }
    String digestEncryptionAlgName = signerInfo.getDigestEncryptionAlgorithmId().getName();
    // Keeps only the part after "with". For example, SHA256withRSA becomes RSA, so with SHA256 as
    // the digest algName is SHA256withRSA. A name without "with" is kept whole.
    int end = digestEncryptionAlgName.indexOf("with");
    if(end > -1) {
        digestEncryptionAlgName = digestEncryptionAlgName.substring(end+"with".length());
    }
    String algName = digestAlgName+"with"+digestEncryptionAlgName;
    // Certificate checks come after the digest comparison, so a digest mismatch returns null even
    // for an unsuitable certificate.
    if (cert.hasUnsupportedCriticalExtension()) {
      throw new SignatureException(label+"Certificate TSA contains unsupported critical extensions.");
    }
    boolean[] keyUsage = cert.getKeyUsage();  // null if no extensions
    if(keyUsage != null) {	//only the KeyUsageExt should be checked
	KeyUsageExtension kue = null;
      	try {
          kue = new KeyUsageExtension(keyUsage);
      	} catch (IOException e) {
	    throw new SignatureException("Failed to parse keyUsage extension");
      	}
      	Boolean digitalSignature = kue.get(KeyUsageExtension.DIGITAL_SIGNATURE);
      	Boolean nonRepudiation = kue.get(KeyUsageExtension.NON_REPUDIATION);
      	// The certificate is accepted when either the digitalSignature bit or the nonRepudiation
      	// bit is set; other bits are not checked.
      	if (!digitalSignature.booleanValue() && !nonRepudiation.booleanValue()) { //only the specified bits should be checked
          throw new SignatureException(label+"Key usage restricted: cannot be used for digital signatures");
      	}
    }
    List extKeyUsage = cert.getExtendedKeyUsage(); //null if no extensions
    if(extKeyUsage != null) {
      // only if ExtendedKeyUsage extension is present it must contain the timeStamping OID
	     if(!extKeyUsage.contains(ExtendedKeyUsage.id_kp_timeStamping.toString())) {
         throw new SignatureException(label+"Extended key usage restricted: cannot be used for timeStamping");
	     }
    }
    byte[] encryptedDigest = signerInfo.getEncryptedDigest();
    try {
      // The Signature comes from the provider named AMB, as do the certificate digests above. If
      // that provider lacks the algorithm, a SignatureException is thrown rather than null
      // returned.
      Signature sig = Signature.getInstance(algName, "AMB");
      sig.initVerify(publicKey);
      sig.update(dataForSigning);
      boolean result = sig.verify(encryptedDigest);
      if(!result) return null;
    }  catch (Exception ex) {
       throw new SignatureException(label+"IO error verifying signature: "+ex.getMessage());
    }
    // The SignerInfo is returned only after every check has passed.
    return signerInfo;
  }
  
  
  
}
