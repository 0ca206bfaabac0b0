package com.fr.base;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

/**
 * Conversions of values to strings and numbers, and stream copying.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Null gives "", a whole double gives no fraction ("3" for 3.0).
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            return doubleToString(((Number) value).doubleValue());
        }
        return value.toString();
    }

    public static String doubleToString(double d) {
        // A whole value below 1e15 fits a long exactly: 3.0 gives "3", and -0.0 gives "0". NaN
        // fails the equality test and goes on.
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
            return String.valueOf((long) d);
        }
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            return Double.toString(d);
        }
        // Goes through Double.toString, so 0.1 gives "0.1" and not its binary expansion. Trailing
        // zeros are stripped with no exponent, so 1.5e15 gives "1500000000000000".
        return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
    }

    public static boolean isNull(Object value) {
        // Only the empty string counts; "  " does not.
        return value == null || (value instanceof String && ((String) value).length() == 0);
    }

    /**
     * BigDecimal syntax after trimming: "1e3" and "+5" count, while "1,000", "0x10" and "NaN" do
     * not.
     */
    public static boolean isNumeric(String s) {
        if (s == null || s.trim().length() == 0) {
            return false;
        }
        try {
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A number stays; a numeric string is parsed (whole numbers to Integer or Long, others to
     * Double); anything else gives null.
     */
    public static Number objectToNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value == null) {
            return null;
        }
        // Values that are not numbers are judged by their toString, so Boolean true gives null.
        String s = value.toString().trim();
        if (!isNumeric(s)) {
            return null;
        }
        BigDecimal bd = new BigDecimal(s);
        // A scale of 0 or less is a whole number: "12" and "1e3" (1000) qualify, "12.0" does not
        // and becomes a Double. Whole values beyond the long range also become Double.
        if (bd.scale() <= 0 && bd.abs().compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0) {
            long l = bd.longValue();
            // Integer when the value fits, otherwise Long.
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                return new Integer((int) l);
            }
            return new Long(l);
        }
        return new Double(bd.doubleValue());
    }

    /**
     * As objectToNumber(Object); a value that is no number gives null when returnNull is true,
     * otherwise 0.
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        Number n = objectToNumber(value);
        if (n == null && !returnNull) {
            return new Integer(0);
        }
        return n;
    }

    /**
     * The number the string holds, or null when it holds none.
     */
    public static Number string2Number(String s) {
        return objectToNumber(s);
    }

    /**
     * The texts (UTF-8) of the resources at the paths, joined with the separator; a path with no
     * resource adds nothing.
     */
    public static String concatFiles(String[] paths, char separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paths.length; i++) {
            String text = BaseUtils.readResourceAsString(paths[i]);
            // The separator goes only between texts that are not empty.
            if (text.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * True when the two collections share an element.
     */
    public static boolean checkCross(Collection a, Collection b) {
        // A null collection shares nothing.
        if (a == null || b == null) {
            return false;
        }
        for (Iterator it = a.iterator(); it.hasNext();) {
            // b's own contains decides what counts as the same element.
            if (b.contains(it.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the whole stream as text of the encoding and closes it.
     */
    public static String inputStream2String(InputStream in, String encoding) throws UnsupportedEncodingException {
        // A null stream gives "".
        if (in == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        try {
            Reader r = new InputStreamReader(in, encoding);
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) != -1) {
                sw.write(buf, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            // Rethrown before the IOException catch, since UnsupportedEncodingException is itself
            // an IOException. Without this, an unknown encoding would be logged and give "".
            throw e;
        } catch (IOException e) {
            // Any other read failure is logged, and the text read so far is returned.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                // The stream is closed on every path.
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return sw.toString();
    }

    /**
     * Copies the stream into the output; neither is closed.
     */
    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // Flushed but not closed; the caller owns both streams.
        out.flush();
    }

    /**
     * Reads the rest of the stream into bytes; a failing read is logged and gives what was read
     * before.
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            copyBinaryTo(in, bo);
        } catch (IOException e) {
            com.fr.general.FRLogger.getLogger().error(e.getMessage(), e);
        }
        return bo.toByteArray();
    }

    /**
     * Reads the rest of the reader as text, lines joined by '\n', and closes it; a failing read
     * gives what was read before.
     */
    public static String reader2String(BufferedReader reader) {
        StringBuffer sb = new StringBuffer();
        try {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    // '\n' goes only between lines, so "a\r\nb\n" gives "a\nb".
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // already read
            }
        }
        return sb.toString();
    }

    /**
     * Copies a file, or a folder with all it holds, to the destination (made when missing).
     */
    public static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // A dest that exists as a file is neither a folder nor creatable, so this throws.
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("Cannot make the folder " + dest);
            }
            File[] files = src.listFiles();
            // listFiles gives null when the folder cannot be read; that is treated as empty.
            for (int i = 0; files != null && i < files.length; i++) {
                copy(files[i], new File(dest, files[i].getName()));
            }
            return;
        }
        File parent = dest.getParentFile();
        // The file's parent folders are made first, so dest may lie in a folder that does not
        // exist yet.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot make the folder " + parent);
        }
        // An existing dest is overwritten. The output is closed before the input, and the input is
        // closed even when opening the output fails.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copyBinaryTo(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The names of the font families reports can use: those of this machine.
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }
}
