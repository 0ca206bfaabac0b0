package com.fr.main.page;

import com.fr.main.result.ResultWorkBook;

/**
 * A book executed for paged preview, printing and export.
 */
public interface PageWorkBook extends ResultWorkBook {
}
