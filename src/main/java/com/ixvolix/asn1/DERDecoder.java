/*
 * Reads DER element by element. load pulls one whole top-level element from the stream into buf_,
 * parseHeader parses identifiers and lengths inside it, and a stack of end positions bounds each
 * nested element so that no read runs past it. Templates call readHeader or readContents for their
 * own element, hasMore to loop over its contents, and readEnd after a constructed one; readHeader
 * and readImplicit each push an end that readEnd pops. readImplicit also leaves pending_, so the
 * next template that is not explicit uses the tagged element's contents in place of a header of
 * its own.
 */
package com.ixvolix.asn1;

import com.ixvolix.asn1.exceptions.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Decodes DER into ASN.1 templates. Each top-level decode reads the next complete element from
 * the stream (bytes after it stay in the stream); inside it, definite lengths in their shortest
 * form are required.
 */
public class DERDecoder implements Decoder {

    private InputStream in_;
    /** The element being decoded and the read position in it. */
    private byte[] buf_;
    private int pos_;
    /** End positions of the elements entered by readHeader/readImplicit. */
    private int[] ends_ = new int[16];
    private int depth_ = 0;
    /** End of the contents left by readImplicit for the next value that is not explicit, or -1. */
    private int pending_ = -1;
    private boolean pendingConstructed_;

    /** Identifier and length of the element at pos_, set by parseHeader. */
    private int tagClass_;
    private int tag_;
    private boolean constructed_;
    private int start_;

    public DERDecoder(InputStream in) {
        in_ = in;
    }

    /**
     * The three peek methods leave the read position unchanged, so a caller can choose a template
     * by the next tag before decoding it.
     */
    public int peekTagClass() throws ASN1Exception, IOException {
        peek();
        return tagClass_;
    }

    public int peekTag() throws ASN1Exception, IOException {
        peek();
        return tag_;
    }

    public boolean peekConstructed() throws ASN1Exception, IOException {
        peek();
        return constructed_;
    }

    /**
     * end is a value returned by readHeader or readImplicit; a loop over a constructed element's
     * contents stops once pos_ reaches it.
     */
    public boolean hasMore(int end) {
        return pos_ < end;
    }

    public int readHeader(ASN1Type t, int tagClass, int tag, boolean constructed)
            throws ASN1Exception, IOException {
        // pending_ is taken and cleared first, so the contents left by readImplicit serve only
        // this one call, whichever branch follows.
        int pending = pending_;
        pending_ = -1;
        int end;
        // An implicitly tagged value: readImplicit has already checked [n], so only the form is
        // compared, and the end is that of the tagged element's contents.
        if (!t.isExplicit() && pending >= 0) {
            if (pendingConstructed_ != constructed) {
                throw new ASN1Exception("Wrong form of implicitly tagged element");
            }
            end = pending;
        } else if (!t.isExplicit()) {
            load();
            end = limit();
        } else {
            end = readExpected(tagClass, tag, constructed);
        }
        // Pushing makes end the limit for every header parsed inside, so nested elements cannot
        // run past this one.
        push(end);
        t.setOptional(false);
        return end;
    }

    public void readEnd(int end) throws ASN1Exception {
        // Contents left unread, such as an extra component in a SEQUENCE, are an error rather than
        // skipped.
        if (pos_ != end) {
            throw new ASN1Exception("Unexpected data at the end of a constructed element");
        }
        depth_--;
    }

    public byte[] readContents(ASN1Type t, int tagClass, int tag) throws ASN1Exception, IOException {
        int pending = pending_;
        pending_ = -1;
        byte[] contents;
        // A primitive implicit value: its contents are the rest of the tagged element, and pos_
        // moves past them.
        if (!t.isExplicit() && pending >= 0) {
            contents = Arrays.copyOfRange(buf_, pos_, pending);
            pos_ = pending;
        } else if (!t.isExplicit()) {
            contents = readElement();
        } else {
            // Explicit: the header must match in primitive form; nothing is entered, so nothing is
            // pushed, and pos_ moves past the copied contents.
            int end = readExpected(tagClass, tag, false);
            contents = Arrays.copyOfRange(buf_, pos_, end);
            pos_ = end;
        }
        t.setOptional(false);
        return contents;
    }

    public int readImplicit(ASN1Type t, int tag) throws ASN1Exception, IOException {
        // Any stale pending end from an earlier call is dropped before the tag check, so a failed
        // check leaves none behind.
        pending_ = -1;
        peek();
        if (tagClass_ != ASN1Type.CONTEXT || tag_ != tag) {
            throw wrongTag(ASN1Type.CONTEXT, tag);
        }
        boolean constructed = constructed_;
        int end = parseHeader(limit());
        pos_ = start_;
        push(end);
        // The inner value, set not explicit by ASN1TaggedType, reads from here up to end without a
        // header of its own, and its form is checked against this tag's constructed bit.
        pending_ = end;
        pendingConstructed_ = constructed;
        t.setOptional(false);
        return end;
    }

    public byte[] readTLV(ASN1Type t) throws ASN1Exception, IOException {
        int pending = pending_;
        pending_ = -1;
        byte[] tlv;
        // With a pending implicit tag only the contents are returned; otherwise the whole next
        // element is returned, identifier and length included.
        if (!t.isExplicit() && pending >= 0) {
            tlv = Arrays.copyOfRange(buf_, pos_, pending);
            pos_ = pending;
        } else {
            tlv = readElement();
        }
        t.setOptional(false);
        return tlv;
    }

    public void close() throws IOException {
        in_.close();
    }

    /** Reads the whole next element. */
    private byte[] readElement() throws ASN1Exception, IOException {
        load();
        // from is the element's start, so the copy includes the identifier and the length.
        int from = pos_;
        int end = parseHeader(limit());
        pos_ = end;
        return Arrays.copyOfRange(buf_, from, end);
    }

