package com.fr.stable;

/**
 * Text encodings: the reversible encoding of stored passwords, the cjk encoding of request
 * parameters, and escaping by a table or for JavaScript strings.
 */
public class CodeUtils {
    /**
     * Starts every encoded password, so that a stored plain password is recognised on reading.
     */
    private static final String PASSWORD_PREFIX = "___";
    /**
     * The mask repeats every 8 chars. Changing it makes every stored encoding decode wrongly.
     */
    private static final int[] PASSWORD_MASK = {19, 78, 10, 15, 100, 213, 43, 23};

    private CodeUtils() {
    }

    /**
     * Encodes a password for storing in a settings file: the prefix "___", then every char,
     * xor-ed with a rolling mask, as four hex digits. passwordDecode reverses it. Null gives null.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            int code = password.charAt(i) ^ PASSWORD_MASK[i % PASSWORD_MASK.length];
            String hex = Integer.toHexString(code & 0xFFFF);
            // Pads to exactly four hex digits, e.g. code 0x4a is written "004a". passwordDecode
            // relies on this to cut the body into groups of four.
            for (int k = hex.length(); k < 4; k++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Decodes what passwordEncode wrote. A string that is not such an encoding (e.g. a password
     * stored in plain text) is returned as it is. Null gives null.
     */
    public static String passwordDecode(String encoded) {
        if (encoded == null || !encoded.startsWith(PASSWORD_PREFIX)) {
            return encoded;
        }
        String body = encoded.substring(PASSWORD_PREFIX.length());
        // A body whose length is not a multiple of four is not this encoding. A plain password
        // that merely starts with "___" is therefore returned unchanged.
        if (body.length() % 4 != 0) {
            return encoded;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < body.length() / 4; i++) {
            int code;
            try {
                code = Integer.parseInt(body.substring(i * 4, i * 4 + 4), 16);
            } catch (NumberFormatException e) {
                return encoded;
            }
            sb.append((char) (code ^ PASSWORD_MASK[i % PASSWORD_MASK.length]));
        }
        return sb.toString();
    }

    /**
     * Encodes text for a request parameter or URL: every char above 127, and '[' itself, becomes
     * '[' + its code in hex + ']', e.g. "a[中" gives "a[5b][4e2d]". cjkDecode reverses it. Null
     * gives "" (a login with no fr_from goes on with it).
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127 || c == '[') {
                // toHexString writes lower case with no padding, so '[' becomes "[5b]". A char
                // never needs more than four digits, which is the limit cjkDecode accepts.
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Decodes cjkEncode's text: each '[' + hex code + ']' becomes that char. A '[' that does not
     * start such a code is kept as it is, so text that was never encoded comes back unchanged.
     * Null gives null.
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int i = 0, len = text.length();
        while (i < len) {
            char c = text.charAt(i);
            if (c == '[') {
                int end = text.indexOf(']', i + 1);
                // Only one to four hex digits between the brackets are decoded. "[]", "[xyz]" and
                // a '[' with no ']' are copied as they are. Unencoded text holding such a run,
                // e.g. "[41]", is still decoded, here to "A".
                if (end > i + 1 && end - i - 1 <= 4 && isHex(text, i + 1, end)) {
                    // At most four hex digits means at most 0xFFFF, so the cast to char loses
                    // nothing.
                    sb.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int start, int end) {
        for (int i = start; i < end; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes a name or text that the client may have cjk-encoded (see cjkDecode).
     */
    public static String decodeText(String text) {
        return cjkDecode(text);
    }

    /**
     * Escapes text for a JavaScript string literal in single or double quotes: backslash,
     * quotes, line breaks, tabs and '/' after '<' (so "</script>" can't end a script). Null gives
     * "".
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '/':
                    // Only a '/' right after '<' is escaped, e.g. "</b>" becomes "<\/b>". A lone
                    // '/' is kept.
                    sb.append(i > 0 && text.charAt(i - 1) == '<' ? "\\/" : "/");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces, in one pass from left to right, each occurrence of table[1][i] by table[0][i];
     * what a replacement wrote is not looked at again. E.g. with {{"&amp;", "&lt;"}, {"&", "<"}}
     * "a<&" gives "a&lt;&amp;". Null gives "".
     */
    public static String encodeString(String text, String[][] table) {
        if (text == null) {
            return StringUtils.EMPTY;
        }
        // table[0] holds the replacements and table[1] the search strings. table[0] needs at least
        // as many entries as table[1].
        String[] to = table[0];
        String[] from = table[1];
        StringBuffer sb = new StringBuffer(text.length());
        int i = 0, len = text.length();
        outer:
        while (i < len) {
            // The first search string in table order that matches wins. If "<" comes before "<<",
            // "<<" is never replaced as a whole.
            for (int k = 0; k < from.length; k++) {
                // Empty search strings are skipped. Otherwise they would match at every position
                // without moving i.
                if (from[k].length() > 0 && text.startsWith(from[k], i)) {
                    sb.append(to[k]);
                    i += from[k].length();
                    continue outer;
                }
            }
            sb.append(text.charAt(i));
            i++;
        }
        return sb.toString();
    }
}
