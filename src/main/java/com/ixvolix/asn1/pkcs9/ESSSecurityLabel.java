package com.ixvolix.asn1.pkcs9;

import com.ixvolix.asn1.ASN1AbstractString;
import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1PrintableString;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Set;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1UTF8String;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.security.crypto.pkcs.pkcs7.SignerInfo;
import com.ixvolix.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

/**
 * <font size="-1" face="Arial">Enhanced Security Services (ESS) Security Label</font>
 * <p>
 * <font size="-1" face="Arial">
 * Describes security attributes. The ASN.1 Definition:<br>
 *
 * <ul><code>
 *  ESSSecurityLabel ::= SET {<br>
 *  &nbsp;&nbsp;securityPolicyIdentifier SecurityPolicyIdentifier,<br>
 *  &nbsp;&nbsp;securityClassification SecurityClassification OPTIONAL,<br>
 *  &nbsp;&nbsp;privacyMark ESSPrivacyMark OPTIONAL,<br>
 *  &nbsp;&nbsp;securityCategories SecurityCategories OPTIONAL }<br>
 *  <br>
 *
 *  SecurityPolicyIdentifier ::= OBJECT IDENTIFIER<br>
 *  <br>
 *
 *  SecurityClassification ::= INTEGER (unmarked (0), unclassified (1),<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;restricted (2), confidential (3), secret (4),<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;top-secret (5), (6..255))<br>
 *  <br>
 *
 *  ESSPrivacyMark ::= CHOICE {<br>
 *  &nbsp;&nbsp;pString PrintableString (SIZE(1..ub-privacy-mark-length)),<br>
 *  &nbsp;&nbsp;utf8String UTF8String (SIZE (1..MAX)) }<br>
 *  <br>
 *
 *  SecurityCategories ::= SET SIZE (1..ub-security-categories) OF<br>
 *  &nbsp;&nbsp;SEQUENCE {<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;type &nbsp;&nbsp;[0] ATTRIBUTE.&id({SupportedSecurityCategories}),<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;value [1] ATTRIBUTE.&Type({SupportedSecurityCategories}<br>
 *  &nbsp;&nbsp;&nbsp;&nbsp;{@type}) }<br>
 *  <br>
 *
 *  ub-privacy-mark-length INTEGER ::= 128<br>
 *  ub-security-categories INTEGER ::= 64<br>
 *  <br>
 *
 *  END<br>
 * </code></ul>
 *
 * <font size="-1" face="Arial">References:</font>
 * <ul>
 *  <li><font size="-1" face="Arial">RFC 2634 <i>Enhanced Security Services
 *    for S/MIME</i></font>
 *  <li><font size="-1" face="Arial">RFC 2630 <i>Cryptographic Message
 *    Syntax</i></font>
 * </ul><p>
 */

public class ESSSecurityLabel extends ASN1Set {
/***
 * ESSSecurityLabel Object Identifier:
 * <ul>
 *   <li><font face="Courier New" size="-1">id-aa-securityLabel</font></li>
 * </ul>
 */