    /** Reads an identifier and length that must match; returns the end of the contents. */
    private int readExpected(int tagClass, int tag, boolean constructed) throws ASN1Exception, IOException {
        load();
        int end = parseHeader(limit());
        // The tag class and number are compared before the form, so a wrong tag is reported as
        // such even when its form also differs.
        if (tagClass_ != tagClass || tag_ != tag) {
            throw wrongTag(tagClass, tag);
        }
        if (constructed_ != constructed) {
            throw new ASN1Exception("Wrong form (primitive/constructed) of element with tag " + tag);
        }
        pos_ = start_;
        return end;
    }

    private ASN1Exception wrongTag(int tagClass, int tag) {
        return new ASN1Exception("Wrong tag: expected class " + tagClass + " tag " + tag
                + ", found class " + tagClass_ + " tag " + tag_);
    }

    private void peek() throws ASN1Exception, IOException {
        load();
        int p = pos_;
        // parseHeader moves pos_ and sets the header fields; restoring pos_ keeps those fields for
        // peekTag and peekConstructed while the element stays unread.
        parseHeader(limit());
        pos_ = p;
    }

    private void push(int end) {
        // ends_ starts with 16 slots and doubles when full, so deeper nesting only grows the
        // array.
        if (depth_ == ends_.length) {
            ends_ = Arrays.copyOf(ends_, depth_ * 2);
        }
        ends_[depth_++] = end;
    }

    private int limit() {
        // At the top level, the bound is the end of the loaded element.
        return depth_ > 0 ? ends_[depth_ - 1] : buf_.length;
    }

    /**
     * Parses the identifier and length at pos_ within limit, sets tagClass_, tag_, constructed_
     * and start_ (the start of the contents) and returns the end of the contents. pos_ is left at
     * the start of the contents.
     */
    private int parseHeader(int limit) throws ASN1Exception {
        int b = next(limit);
        tagClass_ = b & 0xC0;
        constructed_ = (b & 0x20) != 0;
        tag_ = b & 0x1F;
        // Low bits of 0x1F start the high-tag form: base-128 groups with bit 0x80 set on every
        // group but the last. For example, 0x9F 0x81 0x00 gives groups 1 and 0, which is tag 128.
        if (tag_ == 0x1F) {
            tag_ = 0;
            do {
                b = next(limit);
                // A first group of 0x80 is a leading zero and so not minimal; a tag above
                // 0x00FFFFFF would overflow the int on the next 7-bit shift.
                if (tag_ == 0 && b == 0x80 || tag_ > 0x00FFFFFF) {
                    throw new ASN1Exception("Bad tag number encoding");
                }
                tag_ = (tag_ << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        int length = next(limit);
        if (length == 0x80) {
            throw new ASN1Exception("Indefinite length is not DER");
        }
        // Long form: the low 7 bits count the length octets, and at most 4 are allowed so that the
        // value fits an int.
        if (length > 0x80) {
            int n = length & 0x7F;
            if (n > 4) {
                throw new ASN1Exception("Length too long");
            }
            length = 0;
            for (int i = 0; i < n; i++) {
                int d = next(limit);
                if (i == 0 && d == 0) {
                    throw new ASN1Exception("Length not in its shortest form");
                }
                length = (length << 8) | d;
            }
            // Values below 128 belong in the short form, so 0x81 0x7F for 127 is refused; a
            // negative value comes from four octets with the top bit set.
            if (length < 128 || length < 0) {
                throw new ASN1Exception("Length not in its shortest form");
            }
        }
        start_ = pos_;
        // Comparing with limit - pos_ rather than computing pos_ + length keeps a large length
        // from overflowing.
        if (length > limit - pos_) {
            throw new ASN1Exception("Truncated DER encoding");
        }
        return pos_ + length;
    }

    private int next(int limit) throws ASN1Exception {
        // Each byte is bounded by limit, not buf_.length, so a header cannot read past the element
        // that contains it.
        if (pos_ >= limit) {
            throw new ASN1Exception("Truncated DER encoding");
        }
        return buf_[pos_++] & 0xFF;
    }

    /** At the top level, reads the next complete element from the stream. */
    private void load() throws ASN1Exception, IOException {
        // Inside an element, or with bytes of the current one still unread, the buffer already
        // holds what is needed; a new element is read only after the last one has been consumed at
        // the top level.
        if (depth_ > 0 || (buf_ != null && pos_ < buf_.length)) {
            return;
        }
        // The header is recorded as it is read, so buf_ ends up holding the complete element; only
        // enough of it is parsed here to know how many contents bytes follow.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int b = readByte(header);
        if ((b & 0x1F) == 0x1F) {
            while ((readByte(header) & 0x80) != 0) {
                // high tag number octets
            }
        }
        int length = readByte(header);
        if (length > 0x80) {
            int n = length & 0x7F;
            length = 0;
            for (int i = 0; i < n && i < 5; i++) {
                length = (length << 8) | readByte(header);
            }
        } else if (length == 0x80) {
            length = 0; // indefinite: parseHeader refuses it
        }
        // readNBytes returns fewer bytes than asked only at the end of the stream, and that case
        // is reported as truncation.
        byte[] contents = length > 0 ? in_.readNBytes(length) : new byte[0];
        if (contents.length < length) {
            throw new ASN1Exception("Truncated DER encoding");
        }
        header.write(contents);
        buf_ = header.toByteArray();
        pos_ = 0;
    }

    private int readByte(ByteArrayOutputStream header) throws ASN1Exception, IOException {
        int b = in_.read();
        if (b < 0) {
            throw new ASN1Exception("Truncated DER encoding");
        }
        header.write(b);
        return b;
    }
}
