package com.ixvolix.asn1.x509.qualified;

import com.ixvolix.asn1.ASN1ObjectIdentifier;
import com.ixvolix.asn1.ASN1OpenType;
import com.ixvolix.asn1.ASN1Sequence;
import com.ixvolix.asn1.ASN1Type;

/**
 * <pre>
 * QCStatement ::= SEQUENCE {
 *      statementId    OBJECT IDENTIFIER,
 *      statementInfo  ANY DEFINED BY statementId OPTIONAL }
 * </pre>
 * Two statements are equal when their statementIds are, so QCStatements.add replaces a statement
 * of the same kind.
 */
public class QCStatement extends ASN1Sequence {

    private static final long serialVersionUID = 1L;

    /**
     * Builds an empty statement, the template to decode into.
     */
    public QCStatement() {
        super(2);
        add(new ASN1ObjectIdentifier());
        ASN1OpenType info = new ASN1OpenType();
        info.setOptional(true);
        add(info);
    }

    /**
     * Builds a statement; statementInfo may be null.
     */
    public QCStatement(ASN1ObjectIdentifier statementId, ASN1Type statementInfo) {
        super(2);
        add(statementId);
        if (statementInfo != null)
            add(statementInfo);
    }

    public ASN1ObjectIdentifier getStatementId() {
        return (ASN1ObjectIdentifier) get(0);
    }

    /**
     * Returns the statementInfo (after decoding, the type it decoded to), or null when absent.
     */
    public ASN1Type getStatementInfo() {
        if (size() < 2 || ((ASN1Type) get(1)).isOptional())
            return null;
        ASN1Type info = (ASN1Type) get(1);
        return info instanceof ASN1OpenType ? ((ASN1OpenType) info).getInnerType() : info;
    }

    public boolean equals(Object o) {
        return o instanceof QCStatement && getStatementId().equals(((QCStatement) o).getStatementId());
    }

    public int hashCode() {
        return getStatementId().hashCode();
    }

    public String toString() {
        ASN1Type info = getStatementInfo();
        return "QCStatement [" + getStatementId() + (info == null ? "" : " " + info) + "]";
    }
}
