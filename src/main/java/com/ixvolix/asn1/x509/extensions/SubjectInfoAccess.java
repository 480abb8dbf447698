package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;

/**
 * X509Extension that implements RFC5280 section 4.2.2.2. The
 * Subject Information Access extension indicates how to access information and
 * services for the subject of the certificate in which the extension appears.
 * When the subject is a CA, information regarding the subject may be available
 * as a CA repository.
 * 
 *  
 */
public class SubjectInfoAccess extends X509Extension {
   
   public static final String NAME = "SubjectInfoAccess";
   public static final String OID = "1.3.6.1.5.5.7.1.11";
   public static final String IDENT = "com.ixvolix.asn1.x509.extensions.QCStatements";
   
   public static final ASN1ObjectIdentifier extensionsOID = X509Extension.id_pe_subjectInfoAccess;

   private ASN1SequenceOf siaSyntax;

   /**
    * Default constructor.
    * 
    * @throws Exception
    *             if not possible to create Extension.
    */
   public SubjectInfoAccess() throws Exception {
      super();
      // RFC 5280 requires this extension to be non-critical, so criticality is always false.
      setOID(id_pe_subjectInfoAccess);
      siaSyntax = new ASN1SequenceOf(AccessDescription.class);
      setCritical(false);
      // Starts with an empty SEQUENCE OF AccessDescription as the extension value.
      setValue(siaSyntax);
   }

   /**
    * Method that adds a AccessDescription to this X509Extension.
    * 
    * @throws Exception
    *             if not possible to create Extension.
    */
   public void addAccessDescription(AccessDescription accessDesc) throws Exception {
      siaSyntax.add(accessDesc);
      // The value is set again after each addition so that it holds the updated sequence.
      setValue(siaSyntax);
   }

   /**
    * Returns the OID, the criticality and the AccessDescriptions of this
    * X509Extension, each line prefixed by the given padding.
    */
   @Override
   public String toString(String padding) {
      StringBuffer buffer = new StringBuffer(padding + "SubjectInfoAccess [" + getOID() + "] {");
      if (isCritical())
         buffer.append(" (CRITICAL)\n");
      else
         buffer.append(" (NOT CRITICAL)\n");
      buffer.append(padding).append(siaSyntax.toString());
      buffer.append(padding).append("}\n");
      return buffer.toString();
   }

   /**
    * Same as {@link #toString(String)} without padding.
    */
   @Override
   public String toString() {
      return toString("");
   }

   /**
    * Set that decodes a DER encoded byte array
    * 
    * @param val
    *           byte[] in DER encoded form
    * @throws IOException
    *           if the value can not be decoded or set
    */
   public void setSubjectInfoAccessSyntax(byte[] val) throws IOException {
      // unwrap the value if it is wrapped in an OCTET STRING (tag 4)
      if (val[0] == 4) {
         // The inner bytes of the OCTET STRING are then decoded as the SEQUENCE OF
         // AccessDescription. A null or empty val already fails on the tag check above.
         ASN1OctetString oct = new ASN1OctetString();
         ASN1Tools.derDecode(val, oct);
         val = oct.getByteArray();
      }

      // A fresh sequence replaces the old one, so earlier AccessDescriptions are discarded.
      siaSyntax = new ASN1SequenceOf(AccessDescription.class);
      ASN1Tools.derDecode(val, siaSyntax);

      try {
         // OID and criticality are set here too, so decoding gives a complete extension even on an
         // instance not built by the default constructor.
         setOID(id_pe_subjectInfoAccess);
         setCritical(false);
         setValue(siaSyntax);
      } catch (Exception e) {
         // The extension setters declare Exception; only its message is carried into the
         // IOException.
         throw new IOException(e.getMessage());
      }
   }

}
