package com.fr.base;

import com.fr.base.io.IOFile;
import com.fr.base.process.ProcessOperator;
import com.fr.form.FormOperator;
import com.fr.web.core.action.FormLoginUIExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide registry. Each register method overwrites the previous value and takes no lock.
 */
public class BaseFactory {
    private static BaseFactory instance = new BaseFactory();
    /**
     * Starts as ProcessOperator.EMPTY, so getProcessOperator returns null only if null is
     * registered. The form fields stay null until registered.
     */
    private ProcessOperator processProvider = ProcessOperator.EMPTY;
    private FormLoginUIExecutor formLoginUIExecutor;
    private FormOperator formOperator;
    private Map ioFile = new HashMap();
    private Class contentWriterClass;

    public static BaseFactory getInstance() {
        return instance;
    }

    public static void registerProcessOperator(ProcessOperator po) {
        instance.processProvider = po;
    }

    public static ProcessOperator getProcessOperator() {
        return instance.processProvider;
    }

    public static void registerFormLoginUIExecutor(FormLoginUIExecutor formLoginUIExecutor) {
        instance.formLoginUIExecutor = formLoginUIExecutor;
    }

    public static FormLoginUIExecutor getFormLoginUIExecutor() {
        return instance.formLoginUIExecutor;
    }

    public static void registerFormOperator(FormOperator fo) {
        instance.formOperator = fo;
    }

    public static FormOperator getFormOperator() {
        return instance.formOperator;
    }

    public static void registerIOFile(String filecode, Class classz) {
        instance.ioFile.put(filecode, classz);
    }

    /**
     * Builds a fresh instance on each call through the class's no-arg constructor. Returns null
     * for an unknown code, and also when construction or the IOFile cast fails, because every
     * exception is swallowed.
     */
    public static IOFile createIOFile(String filecode) {
        Class classz = (Class) instance.ioFile.get(filecode);
        if (classz != null) {
            try {
                return (IOFile) classz.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static void registerContentWriter(Class clz) {
        instance.contentWriterClass = clz;
    }

    /**
     * Never returns null. With no registered class, or after a logged construction failure,
     * ContentWriter.EMPTY is returned. A registered class that is not a ContentWriter throws
     * ClassCastException, since only the two reflection exceptions are caught.
     */
    public static ContentWriter createContentWriter() {
        if (instance.contentWriterClass != null) {
            try {
                return (ContentWriter) instance.contentWriterClass.newInstance();
            } catch (InstantiationException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return ContentWriter.EMPTY;
    }
}
