package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.x509.X509Extension;
import com.ixvolix.asn1.x509.qualified.QCStatement;

/**
 * This extension defines QCStatements.
 * 
 * <pre>
 *  QCStatements ::= SEQUENCE OF QCStatement
 * </pre>
 * 
 * This ASN.1 extension is parameter to id-pe-qcStatements and MUST be
 * non-critical.
 * 
 */
public class QCStatements extends ASN1SequenceOf {

   public static final String NAME = "QCStatements";
   public static final String OID = "1.3.6.1.5.5.7.1.3";
   public static final String IDENT = "com.ixvolix.asn1.x509.extensions.QCStatements";
   
   public static final ASN1ObjectIdentifier extensionsOID = X509Extension.id_pe_qcStatements;

   /**
    * Default constructor
    */
   public QCStatements() {
      // Each element of this SEQUENCE OF is typed as QCStatement.
      super(QCStatement.class);
   }

   /**
    * Constructor that decodes a DER byte array
    * 
    * @param derEncodedQcStatementChain The DER encoded QCStatement chain
    */
   public QCStatements(byte[] derEncodedQcStatementChain) throws Exception {
      super(QCStatement.class);
      // Decodes straight into this instance, so the element list comes from the given bytes;
      // decoding errors reach the caller unchanged.
      ASN1Tools.derDecode(derEncodedQcStatementChain, this);
   }

   /**
    * Adds a {@link QCStatement} to the chain, replacing an equal one if present.
    * 
    * @param QCStatement The {@link QCStatement} to be added
    * @return <b>true</b> if the {@link QCStatement} was added, <b>false</b> if
    *         it replaced an equal one.
    */
   public boolean add(QCStatement statement) {
      if (statement == null)
         throw new NullPointerException("QCStatement is null.");

      boolean replaced = false;
      // Linear scan that stops at the first equal element, so one call changes at most one entry.
      for (int k = 0; k < size(); k++)
         if (get(k).equals(statement)) {
            set(k, statement);
            replaced = true;
            break;
         }
      if (!replaced) {
         // Goes through getCollection() because calling add here would re-enter this method.
         getCollection().add(statement);
         return true;
      }
      return false;
   }

   /**
    * the equals method compares the 2 objects hash code
    */
   @Override
   public boolean equals( Object obj ) {
	  if (!(obj instanceof QCStatements))
		  return false;
      // Equality follows hashCode, so the same statements in a different order compare equal.
      return(this.hashCode() == obj.hashCode());
   }

   @Override
   public int hashCode() {
      // XOR makes the hash independent of element order; an empty list hashes to 0.
      int hash = 0x00;
      for (int k = 0; k < size(); k++)
         hash ^= get(k).hashCode();
      return hash;
   }

   @Override
   public String toString() {
      String ret = "\nQCStatements [";
      for (int k = 0; k < size(); k++)
         ret += "\n      (" + k + ") : " + get(k).toString();
      ret += "\n]";
      return ret;
   }

}
