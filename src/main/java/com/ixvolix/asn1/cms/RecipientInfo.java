/*
 * Models the CMS RecipientInfo CHOICE among five alternatives: the first is an untagged sequence,
 * and the other four are carried under context tags 1 to 4. An instance is built in one of three
 * ways: empty for decoding, around one ready alternative, or from DER bytes. Bytes are split by
 * their outer tag and re-decoded into the matching alternative class. The fields inner and type
 * cache the chosen alternative and its t_ constant, and getValue and getTypeInfo fill them lazily
 * after a decode. The getSecretKey overloads recover the content-encryption key: key transport
 * defers to its alternative, while key agreement uses getOriginatorPublicKey, derives a
 * key-encryption key with a DH or EC generator and unwraps the encrypted key with a Cipher.
 */
package com.ixvolix.asn1.cms;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.ASN1Opaque;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1TaggedType;
import com.ixvolix.asn1.ASN1Tools;
import com.ixvolix.asn1.ASN1Type;
import com.ixvolix.asn1.Decoder;
import com.ixvolix.asn1.exceptions.ASN1Exception;
import com.ixvolix.asn1.x509.AlgorithmIdentifier;
import com.ixvolix.security.crypto.blockciphers.GOST28147ParameterSpec;
import com.ixvolix.security.crypto.dh.DHKEKGenerator;
import com.ixvolix.security.crypto.dh.DHParameterSpec;
import com.ixvolix.security.crypto.dh.DHPrivateKey;
import com.ixvolix.security.crypto.dh.DHPublicKey;
import com.ixvolix.security.crypto.dh.ECDHKEKGenerator;
import com.ixvolix.security.crypto.dh.ECDHParameterSpec;
import com.ixvolix.security.crypto.dh.ECDHPrivateKey;
import com.ixvolix.security.crypto.dh.ECDHPublicKey;
import com.ixvolix.security.crypto.dsa.DSAParameterSpec;
import com.ixvolix.security.crypto.dsa.DSAPrivateKey;
import com.ixvolix.security.crypto.dsa.DSAPublicKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PrivateKey;
import com.ixvolix.security.crypto.dstu4145.DSTU4145PublicKey;
import com.ixvolix.security.crypto.ecdsa.ECParameterSpec;
import com.ixvolix.security.crypto.ecdsa.ECPrivateKey;
import com.ixvolix.security.crypto.ecdsa.ECPublicKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410ParameterSpec;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PrivateKey;
import com.ixvolix.security.crypto.ecgost34310.ECGostR3410PublicKey;
import com.ixvolix.security.crypto.ecgost34310.Gost28147KeyWrapParameterSpec;
import com.ixvolix.security.crypto.gost34310.GOST34310PrivateKey;
import com.ixvolix.security.crypto.gost34310.GOST34310PublicKey;
import com.ixvolix.security.crypto.params.ParametersWithSBox;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import sun.security.ec.ECPublicKeyImpl;
import sun.security.util.DerValue;

