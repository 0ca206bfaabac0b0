package com.fr.stable.unit;

/**
 * OLDPIX: a length in the pixels of old templates, which counted 72 pixels to the inch. One such
 * pixel is 3657600 / 72 = 50800 FU, the size of a point.
 */
public class OLDPIX extends LEN_UNIT {

    public OLDPIX(float pix) {
        super(pix);
    }

    public boolean equals(Object obj) {
        return (obj instanceof OLDPIX) && super.equals(obj);
    }

    /**
     * A hundredth of an old pixel is 508 FU.
     */
    protected long getMoreFUScale() {
        return 508;
    }
}
