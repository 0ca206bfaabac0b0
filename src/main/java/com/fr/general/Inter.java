package com.fr.general;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts: a key is looked up in the properties resource of the default locale
 * (com/fr/general/locale/text*.properties); a key without text stands for itself.
 */
public class Inter {
    private static final String BUNDLE = "com.fr.general.locale.text";

    private Inter() {
    }

    /**
     * The text of the key, or the key itself when no text is shipped for it.
     */
    public static String getLocText(String key) {
        if (key == null) {
            // A null key gives null rather than throwing.
            return null;
        }
        try {
            // ResourceBundle caches bundles. The default locale is read on every call, so a change
            // takes effect at once.
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(key);
        } catch (MissingResourceException e) {
            // A missing bundle throws the same exception, so every key then stands for itself.
            return key;
        }
    }

    /**
     * The texts of the keys joined: directly in Chinese, with a space in other languages.
     */
    public static String getLocText(String[] keys) {
        // Every Chinese locale matches here, including zh_TW. Keys A and B give "TextATextB" in
        // Chinese and "TextA TextB" otherwise.
        String sep = isChinese() ? "" : " ";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(getLocText(keys[i]));
        }
        return sb.toString();
    }

    /**
     * The texts of the keys, each followed by the separator of the same index (if any).
     */
    public static String getLocText(String[] keys, String[] separators) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
            // A null or short separator array adds nothing after the remaining keys, and extra
            // separators are ignored. For example, keys {a, b} with separators {":"} give "A:B".
            if (separators != null && i < separators.length && separators[i] != null) {
                sb.append(separators[i]);
            }
        }
        return sb.toString();
    }

    private static boolean isChinese() {
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
