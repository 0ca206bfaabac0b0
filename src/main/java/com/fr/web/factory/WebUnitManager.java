package com.fr.web.factory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The browser scripts of the web unit tests that the started modules listed, in order, each once.
 */
public class WebUnitManager {

    private static final WebUnitManager INSTANCE = new WebUnitManager();

    private final Set files = new LinkedHashSet();

    private WebUnitManager() {
    }

    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerFiles4WebUnitTest(String[] files4WebUnitTest) {
        for (int i = 0; files4WebUnitTest != null && i < files4WebUnitTest.length; i++) {
            files.add(files4WebUnitTest[i]);
        }
    }

    public synchronized String[] getFiles4WebUnitTest() {
        return (String[]) files.toArray(new String[files.size()]);
    }
}
