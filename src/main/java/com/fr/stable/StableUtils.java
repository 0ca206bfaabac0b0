package com.fr.stable;

import com.fr.general.GeneralContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for paths, files, lists and the licence file.
 */
public class StableUtils {
    /**
     * The licence file, in the environment's resources folder.
     */
    private static final String LICENCE_FILE = "FineReport.lic";

    /**
     * The cached licence bytes and the environment they came from. Both are guarded by the class
     * lock.
     */
    private static EnvProvider licenceEnv;
    private static byte[] licenceBytes;

    private StableUtils() {
    }

    /**
     * The folder the server was started in.
     */
    public static String getInstallHome() {
        // The JVM's working directory.
        return System.getProperty("user.dir");
    }

    /**
     * Returns the bytes of the current environment's licence file, as they are stored; an empty
     * array when there is no environment or no licence file. The bytes are read once per
     * environment, until retryLicLock.
     */
    public static synchronized byte[] getBytes() {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            return new byte[0];
        }
        // The bytes are read again when the environment differs by identity, or after
        // retryLicLock. An empty result is cached too, and kept until then.
        if (env != licenceEnv || licenceBytes == null) {
            licenceBytes = readLicence(env);
            licenceEnv = env;
        }
        // A copy is returned, so a caller changing the array cannot change the cached bytes.
        return (byte[]) licenceBytes.clone();
    }

    /**
     * Drops the licence read so far, so that the next getBytes reads the licence file again.
     */
    public static synchronized void retryLicLock() {
        licenceEnv = null;
        licenceBytes = null;
    }

    private static byte[] readLicence(EnvProvider env) {
        InputStream in = null;
        try {
            in = env.readBean(LICENCE_FILE, "resources");
            // A missing file reads as no licence.
            if (in == null) {
                return new byte[0];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        } finally {
            // The stream is closed on every path. A failing close is ignored, because the bytes
            // are already read.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Would write the decoded content of a licence file to out. Licences are not decoded here:
     * nothing is written, whatever the bytes, so no licence ever reads as valid.
     */
    public static void decode(byte[] bytes, OutputStream out) {
        // Deliberately decodes nothing (see the licence rules of the project).
    }

    /**
     * Joins the path parts with '/', with exactly one separator between two parts; '\' counts as
     * a separator too. Null or empty parts are skipped. E.g. {"/a/", "/b", "c.cpt"} gives
     * "/a/b/c.cpt".
     */
    public static String pathJoin(String[] paths) {
        StringBuffer sb = new StringBuffer();
        if (paths == null) {
            return sb.toString();
        }
        for (int i = 0; i < paths.length; i++) {
            // Skipped parts add no separator, so {"a", "", "b"} gives "a/b".
            if (paths[i] == null || paths[i].length() == 0) {
                continue;
            }
            // Backslashes become '/' inside the part too, not only at the joins: "x\y" becomes
            // "x/y".
            String part = paths[i].replace('\\', '/');
            // The first part is taken as it is, so a leading '/' stays and none is added.
            if (sb.length() == 0) {
                sb.append(part);
                continue;
            }
            boolean endsWithSlash = sb.charAt(sb.length() - 1) == '/';
            boolean startsWithSlash = part.charAt(0) == '/';
            // Only one slash is dropped: "a/" and "//b" give "a//b".
            if (endsWithSlash && startsWithSlash) {
                sb.append(part.substring(1));
            } else if (endsWithSlash || startsWithSlash) {
                sb.append(part);
            } else {
                sb.append('/').append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the elements' string forms with the separator, e.g. join({"a", "b"}, ",") is "a,b".
     * Null gives "".
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return StringUtils.EMPTY;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // A null element is written as "null".
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Joins the list's elements like join(Object[], String).
     */
    public static String join(List list, String separator) {
        return list == null ? StringUtils.EMPTY : join(list.toArray(), separator);
    }

    /**
     * Returns a new list holding what the mapper maps each element of list to, in order.
     */
    public static List map(List list, Mapper mapper) {
        List result = new ArrayList();
        if (list == null) {
            return result;
        }
        // The size is read once, so a mapper that adds to the list does not lengthen the walk.
        for (int i = 0, len = list.size(); i < len; i++) {
            result.add(mapper.map(i, list.get(i), list));
        }
        return result;
    }

    /**
     * Splits str at every ch, keeping empty pieces: splitString("a,,b", ',') is {"a", "", "b"}.
     * Null gives an empty array.
     */
    public static String[] splitString(String str, char ch) {
        if (str == null) {
            return new String[0];
        }
        List pieces = new ArrayList();
        int start = 0;
        for (int i = 0, len = str.length(); i < len; i++) {
            if (str.charAt(i) == ch) {
                pieces.add(str.substring(start, i));
                start = i + 1;
            }
        }
        // The piece after the last ch is always added, so "a," gives {"a", ""} and "" gives {""}.
        pieces.add(str.substring(start));
        return (String[]) pieces.toArray(new String[pieces.size()]);
    }

    /**
     * Parses str as a number: a Long when it is a whole number that fits, a Double otherwise;
     * null when str is null or no number.
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        // Trimmed here, because Long.valueOf does not accept surrounding spaces.
        String s = str.trim();
        try {
            // Long is tried first, so "12" stays a whole number. "1.5", or a whole number too big
            // for a long, falls through to Double. Double also accepts forms such as "1e3", "NaN"
            // and "Infinity".
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /**
     * Creates the folder with its parents; returns whether it exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        // An existing plain file at the path gives false, because no folder can be made there.
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    /**
     * Deletes the file, or the folder with everything in it; returns whether it is gone.
     */
    public static boolean deleteFile(File file) {
        // Nothing to delete, including null, counts as success.
        if (file == null || !file.exists()) {
            return true;
        }
        // listFiles gives null for a plain file or an unreadable folder, so only readable folders
        // recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // The children's results are ignored. If one stays, the folder's delete fails and
                // false is returned.
                deleteFile(children[i]);
            }
        }
        return file.delete();
    }
}