    public static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier
                   ("1.2.840.113549.1.9.16.2.2");
/*
 * Definition and attributes
 */
    private ASN1ObjectIdentifier securityPolicyID = null;
    /**
     * Always non-null after construction. Setters and decoding replace this object rather than
     * changing it.
     */
    private ASN1Integer securityClassification = null;
    /* CHOICE */
    private ASN1Choice essPrivacyMark = null;
    /* PrintableString or UTF8String */
    private String privacyMark = null;          
    /**
     * True means the privacy mark is a UTF8String and false a PrintableString. It defaults to true
     * before any mark is set or decoded.
     */
    boolean useUTF8privMark;
    /**
     * Maps a category type OID string to its value bytes. It stays null until the first category
     * is added or decoded, and a duplicate type replaces the earlier value.
     */
    private Hashtable secCategTable = null; 
    /* encoded form as byte[] */
    private byte[] contentBytes = null;

/**
 * SecurityClassification ::= INTEGER (unmarked (0), unclassified (1),
 *     restricted (2), confidential (3), secret (4), top-secret (5),
 *     (6..255))
 */

/**
 * Classification level "unmarked".
 */
    public static final int UNMARKED = 0;

/**
 * Classification level "unclassified".
 */
    public static final int UNCLASSIFIED = 1;

/**
 * Classification level "restricted".
 */
    public static final int RESTRICTED = 2;

/**
 * Classification level "confidential".
 */
    public static final int CONFIDENTIAL = 3;

/**
 * Classification level "secret".
 */
    public static final int SECRET = 4;

/**
 * Classification level "top-secret".
 */
    public static final int TOP_SECRET = 5;

/**
 * Upper bound of the security classification value.
 */
    public static final int UB_INTEGER_OPTIONS     = 256;

/**
 * The maximal size of the privacyMark.
 */
    public static final int UB_PRIVACY_MARK_LENGTH = 128;

/**
 * The maximal size of the Security Categories.
 */
    public static final int UB_SECURITY_CATEGORIES = 64;


/**
 *  Default Constructor.
 */
    public ESSSecurityLabel() throws IOException {
        // Builds the SET skeleton in the order of the definition: the policy OID, then the three
        // optional members (classification, privacy mark and categories).
        super();
/*
 * securityPolicyID NEW
 */
        securityPolicyID = new ASN1ObjectIdentifier();
        this.add(securityPolicyID);
/*
 * securityClassification OPTIONAL
*/
        securityClassification = new ASN1Integer();
        securityClassification.setOptional(true);
        this.add(securityClassification);
/*
 * essPrivacyMark OPTIONAL
 */
        /* essPrivacyMark = CHOICE */
        essPrivacyMark = new ASN1Choice();
        // The CHOICE stays optional until setPrivacyMark picks one of its two string types.
        essPrivacyMark.setOptional(true);
        this.add(essPrivacyMark);
        /* privacyMark = PrintableString or UTF8String */
        privacyMark = null;
        useUTF8privMark = true;
/*
 * securityCategories OPTIONAL
 */
        ASN1Set secCateg = new ASN1Set();
        secCateg.setOptional(true);
        this.add(secCateg);
        /* Set of SecurityCategory */
        secCategTable = null;
        /* encoded form as byte[] */
        contentBytes = null;
    }

    /**
     * Decodes the whole label from the stream; see input() for the accepted layout.
     */
    public ESSSecurityLabel(InputStream in) throws IOException {
        this();
        input(in);
    }

    public ESSSecurityLabel(byte[] content) throws IOException {
        this(new ByteArrayInputStream(content));
    }

    /**
     * Reads the label from the SignerInfo's authenticated attributes, looked up by the string form
     * of OID. The attribute must be present and single valued. Its value is DER-encoded again and then
     * parsed by input().
     */
    public ESSSecurityLabel(SignerInfo info) throws IOException {
        this();
        try {
            if (info == null) 
                throw new IOException("No SignerInfo Present");
            PKCS9Attribute attr = info.getAuthenticatedAttributes().getAttribute(OID.toString());
            if (attr == null) 
                 throw new IOException("SecurityLabel Values is NULL");

            if (!attr.isSingleValued()) 
                 throw new IOException("SecurityLabel Must Be Single Valued");

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(ASN1Tools.derEncode(attr.valueAt(0)));
            input(new ByteArrayInputStream(os.toByteArray()));
        }
        catch(ClassCastException e) {
            // Malformed content can surface as runtime cast or index errors. Both are rethrown as
            // IOException so callers handle one failure type.
            throw new IOException(e.toString());
         }
        catch(ArrayIndexOutOfBoundsException e) {
            throw new IOException(e.toString());
        }
    }

    public ESSSecurityLabel(String securityPolicyID) throws IOException {
	this();
        // A null or empty policy ID is rejected before the OID parser sees it.
        if (securityPolicyID == null || securityPolicyID.equals(""))
            throw new IOException("Error securityPolicyID: " + securityPolicyID);
        this.securityPolicyID = new ASN1ObjectIdentifier(securityPolicyID);
        set(0, this.securityPolicyID);
    }

   public ESSSecurityLabel(String securityPolicyID, int securityClassification) throws IOException {
        this(securityPolicyID);
        setSecurityClassification(securityClassification);
   }

   public ESSSecurityLabel(String securityPolicyID,int securityClassification,
                           String privacyMark,boolean useUTF8)  throws IOException {
        this(securityPolicyID, securityClassification);
        setPrivacyMark(privacyMark,useUTF8);
   }


/*
 * Set securityClassification
 */

