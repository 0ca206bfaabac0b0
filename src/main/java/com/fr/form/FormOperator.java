package com.fr.form;

/**
 * The form module's hook registered in BaseFactory, so base code can tell that forms are there.
 */
public interface FormOperator {
}
