/*
 * Names the module the base servlet should start by looking up the page module class once, caching
 * it in a static field, and returning its name.
 */
package com.fr.page.web;

import com.fr.web.BaseServlet;

public class PageServlet extends BaseServlet {

	static Class pageModuleClass;

	public String moduleToStart() {
		return (pageModuleClass == null 
				? (pageModuleClass = classForName("com.fr.page.module.PageModule"))
				: pageModuleClass).getName();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