public class RecipientInfo
  extends ASN1Choice
{
  /**
   * One of the t_ constants, or -1 while unknown. The typed constructors set it at once; after
   * decode it stays -1 until getTypeInfo inspects inner.
   */
  private int type = -1;
  /**
   * The chosen alternative. The constructors store it without its tag wrapper. When getValue fills
   * it after decode it may still be the ASN1TaggedType wrapper, which getTypeInfo strips.
   */
  private ASN1Type inner = null;
  
  /**
   * Constants 1 to 4 equal the context tag numbers used for those alternatives, so a decoded tag
   * such as [3] maps to t_PasswordRecipientInfo with the same value.
   */
  public static final int t_KeyTransRecipientInfo = 0; public static final int t_KeyAgreeRecipientInfo = 1;
  public static final int t_KEKRecipientInfo = 2; public static final int t_PasswordRecipientInfo = 3;
  public static final int t_OtherRecipientInfo = 4;
  
  /**
   * Registers one template per alternative so that decode can match the incoming tag. Key
   * transport is untagged and the rest use tags 1 to 4, in the same order as the constants.
   */
  public RecipientInfo()
  {
    super(5);
    this.type = -1;
    addType(new KeyTransRecipientInfo());
    // The tag number and flag match those used by the typed constructors and by the byte
    // constructor, so encode and decode agree on the tagged form.
    addType(new ASN1TaggedType(1, new KeyAgreeRecipientInfo(), false));
    addType(new ASN1TaggedType(2, new KEKRecipientInfo(), false));
    addType(new ASN1TaggedType(3, new PasswordRecipientinfo(), false));
    addType(new ASN1TaggedType(4, new OtherRecipientInfo(), false));
  }
  
  /**
   * Key transport is the untagged alternative, so the value is set directly with no wrapper. type
   * is fixed here, so getTypeInfo never has to inspect the class.
   */
  public RecipientInfo(KeyTransRecipientInfo kt)
  {
    this.inner = kt;
    setInnerType(this.inner);
    this.type = t_KeyTransRecipientInfo;
  }
  
  /**
   * Each tagged-alternative constructor keeps the bare alternative in inner but wraps it in its
   * context tag for encoding.
   */
  public RecipientInfo(KeyAgreeRecipientInfo kt)
  {
    this.inner = kt;
    setInnerType(new ASN1TaggedType(1, this.inner, false));
    this.type = t_KeyAgreeRecipientInfo;
  }
  
  public RecipientInfo(KEKRecipientInfo kt)
  {
    this.inner = kt;
    setInnerType(new ASN1TaggedType(2, this.inner, false));
    this.type = t_KEKRecipientInfo;
  }
  
  public RecipientInfo(PasswordRecipientinfo kt)
  {
    this.inner = kt;
    setInnerType(new ASN1TaggedType(3, this.inner, false));
    this.type = t_PasswordRecipientInfo;
  }
  
  public RecipientInfo(OtherRecipientInfo kt)
  {
    this.inner = kt;
    setInnerType(new ASN1TaggedType(4, this.inner, false));
    this.type = t_OtherRecipientInfo;
  }
  
  /**
   * this() runs first so the templates exist, then the input is decoded as an open type and sorted
   * by the Java class of the result. A sequence means key transport and a tagged element means
   * alternatives 1 to 4. Any other element leaves type at -1 and never calls setInnerType.
   */
  public RecipientInfo(byte[] recipientInfo)
    throws IllegalArgumentException
  {
    this();
    try
    {
      ASN1OpenType ot = new ASN1OpenType();
      ASN1Tools.derDecode(recipientInfo, ot);
      this.inner = ot.getInnerType();
      
      if (this.inner instanceof ASN1Sequence)
      {
        // The sequence is re-encoded and handed to the KeyTransRecipientInfo byte constructor,
        // which does the field-level parsing.
        this.inner = new KeyTransRecipientInfo(((ASN1Sequence)this.inner).getEncoded());
        this.type = t_KeyTransRecipientInfo;
        setInnerType(this.inner);
      }
      else if (this.inner instanceof ASN1TaggedType)
      {
        ASN1TaggedType tt = (ASN1TaggedType)this.inner;
        this.inner = tt.getInnerType();
        
        // The tagged content is read as raw octets. If the decoder yields some other type, the
        // cast fails and the catch below turns that into an IllegalArgumentException.
        byte[] encIn = ((ASN1OctetString)this.inner).getByteArray();
        // The raw tag number drives the switch, for example [2] selects KEKRecipientInfo.
        this.type = tt.getTag();
        // implicitly tagged content is re-wrapped as a SEQUENCE before decoding
        DerValue derv = new DerValue(DerValue.tag_Sequence, encIn);
        // The result is a complete SEQUENCE encoding (tag 0x30, length, then the content octets),
        // the form the alternative byte constructors parse.
        encIn = derv.toByteArray();
        switch (this.type)
        {
        case 1: 
          this.inner = new KeyAgreeRecipientInfo(encIn);
          this.type = t_KeyAgreeRecipientInfo;
          break;
        case 2: 
          this.inner = new KEKRecipientInfo(encIn);
          this.type = t_KEKRecipientInfo;
          break;
        case 3: 
          this.inner = new PasswordRecipientinfo(encIn);
          this.type = t_PasswordRecipientInfo;
          break;
        case 4: 
          this.inner = new OtherRecipientInfo(encIn);
          this.type = t_OtherRecipientInfo;
          break;
        default: 
          // Reached for tag 0 or any tag above 4. The exception is caught below and rethrown with
          // its text as the message.
          throw new IllegalArgumentException("Illegal constructed tag number: " + this.type);
        }
        // Rebuilds the wrapper with the same tag, so getEncoded reproduces the tagged form that
        // was read.
        setInnerType(new ASN1TaggedType(this.type, this.inner, false));
      }
    }
    catch (Exception ex)
    {
      // Every failure, whether from decoding, a cast or the switch, surfaces as
      // IllegalArgumentException carrying only the original exception's toString.
      throw new IllegalArgumentException(ex.toString());
    }
  }
  
  /**
   * Lazily takes the selected inner type from the choice when inner is unset, as after the empty
   * constructor plus decode, and caches it.
   */
  public ASN1Type getValue()
  {
    if (this.inner == null) {
      this.inner = getInnerType();
    }
    return this.inner;
  }
  
  /**
   * Resolves -1 by stripping one tag layer and testing the class. As a side effect, inner is
   * replaced by the bare alternative. If no class matches, type stays -1 and the test repeats on
   * the next call.
   */
  public int getTypeInfo()
  {
    if (this.type == -1)
    {
      this.inner = getValue();
      // The wrapper that decode leaves for alternatives 1 to 4 is removed, so the instanceof
      // checks below see the alternative itself.
      if (this.inner instanceof ASN1TaggedType) {
        this.inner = ((ASN1TaggedType)this.inner).getInnerType();
      }
      if (this.inner instanceof KeyTransRecipientInfo) {
        this.type = t_KeyTransRecipientInfo;
      } else if (this.inner instanceof KeyAgreeRecipientInfo) {
        this.type = t_KeyAgreeRecipientInfo;
      } else if (this.inner instanceof KEKRecipientInfo) {
        this.type = t_KEKRecipientInfo;
      } else if (this.inner instanceof PasswordRecipientinfo) {
        this.type = t_PasswordRecipientInfo;
      } else if (this.inner instanceof OtherRecipientInfo) {
        this.type = t_OtherRecipientInfo;
      }
    }
    return this.type;
  }
  
  /**
   * DER-encodes the whole choice, including the context tag for alternatives 1 to 4.
   */
  public byte[] getEncoded()
  {
    return ASN1Tools.derEncode(this);
  }
  
  /**
   * Goes through getValue so that a decoded instance prints its alternative. The text "Not
   * initialized." appears only when no alternative is selected.
   */
  public String toString()
  {
    this.inner = getValue();
    String ret = "\nRecipientInfo [\n  ";
    if (this.inner == null) {
      ret = ret + "Not initialized.";
    } else {
      ret = ret + this.inner.toString();
    }
    ret = ret + "\n]";
    return ret;
  }
  
  /**
   * Handles key transport only. Every other alternative yields null, including key agreement,
   * which needs the four-argument overload with certificates.
   */
  public SecretKey getSecretKey(PrivateKey recipientPrivKey, String wrappedKeyAlgorithm)
    throws GeneralSecurityException
  {
    this.inner = getValue();
    if (this.inner instanceof KeyTransRecipientInfo) {
      return ((KeyTransRecipientInfo)this.inner).getSecretKey(recipientPrivKey, wrappedKeyAlgorithm);
    }
    return null;
  }
  
  /**
   * Returns null unless inner is key agreement. Otherwise it takes domain parameters from the
   * recipient certificate's key and rebuilds the originator public key from the message on those
   * parameters. It also returns null when the message carries no originator key, which the caller
   * treats as static-static mode.
   */
  public PublicKey getOriginatorPublicKey(X509Certificate recipientCert)
    throws GeneralSecurityException
  {
    this.inner = getValue();
    if (!(this.inner instanceof KeyAgreeRecipientInfo)) {
      return null;
    }
    PublicKey key = recipientCert.getPublicKey();
    String algorithm = key.getAlgorithm();
    
    DHParameterSpec dhpsp = null;
    ECDHParameterSpec ecdhpsp = null;
    // The recipient key algorithm selects the parameter kind. DSA, GOST34310 and DH fill dhpsp;
    // ECDH, EC/ECDSA, DSTU4145*, ECGost and Gost3410-2012 fill ecdhpsp; any other algorithm
    // throws. The DSA key is re-parsed from its encoding, so a DSA key from any provider can be
    // used.
    if (algorithm.equals("DSA"))
    {
      DSAPublicKey dsakey = new DSAPublicKey(key.getEncoded());
      DSAParameterSpec dsapsp = new DSAParameterSpec(dsakey.getParameters());
      dhpsp = new DHParameterSpec(dsapsp);
    }
    else
    {
      if (algorithm.equals("GOST34310"))
      {
        dhpsp = new DHParameterSpec(((GOST34310PublicKey)key).getParameters());
      }
      else
      {
        // The test is negated: DH and DiffieHellman fall to the final else, which takes the DH
        // parameters directly from the key.
        if (!algorithm.equals("DH") && !algorithm.equals("DiffieHellman"))
        {
          if (algorithm.equals("ECDH"))
          {
            ECDHPublicKey ecdhkey = (ECDHPublicKey)key;
            AlgorithmParameterSpec paramSpec = ecdhkey.getParams();
            // If the ECDH key's parameters are neither kind, ecdhpsp stays null.
            if (paramSpec instanceof ECParameterSpec) {
              ecdhpsp = new ECDHParameterSpec((ECParameterSpec)paramSpec);
            } else if (paramSpec instanceof ParametersWithSBox) {
              ecdhpsp = new ECDHParameterSpec((ParametersWithSBox)paramSpec);
            }
          }
          else if (algorithm.equals("EC") || algorithm.equals("ECDSA"))
          {
            ecdhpsp = new ECDHParameterSpec(((java.security.interfaces.ECPublicKey)key).getParams());
          }
          else if (algorithm.startsWith("DSTU4145"))
          {
            ecdhpsp = new ECDHParameterSpec((ParametersWithSBox)((DSTU4145PublicKey)key).getParameterSpec());
          }
          else if (algorithm.equals("ECGost34310") || algorithm.equals("ECGostR3410") || algorithm.startsWith("Gost3410-2012-"))
          {
            ecdhpsp = new ECDHParameterSpec(((ECGostR3410PublicKey)key).getParams());
          }
          else
          {
            throw new GeneralSecurityException("Recepient's public key is not compliance with DiffieHellman's key.");
          }
        } else { dhpsp = ((DHPublicKey)key).getParameters();
        }
      }
    }
    PublicKey origin = null;
    
    KeyAgreeRecipientInfo kari = (KeyAgreeRecipientInfo)this.inner;
    OriginatorIdentifierOrKey oik = kari.getOriginator();
    OriginatorPublicKey opk = oik.getOriginatorPublicKey();
    // opk is null when the originator is identified some other way than by carrying its key, and
    // then the method returns null.
    if (opk != null)
    {
      AlgorithmIdentifier ai = opk.getAlgorithm();
      // oai is the key-encryption algorithm OID. Each originator key family below accepts only its
      // own listed OIDs and throws on any other.
      String oai = kari.getKeyEncryptionAlgorithm().getAlgorithmOID().toString();
      
      // From here algorithm names the originator's key family, no longer the recipient's.
      algorithm = ai.getAlgorithmName();
      if (algorithm == null) {
        throw new GeneralSecurityException("Originator's key type is invalid: " + ai.getAlgorithmOID().toString());
      }
      // The DH family returns at once. The DH key is built from the originator's integer public
      // value and the recipient's dhpsp, so both sides share the recipient's group.
      if (algorithm.equals("DH") || algorithm.equals("DSA") || algorithm.equals("GOST34310"))
      {
        if (oai.equals("1.2.840.113549.1.9.16.3.5") || oai.equals("1.2.804.2.1.1.1.1.3.3")) {
          origin = new DHPublicKey(opk.getBigIntegerPublicKey(), dhpsp);
        } else {
          throw new GeneralSecurityException("Incompatible KeyEncryptionAlgorithm with OriginatorPublicKey");
        }
        return origin; }
      // This test must come before the generic "EC" prefix test below, because "ECGostR3410" also
      // starts with "EC" and would otherwise take the wrong branch.
      if (algorithm.equals("ECGostR3410") || algorithm.startsWith("ECGostR3410") || algorithm.startsWith("Gost3410-2012-") || algorithm.startsWith("Gost3410_2012_"))
      {
        if (oai.equals("1.2.643.2.2.96") || oai.equals("1.2.643.7.1.1.6.1") || oai.equals("1.2.643.7.1.1.6.2"))
        {
          byte[] encoded = opk.getPublicKey();
          // The cast depends on the recipient key having gone through the ECGost branch above,
          // which is what places an ECGostR3410ParameterSpec inside ecdhpsp.
          ECGostR3410ParameterSpec paramSpec = (ECGostR3410ParameterSpec)ecdhpsp.getInnerParamSpec();
          
          ECGostR3410PublicKey gpk = new ECGostR3410PublicKey(encoded, paramSpec);
          origin = new ECDHPublicKey(gpk);
        }
        else
        {
          throw new GeneralSecurityException("Incompatible KeyEncryptionAlgorithm with OriginatorPublicKey");
        }
      }
      else if (algorithm.startsWith("EC") || algorithm.startsWith("DSTU4145"))
      {
        // Exact OIDs and two prefixes are accepted. The prefixes admit every OID under those arcs,
        // such as any ending in "1.3.132.1.11.".
        if (oai.equals("1.3.133.16.840.63.0.3") || oai.equals("1.3.133.16.840.63.0.2") || oai.startsWith("1.3.132.1.11.") || oai.startsWith("1.3.132.1.14.") || oai.equals("1.2.804.2.1.1.1.1.3.4") || oai.equals("1.2.804.2.1.1.1.1.3.5"))
        {
          byte[] encoded = opk.getPublicKey();
          // The originator point is decoded on the recipient's curve, and the recipient key
          // algorithm, not the originator's, picks the key class.
          if (key.getAlgorithm().equals("ECDH"))
          {
            ECPublicKey ecpk = new ECPublicKey(encoded, (ECParameterSpec)((ECDHPublicKey)key).getParams());
            origin = new ECDHPublicKey(ecpk);
          }
          else if (key.getAlgorithm().equals("EC") || key.getAlgorithm().equals("ECDSA"))
          {
            ECPublicKey ecpk = new ECPublicKey(encoded, (ECParameterSpec)ecdhpsp.getInnerParamSpec());
            origin = new ECDHPublicKey(ecpk);
          }
          else if (key.getAlgorithm().startsWith("DSTU4145"))
          {
            DSTU4145PublicKey gpk = new DSTU4145PublicKey((ParametersWithSBox)((DSTU4145PublicKey)key).getParameterSpec(), encoded);
            origin = new ECDHPublicKey(gpk);
          }
          else
          {
            throw new GeneralSecurityException("Originator's key type" + ai.getAlgorithmName() + " is not compliance with Reciever's key type " + key.getAlgorithm());
          }
        }
        else
        {
          throw new GeneralSecurityException("Incompatible KeyEncryptionAlgorithm with OriginatorPublicKey");
        }
      }
    }
    // Non-null only after the ECGost or EC/DSTU branches. It is null if the originator family
    // matched none of the three groups.
    return origin;
  }
  
  /**
   * Key transport delegates to KeyTransRecipientInfo. Key agreement derives a KEK from the
   * recipient private key and the originator public key, then unwraps each encrypted key that names
   * recipientCert. The last unwrapped key is returned. An empty key list, one with no key for
   * recipientCert, or another recipient kind returns null.
   */
  public SecretKey getSecretKey(PrivateKey recipientPrivKey, String wrappedKeyAlgorithm, X509Certificate recipientCert, X509Certificate originatorCert)
    throws GeneralSecurityException
  {
    // Stays null unless some encrypted key names recipientCert and is unwrapped.
    SecretKeySpec skey = null;
    this.inner = getValue();
    if (this.inner instanceof KeyTransRecipientInfo) {
      return ((KeyTransRecipientInfo)this.inner).getSecretKey(recipientPrivKey, wrappedKeyAlgorithm);
    }
    if (this.inner instanceof KeyAgreeRecipientInfo)
    {
      int keyLength = 0;
      
      AlgorithmParameters aps = null;
      
      String kw = null;
      
      KeyAgreeRecipientInfo kari = (KeyAgreeRecipientInfo)this.inner;
      byte[] ukm = kari.getUkm();
      
      AlgorithmIdentifier ai = kari.getKeyEncryptionAlgorithm();
      try
      {
        // Element 1 of the key-encryption AlgorithmIdentifier holds the encoded key-wrap
        // AlgorithmIdentifier, which is re-parsed to get the wrap OID kw and its parameters.
        ASN1Opaque ao = (ASN1Opaque)ai.get(1);
        
        AlgorithmIdentifier wrapAlgorithm = new AlgorithmIdentifier(ao.getEncoded());
        
        kw = wrapAlgorithm.getAlgorithmOID().toString();
        
        aps = wrapAlgorithm.getParameters();
        // When wrap parameters are present they are read as a GOST key-wrap spec, given the UKM
        // from the message, and re-initialised under kw from the named provider, so the unwrap
        // cipher sees the UKM. Non-GOST parameters fail here and are rethrown below.
        if (aps != null)
        {
          Gost28147KeyWrapParameterSpec gpsp = aps.getParameterSpec(Gost28147KeyWrapParameterSpec.class);
          gpsp.setUkm(ukm);
          
          aps = AlgorithmParameters.getInstance(kw, "AMB");
          aps.init(gpsp);
        }
        // The KEK length is looked up by wrap OID in CMSEnvelopedGenerator.kekLengthMap. An
        // unknown OID yields null, and the resulting NullPointerException becomes the
        // GeneralSecurityException below.
        Integer keylen = (Integer)CMSEnvelopedGenerator.kekLengthMap.get(wrapAlgorithm.getAlgorithmOID().toString());
        keyLength = keylen.intValue();
      }
      catch (Exception ex)
      {
        throw new GeneralSecurityException("KeyEncryptionAlgorithm parameters error: " + ex.getMessage());
      }
      Vector encryptedKeys = kari.getRecipientEncryptedKeys();
      
      // This selects the agreement family below: one OID list goes to DH, another to EC, and
      // anything else throws.
      String keyEncryptionAlgorithm = ai.getAlgorithmOID().toString();
      
      for (int i = 0; i < encryptedKeys.size(); i++)
      {
        RecipientEncryptedKey rekey = (RecipientEncryptedKey)encryptedKeys.get(i);
        byte[] encryptedKey = rekey.getEncryptedKey();
        
        KeyAgreeRecipientIdentifier krid = rekey.getRid();
        // Encrypted keys for other recipients are skipped; only those naming this certificate are
        // unwrapped.
        if (!krid.isEqualsRecipientIdentifier(recipientCert)) {
          continue;
        }
        int isStaticStatic;
        PublicKey originator;
        // Looked up again for every matching key. A null result means the message carries no
        // originator key, so originatorCert supplies a static key (isStaticStatic 1). Otherwise
        // the carried key is used and isStaticStatic is 0.
        if ((originator = getOriginatorPublicKey(recipientCert)) == null)
        {
          if (originatorCert != null)
          {
            originator = originatorCert.getPublicKey();
            isStaticStatic = 1;
          }
          else
          {
            throw new GeneralSecurityException("It is Static-static mode, the originator's certificate must be entered.");
          }
        }
        else { isStaticStatic = 0;
        }
        SecretKey recipientKey = null;
        
        // DH-family branch. The recipient's group comes from the certificate key, and four key
        // classes are accepted.
        if (keyEncryptionAlgorithm.equals("1.2.840.113549.1.9.16.3.5") || keyEncryptionAlgorithm.equals("1.2.840.113549.1.9.16.3.10") || keyEncryptionAlgorithm.equals("1.2.804.2.1.1.1.1.3.3"))
        {
          PublicKey key = recipientCert.getPublicKey();
          DHParameterSpec dhpsp = null;
          
          if (key instanceof DHPublicKey) {
            dhpsp = ((DHPublicKey)key).getParameters();
          } else if (key instanceof GOST34310PublicKey) {
            dhpsp = new DHParameterSpec(((GOST34310PublicKey)key).getParameters());
          } else if (key instanceof DSAPublicKey) {
            dhpsp = new DHParameterSpec(new DSAParameterSpec(((DSAPublicKey)key).getParameters()));
          } else if (key instanceof java.security.interfaces.DSAPublicKey) {
            dhpsp = new DHParameterSpec(new DSAParameterSpec(((java.security.interfaces.DSAPublicKey)key).getParams()));
          } else {
            throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: " + key.getAlgorithm());
          }
          DHParameterSpec originatorParams = null;
          DHPublicKey origin = null;
          // In static-static mode the originator's own parameters must equal the recipient's,
          // otherwise the shared secret would be computed over different groups.
          if (isStaticStatic == 1)
          {
            if (originator instanceof DHPublicKey) {
              originatorParams = (origin = (DHPublicKey)originator).getParameters();
            } else if (originator instanceof GOST34310PublicKey) {
              originatorParams = new DHParameterSpec(((GOST34310PublicKey)originator).getParameters());
              origin = new DHPublicKey(((GOST34310PublicKey)originator).getY(), originatorParams);
            } else if (originator instanceof DSAPublicKey) {
              originatorParams = new DHParameterSpec(new DSAParameterSpec(((DSAPublicKey)originator).getParameters()));
              origin = new DHPublicKey(((DSAPublicKey)originator).getY(), originatorParams);
            } else if (originator instanceof java.security.interfaces.DSAPublicKey) {
              originatorParams = new DHParameterSpec(new DSAParameterSpec(((java.security.interfaces.DSAPublicKey)originator).getParams()));
              origin = new DHPublicKey(((java.security.interfaces.DSAPublicKey)originator).getY(), originatorParams);
            } else {
              throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: " + key.getAlgorithm());
            }
            if (!originatorParams.equals(dhpsp)) {
              throw new GeneralSecurityException("Recepient's parameters is not equals to Originator's parameters.");
            }
          }
          else if (keyEncryptionAlgorithm.equals("1.2.840.113549.1.9.16.3.5") || keyEncryptionAlgorithm.equals("1.2.840.113549.1.9.16.3.10"))
          {
            if (originator.getAlgorithm().equals("DSA")) {
              origin = new DHPublicKey(((DSAPublicKey)originator).getY(), dhpsp);
            } else if (originator.getAlgorithm().equals("DH")) {
              origin = (DHPublicKey)originator;
            }
          }
          else if (keyEncryptionAlgorithm.equals("1.2.804.2.1.1.1.1.3.3") && 
            originator.getAlgorithm().equals("GOST34310")) {
            origin = new DHPublicKey(((GOST34310PublicKey)originator).getY(), dhpsp);
          } else {
            origin = (DHPublicKey)originator;
          }
          DHPrivateKey dhrecipient = null;
          
          // The recipient private key is recast as a DH private key over dhpsp. DH keys are parsed
          // from their encoding, while DSA and GOST34310 keys contribute only their X.
          String algorithm = recipientPrivKey.getAlgorithm();
          if (algorithm.equals("DH") || algorithm.equals("DiffieHellman")) {
            dhrecipient = new DHPrivateKey(recipientPrivKey.getEncoded());
          } else if (algorithm.equals("DSA"))
          {
            DSAPrivateKey pk = new DSAPrivateKey(recipientPrivKey.getEncoded());
            dhrecipient = new DHPrivateKey(pk.getX(), dhpsp);
          }
          else if (algorithm.equals("GOST34310"))
          {
            GOST34310PrivateKey pk = new GOST34310PrivateKey(recipientPrivKey.getEncoded());
            dhrecipient = new DHPrivateKey(pk.getX(), dhpsp);
          }
          try
          {
            // The KEK is derived from the recipient private key, the originator public key, the
            // wrap OID, the looked-up KEK length and the UKM. Any failure is rethrown with the
            // generator's message.
            DHKEKGenerator kg = new DHKEKGenerator(dhrecipient, origin, kw, keyLength, ukm);
            recipientKey = kg.generateSecretKey();
          }
          catch (Exception ex)
          {
            throw new GeneralSecurityException("getSecretKey: " + ex.getMessage());
          }
        }
        else if (keyEncryptionAlgorithm.equals("1.3.133.16.840.63.0.3") || keyEncryptionAlgorithm.equals("1.3.132.1.14.0") || keyEncryptionAlgorithm.equals("1.3.132.1.14.1") || keyEncryptionAlgorithm.equals("1.3.132.1.14.2") || keyEncryptionAlgorithm.equals("1.3.132.1.14.3") || keyEncryptionAlgorithm.equals("1.3.133.16.840.63.0.2") || keyEncryptionAlgorithm.equals("1.3.132.1.11.0") || keyEncryptionAlgorithm.equals("1.3.132.1.11.1") || keyEncryptionAlgorithm.equals("1.3.132.1.11.2") || keyEncryptionAlgorithm.equals("1.3.132.1.11.3") || keyEncryptionAlgorithm.equals("1.2.804.2.1.1.1.1.3.4") || keyEncryptionAlgorithm.equals("1.2.804.2.1.1.1.1.3.5") || keyEncryptionAlgorithm.equals("1.2.643.2.2.96") || keyEncryptionAlgorithm.equals("1.2.643.7.1.1.6.1") || keyEncryptionAlgorithm.equals("1.2.643.7.1.1.6.2"))
        {
          ECDHParameterSpec ecparam = null;
          PublicKey key = recipientCert.getPublicKey();
          // Recipient curve parameters are resolved by key class, and the first matching class
          // wins. For an ECDH key that holds neither spec kind, ecparam stays null.
          if (key instanceof ECDHPublicKey)
          {
            AlgorithmParameterSpec paramSpec = ((ECDHPublicKey)key).getParams();
            if (paramSpec instanceof ECParameterSpec) {
              ecparam = new ECDHParameterSpec((ECParameterSpec)paramSpec);
            } else if (paramSpec instanceof ParametersWithSBox) {
              ecparam = new ECDHParameterSpec((ParametersWithSBox)paramSpec);
            }
          }
          else if (key instanceof DSTU4145PublicKey)
          {
            ecparam = new ECDHParameterSpec((ParametersWithSBox)((DSTU4145PublicKey)key).getParameterSpec());
          }
          else if (key instanceof ECPublicKeyImpl)
          {
            ECPublicKeyImpl pk = (ECPublicKeyImpl)key;
            ecparam = new ECDHParameterSpec(new ECParameterSpec(pk.getParams()));
          }
          else if (key instanceof ECPublicKey)
          {
            ecparam = new ECDHParameterSpec(((ECPublicKey)key).getParams());
          }
          else if (key instanceof ECGostR3410PublicKey)
          {
            ecparam = new ECDHParameterSpec(((ECGostR3410PublicKey)key).getParams());
          }
          else
          {
            throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: " + key.getAlgorithm());
          }
          ECDHPublicKey origin = null;
          // In static-static mode the originator's parameters, taken from its own key, must equal
          // the recipient's ecparam.
          if (isStaticStatic == 1)
          {
            ECDHParameterSpec originatorParams = null;
            if (originator instanceof ECDHPublicKey)
            {
              origin = (ECDHPublicKey)originator;
              AlgorithmParameterSpec paramSpec = origin.getParams();
              if (paramSpec instanceof ECParameterSpec) {
                originatorParams = new ECDHParameterSpec((ECParameterSpec)paramSpec);
              } else if (paramSpec instanceof ParametersWithSBox) {
                originatorParams = new ECDHParameterSpec((ParametersWithSBox)paramSpec);
              }
            }
            else if (originator instanceof DSTU4145PublicKey)
            {
              DSTU4145PublicKey pk = (DSTU4145PublicKey)originator;
              originatorParams = new ECDHParameterSpec((ParametersWithSBox)pk.getParameterSpec());
              origin = new ECDHPublicKey(pk);
            }
            else if (originator instanceof ECPublicKey)
            {
              ECPublicKey pk = (ECPublicKey)originator;
              originatorParams = new ECDHParameterSpec(pk.getParams());
              origin = new ECDHPublicKey(pk);
            }
            else if (originator instanceof ECPublicKeyImpl)
            {
              ECPublicKeyImpl pk = (ECPublicKeyImpl)originator;
              originatorParams = new ECDHParameterSpec(pk.getParams());
              origin = new ECDHPublicKey(pk);
            }
            else
            {
              throw new GeneralSecurityException("Incorrect algorithm of Recepient's public key: " + key.getAlgorithm());
            }
            if (!originatorParams.equals(ecparam)) {
              throw new GeneralSecurityException("Recepient's parameters is not equals to Originator's parameters.");
            }
          }
          else
          {
            // rebind the originator's point to the recipient's domain parameters
            String originatorAlgorithm = originator.getAlgorithm();
            if (originator instanceof ECDHPublicKey)
            {
              origin = (ECDHPublicKey)originator;
              // The prefix tests run in this order because "ECGost" also starts with "EC". The
              // originator's point Q is rebuilt on the recipient's inner parameter spec.
              if (originatorAlgorithm.startsWith("DSTU"))
              {
                DSTU4145PublicKey pk = new DSTU4145PublicKey(origin.getQ(), (ParametersWithSBox)ecparam.getInnerParamSpec());
                
                origin = new ECDHPublicKey(pk);
              }
              else if (originatorAlgorithm.startsWith("ECGost") || originatorAlgorithm.startsWith("Gost3410-2012"))
              {
                ECGostR3410PublicKey pk = new ECGostR3410PublicKey(origin.getQ(), (ECGostR3410ParameterSpec)ecparam.getInnerParamSpec());
                
                origin = new ECDHPublicKey(pk);
              }
              else if (originatorAlgorithm.startsWith("EC"))
              {
                ECPublicKey pk = new ECPublicKey(origin.getQ(), (ECParameterSpec)ecparam.getInnerParamSpec());
                
                origin = new ECDHPublicKey(pk);
              }
            }
            else if (originator instanceof ECGostR3410PublicKey)
            {
              ECGostR3410PublicKey pk = new ECGostR3410PublicKey(((ECGostR3410PublicKey)originator).getQ(), (ECGostR3410ParameterSpec)ecparam.getInnerParamSpec());
              
              origin = new ECDHPublicKey(pk);
            }
            else if (originator instanceof ECPublicKey)
            {
              ECPublicKey pk = new ECPublicKey(((ECGostR3410PublicKey)originator).getQ(), (ECParameterSpec)ecparam.getInnerParamSpec());
              
              origin = new ECDHPublicKey(pk);
            }
            else if (originator instanceof DSTU4145PublicKey)
            {
              DSTU4145PublicKey pk = new DSTU4145PublicKey(((DSTU4145PublicKey)originator).getValue(), (ParametersWithSBox)ecparam.getInnerParamSpec());
              
              origin = new ECDHPublicKey(pk);
            }
          }
          ECDHPrivateKey ecdhprivrecipientKey = null;
          // Each supported private key algorithm is wrapped as an ECDH private key. For DSTU4145,
          // aps is replaced with parameters built from the key's S-box, and any failure there is
          // ignored.
          String algorithm = recipientPrivKey.getAlgorithm();
          if (algorithm.equals("ECDH")) {
            ecdhprivrecipientKey = new ECDHPrivateKey(recipientPrivKey.getEncoded());
          } else if (algorithm.startsWith("DSTU4145"))
          {
            ecdhprivrecipientKey = new ECDHPrivateKey((DSTU4145PrivateKey)recipientPrivKey);
            try { aps = java.security.AlgorithmParameters.getInstance(kw, "AMB");
              aps.init(new GOST28147ParameterSpec(((DSTU4145PrivateKey)recipientPrivKey).getParameters().getSBox(), null));
            }
            catch (Exception ex) {}
          }
          else if (algorithm.equals("EC") || algorithm.equals("ECDSA"))
          {
            ecdhprivrecipientKey = new ECDHPrivateKey(new ECPrivateKey(recipientPrivKey.getEncoded()));
          }
          else if (algorithm.startsWith("ECGost") || algorithm.startsWith("Gost3410-2012"))
          {
            ecdhprivrecipientKey = new ECDHPrivateKey((ECGostR3410PrivateKey)recipientPrivKey);
            
            // For ECGost keys, aps is rebuilt from the private key's encryption parameter set plus
            // the UKM, replacing any parameters taken from the wrap algorithm.
            aps = java.security.AlgorithmParameters.getInstance(kw, "AMB");
            Gost28147KeyWrapParameterSpec gkwspec = new Gost28147KeyWrapParameterSpec(((ECGostR3410PrivateKey)recipientPrivKey).getParams().getEncryptionParamSet());
            gkwspec.setUkm(ukm);
            
            aps.init(gkwspec);
          }
          try
          {
            // Unlike the DH generator, the EC generator also receives the key-encryption OID.
            ECDHKEKGenerator kg = new ECDHKEKGenerator(ecdhprivrecipientKey, origin, kw, keyLength, ukm, keyEncryptionAlgorithm);
            
            recipientKey = kg.generateSecretKey();
          }
          catch (Exception ex)
          {
            throw new GeneralSecurityException("ECDHKEKGenerator: " + ex.getMessage());
          }
        }
        else
        {
          throw new GeneralSecurityException("Unsupported keyEncryptionAlgorithm: " + keyEncryptionAlgorithm);
        }
        if (recipientKey == null) {
          throw new GeneralSecurityException("KEK key error.");
        }
        try
        {
          // The unwrapped key is returned as a SecretKeySpec under wrappedKeyAlgorithm.
          Cipher c1 = Cipher.getInstance(kw, "AMB");
          // kw serves as both the cipher transformation and the algorithm name of the KEK spec.
          SecretKeySpec sks; if (recipientKey instanceof SecretKeySpec) { sks = (SecretKeySpec)recipientKey; } else
          {
            sks = new SecretKeySpec(recipientKey.getEncoded(), kw);
          }
          // aps can be null here when the wrap algorithm had no parameters and the recipient key
          // is neither DSTU4145 nor ECGost.
          c1.init(Cipher.UNWRAP_MODE, sks, aps);
          // Whatever Key the cipher returns is normalised to a SecretKeySpec under
          // wrappedKeyAlgorithm, so callers always receive that class.
          Key scekKey = c1.unwrap(encryptedKey, wrappedKeyAlgorithm, Cipher.SECRET_KEY);
          if (scekKey instanceof SecretKeySpec) {
            skey = (SecretKeySpec)scekKey;
          } else {
            skey = new SecretKeySpec(scekKey.getEncoded(), wrappedKeyAlgorithm);
          }
        }
        catch (Exception ex)
        {
          // Cipher lookup, init and unwrap failures are all reported as one
          // GeneralSecurityException.
          throw new GeneralSecurityException("Decrypt encryptedKey: " + ex.toString());
        }
      }
    }
    return skey;
  }
  
  /**
   * Equality compares the hash codes and then the held values.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof RecipientInfo)) {
      return false;
    }
    // The hash comparison runs before the ASN1Choice equality check.
    return obj.hashCode() == hashCode() && super.equals(obj);
  }
  
  /**
   * The hash is taken from the value of inner as getValue supplies it.
   */
  public int hashCode()
  {
    this.inner = getValue();
    return this.inner.getValue().hashCode();
  }
  
  /**
   * After the base decode, inner is refreshed from the decoded choice. type remains -1 until
   * getTypeInfo is called.
   */
  public void decode(Decoder decoder)
    throws ASN1Exception, IOException
  {
    super.decode(decoder);
    this.inner = getValue();
  }
}
