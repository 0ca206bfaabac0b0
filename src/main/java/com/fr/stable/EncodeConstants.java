package com.fr.stable;

/**
 * The character encodings offered for the server charset.
 */
public interface EncodeConstants {

    /**
     * Java charset names. UTF-8 is the default and comes first in ENCODING_ARRAY.
     */
    public static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * The encodings a user may choose from, the default first.
     */
    public static final String[] ENCODING_ARRAY = new String[]{
            ENCODING_UTF_8, "GBK", "GB2312", "BIG5", "ISO-8859-1", "UTF-16", "EUC-JP", "Shift_JIS", "EUC-KR"
    };
}
