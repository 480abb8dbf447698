package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;
import java.math.BigInteger;

/**
 * This ETSI TS 101 862 specific data structure holds data of
 * a value of the preferred monetary value description.
 * 
 * <pre>
 * MonetaryValue ::= SEQUENCE {
 *     currency                 Iso4217CurrencyCode,
 *     amount                   INTEGER,
 *     exponent                 INTEGER }
 * </pre>
 */
public class MonetaryValue extends ASN1Sequence {

   /**
    * The Currency code
    */
   private Iso4217CurrencyCode currency;

   /**
    * The amount that is combined with the exponent to get the actual value
    */
   private ASN1Integer amount;

   /**
    * The amount exponent
    */
   private ASN1Integer exponent;
   
   /**
    * Default constructor that can be used to decode a DER File
    */
   public MonetaryValue() {
      super();
      // The element order currency, amount, exponent matches the ASN.1 definition.
      currency = new Iso4217CurrencyCode();
      add(currency);
      amount = new ASN1Integer();
      add(amount);
      exponent = new ASN1Integer();
      add(exponent);
   }  

   /**
    * Construct from an existing ASN1 Sequence
    * 
    * @param seq The ASN1Sequence to construct from
    */
   public MonetaryValue(ASN1Sequence seq) {
      super();
      // seq is not checked. Null throws NullPointerException, and its first three elements must
      // have these types.
      currency = (Iso4217CurrencyCode)seq.get(0);
      add(currency);
      amount = (ASN1Integer)seq.get(1);
      add(amount);
      exponent = (ASN1Integer)seq.get(2);
      add(exponent);
   }

   @SuppressWarnings("javadoc")
public MonetaryValue( byte[] encoded ) throws IOException{
	   // this() creates the empty fields that derDecode then fills.
	   this();
	   try {
		   ASN1Tools.derDecode(encoded, this);
	   } catch (Exception e) {
	         // Any decoding failure is reported as an IOException with only the original message.
	         throw new IOException(e.getMessage());
	   }
   }
   
   /**
    * Construct from initialiser values
    * 
    * @param currency The currency code
    * @param amount The amount
    * @param exponent The exponent
    */
   public MonetaryValue(Iso4217CurrencyCode currency, final int amount, final int exponent) {
      this.currency = currency;
      add(this.currency);
      // Per ETSI TS 101 862 the value is amount × 10^exponent, e.g. amount 5 and exponent 3 give
      // 5000 in the given currency.
      this.amount = new ASN1Integer(amount); 
      add(this.amount);
      this.exponent = new ASN1Integer(exponent);
      add(this.exponent);
   }

   /**
    * @return the currency
    */
   public Iso4217CurrencyCode getCurrency() {
      return currency;
   }

   /**
    * @return the amount
    */
   public BigInteger getAmount() {
      // Returned as BigInteger, so decoded amounts outside the int range are kept.
      return amount.getBigInteger();
   }

   /**
    * @return the exponent
    */
   public BigInteger getExponent() {
      return exponent.getBigInteger();
   }

   @Override
   public String toString() {
      String ret = "\nMonetaryValue [" +
            "\n    currency: " + currency.toString() + 
            "\n    amount  : " + amount.getBigInteger() +
            "\n    exponent: " + exponent.getBigInteger()
            + "\n]";
      return(ret);
   }

}
