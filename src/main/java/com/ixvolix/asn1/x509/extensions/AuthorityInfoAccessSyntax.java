/*
 * A SEQUENCE OF AccessDescription that also keeps the same entries in accDescriptVector. Every
 * change goes through the vector: an entry is added or the vector is replaced, then the inherited
 * list is cleared and refilled from the whole vector, so both keep the same order. The byte
 * constructor decodes into the inherited list first, then copies the decoded entries into the
 * vector and refills the list in the same way.
 */
package com.ixvolix.asn1.x509.extensions;

import com.ixvolix.asn1.ASN1SequenceOf;
import com.ixvolix.asn1.ASN1Tools;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class AuthorityInfoAccessSyntax extends ASN1SequenceOf {

    private  Vector<AccessDescription> accDescriptVector = new Vector<AccessDescription>();

    public  AuthorityInfoAccessSyntax() throws IOException {
    	super(com.ixvolix.asn1.x509.extensions.AccessDescription.class);
        super.addAll(accDescriptVector);
    }
    
    public AuthorityInfoAccessSyntax(AccessDescription accessDescription) throws IOException{
    	this();
        this.addAccessDescription(accessDescription);
    }

    public  AuthorityInfoAccessSyntax(Vector<AccessDescription> vector) throws IOException{
        this();
        this.setAccessDescription(vector);
    }    
    
    public AuthorityInfoAccessSyntax(byte[] buf) throws IOException {
        this();
        try {
            ASN1Tools.derDecode(buf, this);
            Collection<?> col = this.getCollection();
            // An encoding with no entries leaves both the vector and the list empty. Any decode or
            // cast failure becomes IOException.
            if (col != null && col.size() > 0){
            	for (Iterator<?> i=col.iterator(); i.hasNext();) {        		
                    this.accDescriptVector.add((AccessDescription) i.next());
                }
                this.clear();
                super.addAll(this.accDescriptVector);
            }
        } catch (Exception ex) {
            throw new IOException(ex.getMessage());
        }
    }

    public  void addAccessDescription (AccessDescription accessDescription) throws IOException {
        this.accDescriptVector.add(accessDescription);
        this.clear();
        super.addAll(this.accDescriptVector);
    }
    
	public void setAccessDescription(Vector<AccessDescription> vector) throws IOException {
        if(vector==null || vector.size()<=0){
            throw new IOException("Vector of AccessDescriptions must be not empty.");
        }        
        // The caller's vector is kept itself, not copied. Null or empty input is rejected, so the
        // Vector constructor also refuses an empty vector.
        this.accDescriptVector = vector;
        this.clear();
        super.addAll(this.accDescriptVector);
	}

	/**
	 * Returns the live vector. Editing it directly skips the clear-and-refill step, so the
	 * inherited list keeps its old entries until the next add or set.
	 */
	public Vector<AccessDescription> getAccessDescription(){
		return this.accDescriptVector;
	}

	public String toString(){
        StringBuffer sb = new StringBuffer("\nAuthorityInfoAccessSyntax [");
    	int i=0;
    	for (Enumeration<AccessDescription> e = getAccessDescription().elements(); e.hasMoreElements();i++){
    		AccessDescription ad = e.nextElement();
    		sb.append("\n (").append(i).append(")").append(ad.toString());
    	}
    	sb.append("\n]");
    	return sb.toString();
	}

}
