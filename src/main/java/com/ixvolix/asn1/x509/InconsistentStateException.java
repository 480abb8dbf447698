package com.ixvolix.asn1.x509;

/**
 * An inconsistent objects state exception, used when an object state configuration incompliant
 * with the expected one is detected.
 */
public class InconsistentStateException extends RuntimeException {

    private static final long serialVersionUID = -8921899124433283999L;

    private Exception e_;

    public InconsistentStateException() {
        super();
    }

    public InconsistentStateException(String message) {
        super(message);
    }

    public InconsistentStateException(Exception e) {
        super(e.getMessage());
        e_ = e;
    }

    /**
     * Returns the wrapped exception when one was given, otherwise this exception itself, so
     * callers always get a non-null exception.
     */
    public Exception getException() {
        return e_ == null ? this : e_;
    }

    /**
     * When wrapping, prints the wrapped exception's trace instead of this one.
     */
    public void printStackTrace() {
        if (e_ == null) {
            super.printStackTrace();
        } else {
            e_.printStackTrace();
        }
    }
}