    public void setSecurityClassification(int securityClassification) throws IOException {

        // Accepts 0 through UB_INTEGER_OPTIONS inclusive: 256 passes and 257 throws. The error for
        // negatives reports UNMARKED (0) as the minimum.
        if( securityClassification < 0)
          throw new IOException("The value of securityClassification is less the minimum allowed: "
                     + String.valueOf(UNMARKED));
        else if(securityClassification > UB_INTEGER_OPTIONS)
          throw new IOException("The value of securityClassification exceeds the maximum allowed:"
                     + String.valueOf(UB_INTEGER_OPTIONS));
        
        this.securityClassification = new ASN1Integer(securityClassification);
        this.securityClassification.setOptional(false);
        set(1, this.securityClassification);
        // Every mutator clears contentBytes so the next getEncoded() encodes again instead of
        // returning stale bytes.
        contentBytes = null;
    }

/*
 *  Set PrivacyMark
 */
    public void setPrivacyMark(String privacyMark, boolean useUTF8)   throws IOException {

        ASN1AbstractString innerType = null;
        // An empty mark is rejected for both string types. Only the PrintableString form is
        // capped, at UB_PRIVACY_MARK_LENGTH (128) characters, so a 129-character mark must use
        // UTF-8.
        if(privacyMark == null || privacyMark.length() < 1)
            throw new IOException("Null or Zero length privacyMark not allowed");
        /*
         * no limit for the size of UTF8String
         */
        if(!useUTF8) {
            if(privacyMark.length() > UB_PRIVACY_MARK_LENGTH)
                throw new IOException("The length of the privacyMark exceed the maximum allowed: " +
                                                String.valueOf(UB_PRIVACY_MARK_LENGTH));
        }
        // Validation runs first, so a rejected mark leaves the previous mark and flag unchanged.
        essPrivacyMark.setOptional(false);
        this.privacyMark = privacyMark;
        useUTF8privMark = useUTF8;
        if (useUTF8)
            innerType = new ASN1UTF8String(privacyMark);
        else
            innerType = new ASN1PrintableString(privacyMark);
        
        essPrivacyMark.setInnerType(innerType);
        contentBytes = null;
    }
    

