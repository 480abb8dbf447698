/*
 * Represents an EDI party name general name: a required party string and an optional name
 * assigner. The values are kept in this class's own fields as well as in the JDK superclass.
 * Objects are built from another general name, from strings, or from DER, where the constructor
 * parses the SEQUENCE of [0] assigner and [1] party entries again. encode writes the same shape
 * back, and the getters, equals, hashCode and toString all read the local fields. Name-constraint
 * checks are not supported for this name type.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.x501.Name;

import java.io.IOException;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
import sun.security.x509.GeneralNameInterface;

public class EDIPartyName extends sun.security.x509.EDIPartyName implements GeneralNameInterface
{
   private String assigner = null;
   private String party = null;
   /**
    * Cached hash, where -1 means not yet computed; no shown method changes assigner or party after
    * construction, so a cached value stays valid.
    */
   private int myhash = -1;

   public EDIPartyName(GeneralNameInterface n)
   {
      // n must be a sun.security.x509.EDIPartyName (this class qualifies), otherwise the casts
      // throw ClassCastException.
      super(((sun.security.x509.EDIPartyName) n).getAssignerName(), ((sun.security.x509.EDIPartyName) n).getPartyName());
      assigner = ((sun.security.x509.EDIPartyName) n).getAssignerName();
      party = ((sun.security.x509.EDIPartyName) n).getPartyName();
   }

   public EDIPartyName(String assignerName, String partyName)
   {
      super(assignerName, partyName);

      assigner = assignerName;
      party = partyName;
   }

   public EDIPartyName(String partyName)
   {
      super(partyName);

      // assigner stays null, so encode writes only the [1] party element.
      party = partyName;
   }

   public EDIPartyName(DerValue derValue) throws IOException
   {
      // The superclass constructor parses derValue first; the same bytes are then parsed again
      // below to fill this class's own fields.
      super(derValue);

      DerValue[] seq = new DerInputStream(derValue.toByteArray()).getSequence(2);
      int len = seq.length;
      // One or two elements are accepted; any other count raises IOException.
      if (len < 1 || len > 2)
         throw new IOException("Invalid encoding of EDIPartyName");

      for (int i = 0; i < len; i++)
      {
         DerValue opt = seq[i];
         if (opt.isContextSpecific((byte) 0) && (!opt.isConstructed()))
         {
            // A repeated [0] raises IOException instead of overwriting the first value, and [1] is
            // checked the same way below.
            if (assigner != null)
               throw new IOException("Duplicate nameAssigner found in EDIPartyName");
            // The context tag wraps an inner DER string, which is read from the element's content.
            opt = opt.data.getDerValue();
            // PrintableString, UTF8String and IA5String are read here, any other string type
            // (BMPString, TeletexString, UniversalString) through getAsString. A non-string
            // element leaves the field null and raises no error.
            if (opt.getTag() == DerValue.tag_PrintableString)
               assigner = opt.getAsString();
            else if (opt.getTag() == DerValue.tag_UTF8String)
               assigner = opt.getUTF8String();
            else if (opt.getTag() == DerValue.tag_IA5String)
               assigner = opt.getIA5String();
            else
               assigner = opt.getAsString();
         }

         if (opt.isContextSpecific((byte) 1) && (!opt.isConstructed()))
         {
            if (party != null)
               throw new IOException("Duplicate partyName found in EDIPartyName");
            opt = opt.data.getDerValue();
            if (opt.getTag() == DerValue.tag_PrintableString)
               party = opt.getAsString();
            else if (opt.getTag() == DerValue.tag_UTF8String)
               party = opt.getUTF8String();
            else if (opt.getTag() == DerValue.tag_IA5String)
               party = opt.getIA5String();
            else
               party = opt.getAsString();
         }
      }
   }

   public int getType()
   {
      return (GeneralNameInterface.NAME_EDI);
   }

   /**
    * Encode the EDI name into the DerOutputStream.
    */
   public void encode(DerOutputStream out) throws IOException
   {
      // Children are built in tmp and written to out only at the end, so when party is null and
      // IOException is thrown, out has received nothing.
      DerOutputStream tmp = new DerOutputStream();

      if (assigner != null)
      {
         DerOutputStream tmp1 = new DerOutputStream();
         // A string passing Name.checkPrintableSpelling is written as PrintableString and any
         // other as UTF8String, so a value decoded from IA5String or BMPString may be re-encoded
         // with a different tag.
         if (Name.checkPrintableSpelling(assigner))
         {
            tmp1.putPrintableString(assigner);
         }
         else
         {
            tmp1.putUTF8String(assigner);
         }
         tmp.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) 0), tmp1);
      }

      if (party == null)
         throw new IOException("Cannot have null partyName");

      DerOutputStream tmp1 = new DerOutputStream();
      if (Name.checkPrintableSpelling(party))
      {
         tmp1.putPrintableString(party);
      }
      else
      {
         tmp1.putUTF8String(party);
      }
      tmp.write(DerValue.createTag(DerValue.TAG_CONTEXT, false, (byte) 1), tmp1);

      // The tagged elements, assigner first, become the content of one SEQUENCE.
      out.write(DerValue.tag_Sequence, tmp);
   }

   public String getAssignerName()
   {
      return assigner;
   }

   public String getPartyName()
   {
      return party;
   }

   public boolean equals(Object obj)
   {
      // Equality needs both fields to match, with null equal only to null; the superclass state is
      // not compared.
      if (!(obj instanceof EDIPartyName))
         return (false);
      EDIPartyName other = (EDIPartyName) obj;

      if (assigner == null)
      {
         if (other.assigner != null)
            return (false);
      }
      else
      {
         if (!assigner.equals(other.assigner))
            return (false);
      }

      if (party == null)
      {
         if (other.party != null)
            return (false);
      }
      else
      {
         if (!party.equals(other.party))
            return (false);
      }
      return (true);
   }

   public int hashCode()
   {
      if (myhash == -1)
      {
         // Example: party "A" (hash 65) gives 37 + 65 = 102, and an assigner "B" (hash 66) then
         // gives 37 * 102 + 66 = 3840. A result that happens to be -1 is recomputed on every call.
         myhash = 37 + party.hashCode();
         if (assigner != null)
         {
            myhash = 37 * myhash + assigner.hashCode();
         }
      }
      return (myhash);
   }

   public String toString()
   {
      return ("EDIPartyName: " + (assigner != null ? "  nameAssigner = " + assigner + "," : "") + "  partyName = " + party);
   }

   public int constrains(GeneralNameInterface inputName) throws UnsupportedOperationException
   {
      int constraintType;
      // A null or non-EDI name yields NAME_DIFF_TYPE; comparing two EDI names throws instead.
      if (inputName == null)
         constraintType = NAME_DIFF_TYPE;
      else if (inputName.getType() != NAME_EDI)
         constraintType = NAME_DIFF_TYPE;
      else
         throw new UnsupportedOperationException("Narrowing, widening, and matching of names not supported for EDIPartyName");
      return (constraintType);
   }

   public int subtreeDepth() throws UnsupportedOperationException
   {
      throw new UnsupportedOperationException("subtreeDepth() not supported for EDIPartyName");
   }

}
