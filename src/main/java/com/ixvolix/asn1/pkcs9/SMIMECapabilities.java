package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.DERDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import sun.security.util.DerValue;

/**
 * SEQUENCE OF SMIMECapability. Each capability is held both by this sequence and by capabilities_.
 */
public class SMIMECapabilities extends  ASN1SequenceOf  {

	public static final String IDENT = "com.ixvolix.asn1.pkcs9.SMIMECapabilities";
	public static final String NAME = "SMIMECapabilities";
	
	private ASN1SequenceOf capabilities_ = new ASN1SequenceOf(SMIMECapability.class);

/**
 * Default constructor.
 */
    public SMIMECapabilities() {
        super(0);
    }

/**
 * Create new SMIMECapabilities and decode data.
 * @param data byte array of encoded SMIMECapabilities.
 */
    public SMIMECapabilities(byte[] data) throws Exception {
        this();
        // A null array throws NullPointerException before decoding starts.
        if (data == null)
           throw new NullPointerException("SMIMECapabilities: Input array");
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        DERDecoder decoder = null; 
        DerValue in_value = new DerValue(in);
        if(in_value.data.available() > 0) {
           // Each inner element is re-encoded and decoded on its own. An empty outer SEQUENCE
           // yields no capabilities.
           while (in_value.data.available() != 0) {
              SMIMECapability capability = new SMIMECapability();
              byte[] content = in_value.data.getDerValue().toByteArray();
              ByteArrayInputStream encidIn = 
                             new ByteArrayInputStream(content);
              decoder = new DERDecoder(encidIn);
              capability.decode(decoder);
              add(capability);
              encidIn.close();
            }
            in.close();
        }
    }

/**
 * Add sMIMECapability to the SMIMECapabilities.
 * @param sMIMECapability SMIMECapability to be added to the ASN1SequenceOf.
 * @return boolean return.
 * @exception java.lang.NullPointerException  if sMIMECapability is null
 */
    public boolean add(SMIMECapability sMIMECapability){
        // Null is rejected. Otherwise the capability is added to capabilities_ and to this
        // sequence.
        if (sMIMECapability == null)
            throw new NullPointerException("sMIMECapability must be not null");
        capabilities_.add(sMIMECapability);
        return super.add(sMIMECapability);
    }

/**
 * Compare two SMIMECapabilities objects.  Return true if Object o is
 * equivalent to the SMIMECapabilities object.
 * @param o Object to be tested for equivalency
 * @return true if object o is equivalent to SMIMECapabilities object.  Otherwise, return
 * false.
*/

    public boolean equals(Object o) {
        if (this == o) 
            return true;

        if (!(o instanceof SMIMECapabilities))
            return false;

        SMIMECapabilities that = (SMIMECapabilities)o;
        // Compares the two sequence values, which also hold what decoding put in.
        return getValue().equals(that.getValue());
    }

/**
 * Return the hashCode of the SMIMECapabilities object.
 */
    public int hashCode() {
        // XOR ignores order, and equal elements cancel: two identical capabilities hash to 0, the
        // same as an empty set.
        int hash = 0;
        if (!isEmpty()) {
            for (int i = 0; i < size(); i++){
                hash ^= get(i).hashCode();
            }
        }
        return hash;
    }

/**
 * Return a string representation of this SMIMECapabilities object
 *
 */

    public String toString() {
        String s = "\nSMIMECapabilities {";
        if (!isEmpty()) {
            for (int i = 0; i < size(); i++){
                s += "\n  [" + i + "]" + get(i).toString();
            }        
        }
        s += "\n}";
        return s;
    }

/**
 * Returns an array of byte containing the ASN.1 DER encoded form of the
 * SEQUENCE OF capabilities.
 * @return byte array containing the ASN.1 DER encoding
 * @exception java.io.IOException exception from initializing encoder.
 */
    public byte[] getEncoded() throws IOException {
        return super.getEncoded();
    }
}
