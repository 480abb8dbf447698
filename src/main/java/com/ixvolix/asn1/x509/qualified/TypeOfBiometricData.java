package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1Choice;
import com.ixvolix.asn1.ASN1Integer;
import com.ixvolix.asn1.ASN1ObjectIdentifier;

/**
 * <pre>
 * TypeOfBiometricData ::= CHOICE {
 *      predefinedBiometricType  PredefinedBiometricType,
 *      biometricDataOid         OBJECT IDENTIFIER }
 * PredefinedBiometricType ::= INTEGER { picture(0), handwritten-signature(1) }
 * </pre>
 */
public class TypeOfBiometricData extends ASN1Choice {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the template with both alternatives, to decode into.
     */
    public TypeOfBiometricData() {
        addType(new ASN1Integer());
        addType(new ASN1ObjectIdentifier());
    }

    /**
     * Selects a predefined biometric type.
     */
    public TypeOfBiometricData(int predefinedBiometricType) {
        this();
        setInnerType(new ASN1Integer(predefinedBiometricType));
    }

    public String toString() {
        return String.valueOf(getInnerType());
    }
}
