/*
 * Models the extended key usage extension: a list of key-purpose object identifiers kept in
 * keyUsages and mirrored as a DER SEQUENCE OF OID in the extension value. Every constructor and
 * both setters end in encodeThis, which rebuilds that value from the list, so edits made through
 * the vector returned by getKeyUsages are not encoded until setKeyUsages is called. The list may
 * hold Strings, ASN1ObjectIdentifiers or ObjectIdentifiers, and a static table maps known
 * identifiers to display names for toString. Encoding a list that contains anyExtendedKeyUsage
 * sets the critical flag to false.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OctetString;
import com.ixvolix.asn1.DEREncoder;
import com.ixvolix.asn1.x509.X509Extension;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AttributeNameEnumeration;

public class ExtendedKeyUsage extends X509Extension
{
   /**
    * Keys are ObjectIdentifier instances built with ObjectIdentifier.of from each constant's
    * string form, so toString's lookups depend on ObjectIdentifier equality; the map is read only
    * by toString.
    */
   public static final Map map = new HashMap();

   public static final String NAME = "ExtendedKeyUsage";

   public static final String USAGES = "usages";

   private Vector keyUsages;

   static
   {
      // If any inherited id_* constant fails to parse, its IOException becomes
      // ExceptionInInitializerError and the class cannot load.
      try {
      map.put(ObjectIdentifier.of(id_ce_extKeyUsage_anyExtendedKeyUsage.toString()), "anyExtendedKeyUsage");
      map.put(ObjectIdentifier.of(id_kp_serverAuth.toString()), "serverAuth");
      map.put(ObjectIdentifier.of(id_kp_clientAuth.toString()), "clientAuth");
      map.put(ObjectIdentifier.of(id_kp_codeSigning.toString()), "codeSigning");
      map.put(ObjectIdentifier.of(id_kp_emailProtection.toString()), "emailProtection");
      map.put(ObjectIdentifier.of(id_kp_ipsecEndSystem.toString()), "ipsecEndSystem");
      map.put(ObjectIdentifier.of(id_kp_ipsecTunnel.toString()), "ipsecTunnel");
      map.put(ObjectIdentifier.of(id_kp_ipsecUser.toString()), "ipsecUser");
      map.put(ObjectIdentifier.of(id_kp_timeStamping.toString()), "timeStamping");
      map.put(ObjectIdentifier.of(id_kp_OCSPSigning.toString()), "OCSPSigning");
      map.put(ObjectIdentifier.of(id_pkinit_KPClientAuth.toString()), "KPClientAuth");
      map.put(ObjectIdentifier.of(id_pkinit_KPKdc.toString()), "KPKdc");
      
      map.put(ObjectIdentifier.of(id_ms_eku_szOID_KP_CTL_USAGE_SIGNING.toString()), "szOID_KP_CTL_USAGE_SIGNING");
      map.put(ObjectIdentifier.of(id_ms_eku_szOID_KP_TIME_STAMP_SIGNING.toString()), "szOID_KP_TIME_STAMP_SIGNING");
      map.put(ObjectIdentifier.of(id_ms_eku_szOID_EFS_CRYPTO.toString()), "szOID_EFS_CRYPTO");
      map.put(ObjectIdentifier.of(id_ms_eku_szOID_EFS_RECOVERY.toString()), "szOID_EFS_RECOVERY");
      map.put(ObjectIdentifier.of(id_ms_eku_szOID_KP_DOCUMENT_SIGNING.toString()), "szOID_KP_DOCUMENT_SIGNING");
      
      map.put(ObjectIdentifier.of(id_ms_mei_szOID_AUTO_ENROLL_CTL_USAGE.toString()), "szOID_AUTO_ENROLL_CTL_USAGE");
      map.put(ObjectIdentifier.of(id_ms_mei_szOID_KP_SMARTCARD_LOGON.toString()), "szOID_KP_SMARTCARD_LOGON");
      map.put(ObjectIdentifier.of(id_ms_mei_szOID_KP_UPN.toString()), "szOID_KP_UPN");
      
      map.put(ObjectIdentifier.of(id_ms_mcsi_szOID_KP_CA_EXCHANGE.toString()), "szOID_KP_CA_EXCHANGE");
      map.put(ObjectIdentifier.of(id_ms_mcsi_szOID_KP_KEY_RECOVERY_AGENT.toString()), "szOID_KP_KEY_RECOVERY_AGENT");
      map.put(ObjectIdentifier.of(id_ms_mcsi_szOID_DS_EMAIL_REPLICATION.toString()), "szOID_DS_EMAIL_REPLICATION");
      map.put(ObjectIdentifier.of(id_ms_mcsi_szOID_REQUEST_CLIENT_INFO.toString()), "szOID_REQUEST_CLIENT_INFO");
      map.put(ObjectIdentifier.of(id_ms_mcsi_szOID_ENCRYPTED_KEY_HASH.toString()), "szOID_ENCRYPTED_KEY_HASH");
      
      map.put(ObjectIdentifier.of(id_ua_eku_encryptSessionKey.toString()), "ua_GOST28147_SESSION_KEY");
      map.put(ObjectIdentifier.of(id_ua_pki_eku_Stamp.toString()), "ua_pki_eku_Stamp");
      
      map.put(ObjectIdentifier.of(id_SPC_INDIVIDUAL_SP_KEY_PURPOSE_OBJID.toString()), "individualCodeSigning");
      map.put(ObjectIdentifier.of(id_SPC_COMMERCIAL_SP_KEY_PURPOSE_OBJID.toString()), "commercialCodeSigning");
      
      map.put(ObjectIdentifier.of(id_ms_mcsi_szOID_DRM.toString()), "szOID_DRM");
      } catch (IOException e) {
         throw new ExceptionInInitializerError(e);
      }
   }

   public ExtendedKeyUsage(Vector keyUse) throws Exception
   {
      // Defaults to non-critical; the vector is used as given, not copied.
      this(Boolean.FALSE, keyUse);
   }

   public ExtendedKeyUsage(List keyUse) throws Exception
   {
      setOID(id_ce_extKeyUsage);
      setCritical(false);
      // The elements are copied into a new Vector, so later changes to keyUse do not reach this
      // extension. An empty list is accepted here and encodes as an empty value, unlike the
      // Boolean/Vector constructor.
      Vector v = new Vector();
      for (int i = 0; i < keyUse.size(); i++)
      {
         v.add(keyUse.get(i));
      }
      this.keyUsages = v;
      encodeThis();
   }

   public ExtendedKeyUsage(Boolean crit, Vector v) throws Exception
   {
      this.keyUsages = v;
      setOID(id_ce_extKeyUsage);
      setCritical(crit);
      // An absent or empty list is rejected before anything is encoded.
      if ((keyUsages == null) || (keyUsages.size() == 0))
      {
         throw new IOException("Invalid encoding for ExtendedKeyUsageExtension: Vector keyUsages is empty");
      }
      else
      {
         ObjectIdentifier anyExtendedKeyUsageOid = ObjectIdentifier.of(id_ce_extKeyUsage_anyExtendedKeyUsage.toString());
         // This pass only looks for anyExtendedKeyUsage in order to clear the critical flag.
         // Elements of other types, or ones that fail to convert, are passed over silently here,
         // but encodeThis converts every element again and lets its failures propagate.
         for (Iterator i = keyUsages.iterator(); i.hasNext();)
         {
            ObjectIdentifier oid = null;
            try
            {
               Object objOid = i.next();
               if (objOid instanceof String)
               {
                  oid = ObjectIdentifier.of((String) objOid);
               }
               else if (objOid instanceof ASN1ObjectIdentifier)
               {
                  oid = ObjectIdentifier.of(objOid.toString());
               }
               else if (objOid instanceof ObjectIdentifier)
               {
                  oid = (ObjectIdentifier) objOid;
               }
            }
            catch (Exception e)
            {
            }
            if (oid != null && oid.equals(anyExtendedKeyUsageOid))
            {
               setCritical(false);
            }
         }
      }
      encodeThis();
   }

   public ExtendedKeyUsage(Boolean crit, Object ext) throws Exception
   {
      setOID(id_ce_extKeyUsage);
      setCritical(crit);
      // ext must be a byte[] holding the DER SEQUENCE OF OID. It is stored as the value first, and
      // encodeThis later replaces it with a value rebuilt from the parsed list.
      setValue(new ASN1OctetString((byte[]) ext));
      keyUsages = new Vector();
      DerValue val = new DerValue((byte[]) ext);
      if (val.tag != DerValue.tag_Sequence)
      {
         throw new IOException("Invalid encoding for ExtendedKeyUsageExtension.");
      }
      ObjectIdentifier anyExtendedKeyUsageOid = ObjectIdentifier.of(id_ce_extKeyUsage_anyExtendedKeyUsage.toString());
      while (val.data.available() != 0)
      {
         DerValue seq = val.data.getDerValue();
         // getOID throws IOException for any element that is not an OID; parsed entries are kept
         // as ObjectIdentifier in input order.
         ObjectIdentifier oid = seq.getOID();
         if (oid.equals(anyExtendedKeyUsageOid))
         {
            setCritical(false);
         }
         keyUsages.addElement(oid);
      }
      encodeThis();
   }

   public String toString()
   {
      if (keyUsages == null)
      {
         return "";
      }
      else
      {
         String s = "\n " + NAME + " (CRITICAL=" + this.critical.getValue() + "):\n       ";
         for (Iterator i = keyUsages.iterator(); i.hasNext();)
         {
            String eku = null;
            ObjectIdentifier oid = null;
            try
            {
               Object objOid = i.next();
               if (objOid instanceof String)
               {
                  oid = ObjectIdentifier.of((String) objOid);
               }
               else if (objOid instanceof ASN1ObjectIdentifier)
               {
                  oid = ObjectIdentifier.of(objOid.toString());
               }
               else if (objOid instanceof ObjectIdentifier)
               {
                  oid = (ObjectIdentifier) objOid;
               }
            }
            catch (Exception e)
            {
            }
            // Elements that could not be turned into an identifier are left out of the text. A
            // known one prints its table name, while an unknown one prints blank padding in its
            // place, and each is followed by its dotted OID in braces.
            if (oid != null)
            {
               eku = (String) map.get(oid);
               if (eku == null)
               {
                  eku = "        ";
               }
               s += eku + " { " + oid.toString() + " }\n       ";
            }
         }
         return s;
      }
   }

   public void encode(OutputStream out) throws Exception
   {
      DEREncoder encoder = new DEREncoder(out);
      // When no value is set, defaults are filled in first: non-critical, an empty value, then
      // encodeThis rebuilds the value if keyUsages has entries.
      if (getValue() == null)
      {
         setOID(id_ce_extKeyUsage);
         setCritical(false);
         setValue(new ASN1OctetString());
         encodeThis();
      }
      super.encode(encoder);
   }

   public List getExtendedKeyUsage()
   {
      List<String> list = new ArrayList<String>(keyUsages.size());
      // elements may be String, ASN1ObjectIdentifier or ObjectIdentifier
      for (Object oid : keyUsages)
      {
         // The result is a new list of each element's toString, so callers editing it leave
         // keyUsages unchanged.
         list.add(oid.toString());
      }
      return list;
   }

   public String getName()
   {
      return NAME;
   }

   public Enumeration getElements()
   {
      AttributeNameEnumeration elements = new AttributeNameEnumeration();
      elements.addElement(USAGES);
      return elements.elements();
   }

   public Vector getKeyUsages()
   {
      // Returns the live vector, not a copy; changes made through it leave the encoded value stale
      // until setKeyUsages re-encodes.
      return keyUsages;
   }

   private void encodeThis() throws Exception
   {
      // With no entries the value is an empty octet string, not an empty SEQUENCE.
      if (keyUsages == null || keyUsages.isEmpty())
      {
         setValue(new ASN1OctetString());
         return;
      }
      DerOutputStream os = new DerOutputStream();
      DerOutputStream ev = new DerOutputStream();
      ObjectIdentifier anyExtendedKeyUsageOid = ObjectIdentifier.of(id_ce_extKeyUsage_anyExtendedKeyUsage.toString());
      for (int i = 0; i < keyUsages.size(); i++)
      {
         // Every element goes through toString and ObjectIdentifier.of, so a String must be in
         // dotted form such as "1.2.3"; a parse failure propagates to the caller.
         ObjectIdentifier oid = ObjectIdentifier.of(keyUsages.elementAt(i).toString());
         ev.putOID(oid);
         if (oid.equals(anyExtendedKeyUsageOid))
         {
            setCritical(false);
         }
      }
      // Identifiers are written in list order inside one SEQUENCE, which becomes the extension's
      // octet-string value.
      os.write(DerValue.tag_Sequence, ev);
      ASN1OctetString value = new ASN1OctetString(os.toByteArray());
      value.setExplicit(false);
      setValue(value);
   }

   public void setKeyUsages(Vector list) throws Exception
   {
      keyUsages = list;
      encodeThis();
   }

   public void clearKeyUsages() throws Exception
   {
      // A null list makes encodeThis store an empty value and makes toString return an empty
      // string.
      keyUsages = null;
      encodeThis();
   }
}
