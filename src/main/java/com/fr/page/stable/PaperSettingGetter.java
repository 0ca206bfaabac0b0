package com.fr.page.stable;

import com.fr.base.page.PaperSettingProvider;

/**
 * A printable that knows the paper it is printed on.
 */
public interface PaperSettingGetter {

    /**
     * Returns the paper this printable is laid out on.
     */
    PaperSettingProvider getPaperSetting();
}
