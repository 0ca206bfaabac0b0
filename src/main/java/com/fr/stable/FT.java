package com.fr.stable;

import java.io.Serializable;

/**
 * A range of indices from one index to another (From-To), e.g. the rows or pages one page
 * covers. The fields are public and may be set directly.
 */
public class FT implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    /**
     * equals and hashCode read mutable public fields. An FT changed while it is a key in a hash
     * map or set can no longer be found there. Nothing checks that from is at most to.
     */
    public boolean equals(Object obj) {
        return obj instanceof FT && ((FT) obj).from == from && ((FT) obj).to == to;
    }

    public int hashCode() {
        return from * 31 + to;
    }

    public String toString() {
        return "FT[" + from + "," + to + "]";
    }
}
