/*
 * Models the key usage flags as a bit string. It can be built from an int of OR-ed mask constants,
 * from a boolean array or from another bit string's bytes and pad count. It renders the set flags
 * either as one hex number or as a list of flag names.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1BitString;

/**
* ASN.1 extension.
*
*
* <pre>
     *  KeyUsage ::= BIT STRING {
     *       digitalSignature        (0),
     *       nonRepudiation          (1),
     *       keyEncipherment         (2),
     *       dataEncipherment        (3),
     *       keyAgreement            (4),
     *       keyCertSign             (5),
     *       cRLSign                 (6),
     *       encipherOnly            (7),
     *       decipherOnly            (8) }
     * </pre>
     *
     * <i>id-ce-keyUsage</i> OBJECT IDENTIFIER ::=  { id-ce 15 }
*
*
*
*/
public class KeyUsage extends ASN1BitString
{
    /**
     * Masks for the int constructor. The first eight flags fill the low byte from bit 7 down to
     * bit 0, and decipherOnly sits alone at bit 15, so digitalSignature | keyCertSign is 0x80 |
     * 0x04 = 0x84.
     */
    public final static int digitalSignature =  (1 << 7);
    public final static int nonRepudiation =    (1 << 6);
    public final static int keyEncipherment =   (1 << 5);
    public final static int dataEncipherment =  (1 << 4);
    public final static int keyAgreement =      (1 << 3);
    public final static int keyCertSign =       (1 << 2);
    public final static int cRLSign =           (1 << 1);
    public final static int encipherOnly =      (1 << 0);
    public final static int decipherOnly =      (1 << 15);
    public final static String OID = "2.5.29.15";

    /**
     * Ordered by bit-string index, so getUsageString names a true bit at index i with entry i:
     * index 0 is digitalSignature and index 8 is decipherOnly.
     */
    public static final String[] keyUsageNames = { "digitalSignature",
                                              "nonRepudiation",
                                              "keyEncipherment",
                                              "dataEncipherment",
                                              "keyAgreement",
                                              "keyCertSign",
                                              "cRLSign",
                                              "encipherOnly",
                                              "decipherOnly"  };

    public KeyUsage(int usage) {
        super(getBytes(usage), getPadBits(usage));
    }

    public KeyUsage(boolean[] bits) {
        super(bits);
    }

    public KeyUsage(ASN1BitString usage) {
        super(usage.getBytes(), usage.getPadCount());
    }

    public String toString()  {
      // With two or more bytes only the first two are shown, value_[1] as the high byte and
      // value_[0] as the low one, matching the constant layout where decipherOnly is bit 15; bytes
      // 0x86 and 0x80 print as 0x8086.
      if (value_.length == 1)
        return "KeyUsage: 0x" + Integer.toHexString(value_[0] & 0xff);
      else
        return "KeyUsage: 0x" + Integer.toHexString((value_[1] & 0xff) << 8 | value_[0] & 0xff);
    }

    public String getString() {
      return getUsageString();
    }

    public String getUsageString() {
      StringBuffer usageString = new StringBuffer("KeyUsage:\n");
      boolean[] usage = this.getBits();
      for (int i = 0; i < usage.length;  i++) {
        if (usage[i])
          usageString.append("     ").append(keyUsageNames[i]).append("\n");
      }
      return usageString.toString();
    }

}
