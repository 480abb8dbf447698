/*
 * Holds a SEQUENCE OF GeneralName and can build one from DER bytes. Each child element is
 * re-serialized and decoded by its own GeneralName through a separate DERDecoder, then added to
 * the list. equals compares the superclass getValue results of the two lists.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.DERDecoder;
import com.ixvolix.asn1.x509.GeneralName;

import java.io.ByteArrayInputStream;

import sun.security.util.DerValue;

public class GeneralNames extends ASN1SequenceOf
{
   public GeneralNames()
   {
      super(GeneralName.class);
   }

   /**
    * encoded must be one DER SEQUENCE. An empty sequence leaves the list empty.
    */
   public GeneralNames(byte[] encoded) throws Exception
   {
      this();
      ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
      DerValue root = new DerValue(bais);
      // The outer tag is not checked, only its content is read, and empty content leaves the list
      // as this() built it.
      if (root.data.available() > 0)
      {
         super.clear();
         while (root.data.available() != 0)
         {
            GeneralName generalName = new GeneralName();
            // toByteArray gives the child's full tag, length and content, so each decoder sees the
            // child's own tag rather than only its contents.
            byte[] val = root.data.getDerValue().toByteArray();
            ByteArrayInputStream bais1 = new ByteArrayInputStream(val);
            DERDecoder decoder = new DERDecoder(bais1);
            generalName.decode(decoder);
            add(generalName);
            bais1.close();
         }
         bais.close();
      }

   }

   public boolean equals(Object o)
   {
      if (this == o)
         return true;
      if (!(o instanceof GeneralNames))
         return false;

      GeneralNames that = (GeneralNames) o;

      return this.getValue().equals(that.getValue());

   }
}