    public void addSecurityCategory(String type, byte[] value) throws IOException {

        if (secCategTable == null)
            secCategTable = new Hashtable();
        // Counts the new entry before inserting: the 64th category is accepted and the 65th
        // throws, even when its type is already a key and put would only replace a value.
        if(secCategTable.size() + 1 > UB_SECURITY_CATEGORIES)
            throw new IOException("Operation failed. The maximum number of " +
                              "securityCategories has been reached.");
        // Hashtable rejects a null type or value with NullPointerException.
        secCategTable.put(type,value);
        ASN1Sequence secCategory = new ASN1Sequence();
        secCategory.add(new ASN1TaggedType(0, new ASN1ObjectIdentifier(type), true));
        secCategory.add(new ASN1TaggedType(1, new ASN1Opaque(value), true));
        ((ASN1Set) get(3)).add(secCategory);
        ((ASN1Set) get(3)).setOptional(false);
        contentBytes = null;
    }

/**
 * <font size="-1" face="Arial">Gets security policy identifier attribute.</font>
 * @return <font size="-1" face="Arial">Security policy identifier.</font>
 */
    public String getSecurityPolicyIdentifier() {
	if(securityPolicyID != null)
        return securityPolicyID.toString();
        return null;
    }

/**
 * <font size="-1" face="Arial">Get security classification attribute.</font>
 * @return <font size="-1" face="Arial">Security classification.</font>
 */
    public int getSecurityClassification() {
        // Returns -1 when the field is null. The BigInteger is narrowed with intValue().
        if(securityClassification != null)
            return securityClassification.getBigInteger().intValue();
        return -1;
    }

/**
 * <font size="-1" face="Arial">Get privacy mark attribute.</font>
 * @return <font size="-1" face="Arial">Privacy mark.</font>
 */
    public String getPrivacyMark() {
        return privacyMark;
    }

/**
 * <font size="-1" face="Arial">Get boolean value if privMark is UTF8String.</font>
 * @return <font size="-1" face="Arial">boolean value.</font>
 */
    public boolean isUTF8StringPrivacyMark() {
        return useUTF8privMark;
    }

/**
 * <font size="-1" face="Arial">Get security categories.</font>
 * @return <font size="-1" face="Arial">Security categories.</font>
 */
    public Hashtable getSecurityCategories() {
        // Returns the internal table itself, or null when no category exists. Changes made through
        // it skip the 64-entry limit and do not clear the cached encoding.
        return secCategTable;
    }

/**
 * <font size="-1" face="Arial">Returns a string representation of Enhanced Security
 * Services (ESS) Security Label.</font>
 * @return <font size="-1" face="Arial">String representation.</font>
 */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nESSSecurityLabel [\n");
        sb.append("  Security Policy Identifier: ")
          .append(securityPolicyID).append(";\n");
        if (securityClassification != null)
            sb.append("  Security Classification: ")
              .append(securityClassification.getBigInteger().intValue())
              .append(";\n");
        else
            sb.append("  Security Classification: Not Present;\n");
        if (privacyMark != null)
            sb.append("  Privacy Mark: ")
              .append(privacyMark).append(";\n");
        else
            sb.append("  Privacy Mark: Not Present;\n");
        if (secCategTable == null || secCategTable.size() <= 0)
            sb.append("  Security Policies: Not Present;\n");
        else {
            sb.append("  Security Policies:");
            // Only the category type keys are listed, in Hashtable order; their values are not
            // shown.
            Enumeration e = secCategTable.keys();
            while (e != null && e.hasMoreElements())
                sb.append("    ").
                   append(e.nextElement().toString())
                  .append(" ; ");
        }
        sb.append("  ]\n");
        return sb.toString();
    }

/**
 * Decode a <code>ESSSecurityLabel</code> object.
 * @param in InputStream containing encoded data
 */
    private void input(InputStream in) throws IOException {
        // Reads exactly one DER value; bytes after it stay in the stream.
        DerValue derSeq = new DerValue(in);
        // The outer element must be a SET, tag 0x31 (49).
        if (derSeq.tag != DerValue.tag_Set)
            throw new IOException("The value of securityClassification is not ASN.1 SET (49), but: "
                                   + derSeq.tag);
        // Members are dispatched by universal tag, so their order in the input does not matter. A
        // repeated member overwrites the earlier one, and any other tag aborts decoding.
        while (derSeq.data.available() > 0) {
            DerValue val = derSeq.data.getDerValue();
            switch (val.tag) {
                case DerValue.tag_ObjectId: // security policy identifier
                    securityPolicyID =
                     new ASN1ObjectIdentifier(val.getOID().toString());
                    set(0, securityPolicyID);
                    break;
                case DerValue.tag_Integer: // security classification
                     BigInteger tmpClassification = val.getBigInteger();
                     securityClassification = 
                             new ASN1Integer(tmpClassification);
                     set(1, securityClassification);
                     // The accepted range matches setSecurityClassification: 0 through
                     // UB_INTEGER_OPTIONS.
                     if(tmpClassification.intValue() < 0)
                         throw new IOException("The value of securityClassification is lesser than zero: "
                                           + tmpClassification);
                     if(tmpClassification.intValue() > UB_INTEGER_OPTIONS)
                         throw new IOException("The value of securityClassification is bigger than "
                                           + UB_INTEGER_OPTIONS + ": "
                                           + tmpClassification);
                     break;
                // A PrintableString mark must hold 1 to 128 characters.
                case DerValue.tag_PrintableString:
                    privacyMark = val.getPrintableString();
                    useUTF8privMark = false;
                    if(privacyMark == null || privacyMark.length() < 1)
                        throw new IOException("Null or Zero length privacyMark is not allowed");
                    if(privacyMark.length() > UB_PRIVACY_MARK_LENGTH)
                         throw new IOException("The length of privacyMark is bigger than the maximum allowed");
                    break;
                // A UTF8String mark needs at least one character and has no upper bound.
                case DerValue.tag_UTF8String:
                    privacyMark = val.getUTF8String();
                    if(privacyMark == null || privacyMark.length() < 1)
                        throw new IOException("Null or Zero length privacyMark is not allowed");
                    useUTF8privMark = true;
                    break;

                // Each category is a SEQUENCE whose first element is tagged [0] (0xA0,
                // context-specific and constructed) and wraps the type OID. The value inside the
                // second element is stored as encoded bytes under that OID's string.
                case DerValue.tag_Set: // security categories
                    DerValue[] rawSecurityCategories = new DerInputStream(val.toByteArray()).getSet(0);
                    // An empty SET leaves secCategTable as it was.
                    if (rawSecurityCategories != null && rawSecurityCategories.length > 0) {
                        secCategTable = new Hashtable();
                        for(int i=0; i < rawSecurityCategories.length ;i++){
                            if (rawSecurityCategories[i].tag == DerValue.tag_Sequence) {
                                DerValue[] secCateAttr = new DerInputStream(rawSecurityCategories[i].toByteArray()).getSequence(1);
                                if(secCateAttr[0].tag != (byte)0xA0)
                                    throw new IOException("Expected Implicit [0] in Security Category, but tag = "
                                                       +secCateAttr[0].tag);
                                DerValue value0 = secCateAttr[0].data.getDerValue();
                                DerValue value1 = secCateAttr[1].data.getDerValue();
                                addSecurityCategory(value0.getOID().toString(),
                                                         value1.toByteArray());
                            } else {
                                throw new IOException("Expected SEQUENCE of Security Category, but tag = "
                                                       +rawSecurityCategories[i].tag);
                            }
                        }
                        if(secCategTable.size() < 1)
                            throw new IOException("Expected securityCategories");
                        // Duplicate type OIDs collapse to one entry, so the 64 limit applies to
                        // distinct types.
                        if(secCategTable.size() > UB_SECURITY_CATEGORIES)
                            throw new IOException("The length of securityCategories is bigger than the maximum allowed");
                       }
                break;
                default:
                throw new IOException("Unrecognized element in ESSSecurityLabel");
            }
        }
        if (privacyMark != null)
            setPrivacyMark(privacyMark, useUTF8privMark);
     }
/**
 * Returns an array of byte containing the ASN.1 DER encoded form of this
 * object.
 * @return byte array containing the ASN.1 DER encoding.
 * @exception java.lang.Exception exception
 */
    public byte[] getEncoded() throws Exception {
        // The encoding is cached until a setter clears it. The cached array itself is returned, so
        // writing into it changes later results.
        if (contentBytes == null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            output(os);
            contentBytes = os.toByteArray();
        }
        return contentBytes;
     }

/**
 * Encode <code>ESSSecurityLabel</code> attribute value
 * (in DER form) to out.
 */
    private void output(java.io.OutputStream out)  throws Exception {
        // Encoding is refused without a policy OID, since it is the one required member.
        if (securityPolicyID == null)
           throw new IOException("Security Policy Identifier MUST be specified");
        DEREncoder mEncoder = new DEREncoder(out);
        encode(mEncoder);
        out.close();
    }
/**
 * Returns the length of ESSSecurityLabel attribute in ASN.1 DER format.
 * @return length of ESSSecurityLabel attribute.
 * @exception java.lang.Exception exception
 */
    public int length() throws Exception {
        if (contentBytes != null)
            return contentBytes.length;
        else
            return getEncoded().length;
    }
/**
 * Compare two <code>ESSSecurityLabel</code> objects.  Return true if Object o is
 * equivalent to the <code>ESSSecurityLabel</code> object.
 * @param o Object to be tested for equivalency
 * @return true if object o is equivalent to <code>ESSSecurityLabel</code> object.  Otherwise, return
 * false.
 */

    public boolean equals(Object o) {
        // simple check
        if (!(o instanceof ESSSecurityLabel)) return false;
        
           // compare the encoded forms
        try {
               // getEncoded() fills contentBytes, which the next line reads directly. Any encoding
               // failure on either side makes the objects unequal.
               if (contentBytes == null) getEncoded();
               return ByteUtils.equals(contentBytes, ((ESSSecurityLabel) o).getEncoded());
        } catch(Exception e) {
                 return false;
        }
    }

/**
 * Return the hashCode of the ESSSecurityLabel object.
 */
    public int hashCode() {
        try {
          // Hashes the encoded bytes through a String built with the platform charset. Equal
          // encodings give equal hashes, matching equals(). An encoding failure yields 0.
          return new String(getEncoded()).hashCode();
        } catch(Exception e) {
            return 0;
        }
    }
}
