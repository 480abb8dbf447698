package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1IA5String;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.util.Hex;

import java.security.InvalidParameterException;

/**
 * This ETSI TS 101 862 specific data structure holds data of a
 * preferred biometric image of the subject.
 * 
 * <pre>
 * BiometricData ::= SEQUENCE {
 *   typeOfBiometricData  TypeOfBiometricData,
 *   hashAlgorithm        AlgorithmIdentifier,
 *   biometricDataHash    OCTET STRING, 
 *   sourceDataUri        IA5String OPTIONAL }
 * </pre>
 * 
 */
public class BiometricData extends ASN1Sequence {

   /**
    * The biometric data type
    */
   private TypeOfBiometricData typeOfBiometricData;

   /**
    * The hash algorithm used to create the data hash
    */
   private AlgorithmIdentifier hashAlgorithm;

   /**
    * The hash of the biometric data.
    */
   private ASN1OctetString biometricDataHash;

   /**
    * The source data URI.
    */
   private ASN1IA5String sourceDataUri;
   
   /**
    * Default constructor that can be used to decode a DER File
    */
   public BiometricData() {
      // The add order fixes the element order and must match the ASN.1 definition for encoding and
      // decoding.
      super();
      typeOfBiometricData = new TypeOfBiometricData();
      add(typeOfBiometricData);
      hashAlgorithm = new AlgorithmIdentifier();
      add(hashAlgorithm);
      biometricDataHash = new ASN1OctetString();
      add(biometricDataHash);
      sourceDataUri = new ASN1IA5String();
      // The URI object always exists here but may be absent from the encoding. After this
      // constructor getSourceDataUri never returns null.
      sourceDataUri.setOptional(true);
      add(sourceDataUri);
   }  

   /**
    * Construct from an existing ASN1 Sequence
    * 
    * @param seq The ASN1Sequence to construct from
    */
   public BiometricData(ASN1Sequence seq) {
      super();
      if (seq == null)
         throw new InvalidParameterException("BiometricData - input data is null.");

      // setup the fields from the sequence
      typeOfBiometricData = (TypeOfBiometricData)seq.get(0);
      // Elements 0 to 2 of seq must already have these types, or the casts throw
      // ClassCastException. Fewer than three elements fails in get.
      add(typeOfBiometricData);
      hashAlgorithm = (AlgorithmIdentifier)seq.get(1);
      add(hashAlgorithm);
      biometricDataHash = (ASN1OctetString)seq.get(2);
      add(biometricDataHash);
      // The URI is read only when there are exactly four elements. Any other size leaves
      // sourceDataUri null.
      if (seq.size() == 4)
      {
         sourceDataUri = (ASN1IA5String)seq.get(3);
         add(sourceDataUri);
      }
   }


   /**
    * Construct from initialiser values
    * 
    * @param typeOfBiometricData The type of biometric data captured
    * @param hashAlgorithm The hash algorithm used.
    * @param biometricDataHash The biometric data hash.
    * @param sourceDataUri The URI of the source data
    */
   public BiometricData(TypeOfBiometricData typeOfBiometricData, AlgorithmIdentifier hashAlgorithm, ASN1OctetString biometricDataHash, ASN1IA5String sourceDataUri) {
      // Arguments are not checked for null. A null sourceDataUri gives the same three-element
      // sequence as the three-argument constructor.
      this.typeOfBiometricData = typeOfBiometricData;
      this.hashAlgorithm = hashAlgorithm;
      this.biometricDataHash = biometricDataHash;
      this.sourceDataUri = sourceDataUri;

      // build the sequence
      add(this.typeOfBiometricData);
      add(this.hashAlgorithm);
      add(this.biometricDataHash);
      
      if (sourceDataUri != null)
         add(this.sourceDataUri);
   }

   /**
    * Construct from initialiser values
    * 
    * @param typeOfBiometricData The type of biometric data captured
    * @param hashAlgorithm The hash algorithm used.
    * @param biometricDataHash The biometric data hash.
    */
   public BiometricData(TypeOfBiometricData typeOfBiometricData, AlgorithmIdentifier hashAlgorithm, ASN1OctetString biometricDataHash) {
      this.typeOfBiometricData = typeOfBiometricData;
      this.hashAlgorithm = hashAlgorithm;
      this.biometricDataHash = biometricDataHash;
      // sourceDataUri stays null here, so getSourceDataUri returns null for this form.
      this.sourceDataUri = null;

      // build the sequence
      add(this.typeOfBiometricData);
      add(this.hashAlgorithm);
      add(this.biometricDataHash);
   }

   /**
    * @return the typeOfBiometricData
    */
   public TypeOfBiometricData getTypeOfBiometricData() {
      return typeOfBiometricData;
   }


   /**
    * @return the hashAlgorithm
    */
   public AlgorithmIdentifier getHashAlgorithm() {
      return hashAlgorithm;
   }


   /**
    * @return the biometricDataHash
    */
   public ASN1OctetString getBiometricDataHash() {
      return biometricDataHash;
   }


   /**
    * @return the sourceDataUri
    */
   public ASN1IA5String getSourceDataUri() {
      return sourceDataUri;
   }

   @Override
   public String toString() {
      // The first three fields must be non-null here. sourceDataUri is printed only when set.
      String ret = "\nBiometricData [" +
            "\n    typeOfBiometricData: " + typeOfBiometricData.toString() +
            "\n    hashAlgorithm: " + hashAlgorithm.toString() +
            "\n    biometricDataHash: " + Hex.encodeWithSpace(biometricDataHash.getByteArray());
      if (sourceDataUri != null)
         ret +=         "\n    sourceDataUri: " + sourceDataUri.getString();
      ret +=      "\n]";

      return(ret);
   }

}
