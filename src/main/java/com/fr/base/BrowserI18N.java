package com.fr.base;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts for the browser's locale (the request's), from the same texts as Inter.
 */
public class BrowserI18N {
    private static final String BUNDLE = "com.fr.general.locale.text";

    private BrowserI18N() {
    }

    /**
     * The text of the key in the locale (the server's when null), or the key itself when no text
     * is shipped for it.
     */
    public static String getLocText(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        try {
            // A missing text in the locale falls back along the locale chain to the base bundle
            // before the key is returned. A null key returns before getString, which would throw
            // on it.
            return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
