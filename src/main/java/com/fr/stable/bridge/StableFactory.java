/*
 * Keeps one process-wide registry that other code fills at startup and reads later. Prototype XML
 * objects, component and weblet classes, a default name space and ordered lists of script and
 * style file names are stored by key or in insertion order on the single instance. The create
 * methods look up a registered entry and build a fresh object, by cloning the prototype or by
 * calling a constructor chosen through reflection. Nothing is usable until the matching register
 * call has run, and a later registration under the same key replaces the earlier one.
 */
package com.fr.stable.bridge;

import com.fr.stable.FCloneable;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLable;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 对一些不需要再修改的类进行桥接工作
 */
public class StableFactory {
    /**
     * Created eagerly when the class loads; every static method reads or writes this one object,
     * so all callers share its state.
     */
    private static StableFactory instance = new StableFactory();

    /**
     * Maps a key to a prototype that is cloned on each create, so the stored object itself is
     * never handed out.
     */
    private Map xmlMap = new HashMap();

    private Map webletMap = new HashMap();

    /**
     * Maps a key to a class that createNewObject instantiates reflectively.
     */
    private Map someClassMap = new HashMap();

    /**
     * Linked hash sets keep registration order and drop duplicate names, so a name registered
     * twice appears once, at its first position.
     */
    private Set javascriptFiles = new LinkedHashSet();
    private Set javascriptChartFiles = new LinkedHashSet();
    private Set javascriptChartFiles4IE = new LinkedHashSet();

    private Set javascriptFiles4Mobile = new LinkedHashSet();

    private Set javascriptFiles4FS = new LinkedHashSet();

    private Set cssFiles = new LinkedHashSet();
    private Set cssFiles4Mobile = new LinkedHashSet();

    /**
     * Stays null until registerDefaultNameSpace is called.
     */
    private NameSpace nameSpace;

    // 组件类又定义
    private Class submitButtonClass, appendRowClass, deleteRowClass, treeNodeButtonClass;

    public static StableFactory getInstance() {
        return instance;
    }

    private StableFactory() {

    }

    public static void registerXMLDescription(String key, XMLable xmlable) {
        instance.xmlMap.put(key, xmlable);
    }

    public static XMLable createXmlObject(String key) {
        // An unknown key throws, while a prototype that refuses cloning yields null, so callers
        // can tell the two cases apart.
        XMLable xmlable = (XMLable) instance.xmlMap.get(key);
        if (xmlable != null) {
            try {
                return (XMLable) xmlable.clone();
            } catch (CloneNotSupportedException ce) {
                return null;
            }
        } else {
            throw new RuntimeException("Class not found : " + key);
        }
    }

    public static void registerSubmitButtonClass(Class submitButton) {
        instance.submitButtonClass = submitButton;
    }

    public static Class getSubmitButtonClazz() {
        return instance.submitButtonClass;
    }

    public static void registerAppendRowButtonClass(Class appendRow) {
        instance.appendRowClass = appendRow;
    }

    public static Class getAppendRowButtonClass() {
        return instance.appendRowClass;
    }

    public static void registerDeleteRowButtonClass(Class deleteRow) {
        instance.deleteRowClass = deleteRow;
    }

    public static Class getDeleteRowButtonClass() {
        return instance.deleteRowClass;
    }

    public static void registerTreeNodeButtonClass(Class treeButton) {
        instance.treeNodeButtonClass = treeButton;
    }

    public static Class getTreeNodeButtonClass() {
        return instance.treeNodeButtonClass;
    }

    public static void registerDefaultNameSpace(NameSpace space) {
        instance.nameSpace = space;
    }

    public static NameSpace getDefaultNameSpace() {
        return instance.nameSpace;
    }

    /**
     * A null array throws NullPointerException; an empty array adds nothing.
     */
    public static void registerFiles4WebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.javascriptFiles.add(files[i]);
        }
    }

    public static String[] getFiles4WebClient() {
        // Each call returns a new array in registration order, so changing it does not affect the
        // registry.
        return (String[]) instance.javascriptFiles.toArray(new String[instance.javascriptFiles.size()]);
    }

    public static void registerChartFiles4WebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.javascriptChartFiles.add(files[i]);
        }
    }

    public static String[] getChartFiles4WebClient() {
        return (String[]) instance.javascriptChartFiles.toArray(new String[instance.javascriptChartFiles.size()]);
    }

    public static void registerFSFiles4WebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.javascriptFiles4FS.add(files[i]);
        }
    }

    public static String[] getFSFiles4WebClient() {
        return (String[]) instance.javascriptFiles4FS.toArray(new String[instance.javascriptFiles4FS.size()]);
    }

    public static void registerChartFiles4IEWebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.javascriptChartFiles4IE.add(files[i]);
        }
    }

    public static String[] getChartFiles4IEWebClient() {
        return (String[]) instance.javascriptChartFiles4IE.toArray(new String[instance.javascriptChartFiles4IE.size()]);
    }

    public static void registerFiles4MobileWebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.javascriptFiles4Mobile.add(files[i]);
        }
    }

    public static String[] getFiles4MobileWebClient() {
        return (String[]) instance.javascriptFiles4Mobile.toArray(new String[instance.javascriptFiles4Mobile.size()]);
    }
    
    public static void registerCssFiles4WebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.cssFiles.add(files[i]);
        }
    }

    public static String[] getCssFiles4WebClient() {
        return (String[]) instance.cssFiles.toArray(new String[instance.cssFiles.size()]);
    }
    
    public static void registerCssFiles4MobileWebClient(String[] files) {
        for (int i = 0; i < files.length; i++) {
            instance.cssFiles4Mobile.add(files[i]);
        }
    }

    public static String[] getCssFiles4MobileWebClient() {
        return (String[]) instance.cssFiles4Mobile.toArray(new String[instance.cssFiles4Mobile.size()]);
    }

    //~ ClassName与class的相互注册
    public static void registerObDescription(String key, Class ob) {
        instance.someClassMap.put(key, ob);
    }

    public static Object createNewObject(String key) {
        Class ob = (Class) instance.someClassMap.get(key);
        if (ob != null) {
            try {
                // Needs an accessible no-argument constructor; any failure during construction
                // returns null rather than throwing.
                return ob.newInstance();
            } catch (Exception e) {
                return null;
            }
        } else {
            throw new RuntimeException("Class not found : " + key);
        }
    }

    public static Object createNewObject(String key, Object[] objectArray) {
        return createNewObject(key, objectArray, new HashMap());
    }

    /**
     * Parameter types for the constructor lookup come from classMap keyed by the argument index as
     * a string ("0", "1", …), falling back to each argument's runtime class. For example,
     * arguments {"a", new HashMap()} with classMap {"1" → Map.class} give the types (String, Map).
     */
    public static Object createNewObject(String key, Object[] objectArray, HashMap classMap) {
        Class ob = (Class) instance.someClassMap.get(key);
        if (ob != null) {
            try {
                int len = objectArray.length;
                Class[] classArray = new Class[len];
                for (int i = 0; i < len; i++) {
                    // An argument that is null and has no classMap entry raises
                    // NullPointerException here, which ends in the RuntimeException below.
                    Class cl = (Class) classMap.get(String.valueOf(i));
                    classArray[i] = dealWithPrimitvie(cl == null ? objectArray[i].getClass() : cl);
                }

                Object retOb = null;

                return ob.getConstructor(classArray).newInstance(objectArray);
            } catch (Exception e) {
                // Any reflective failure, such as no matching constructor, is reported with the
                // same message as an unknown key.
                throw new RuntimeException("Class not found : " + key);
            }
        } else {
            throw new RuntimeException("Class not found : " + key);
        }
    }

    /**
     * Turns a wrapper class into its primitive by reading its static TYPE field, for example
     * Integer.class becomes int.class, so a constructor declared with int is matched. Classes
     * without that field, such as String or Map, come back unchanged.
     */
    private static Class dealWithPrimitvie(Class cl) {
        try {
            return cl == null ? cl : (Class) cl.getField("TYPE").get(null);
        } catch (Exception e) {
            return cl;
        }
    }

    //~ Weblet相关
    public static void registerWeblet(String key, Class ob) {
        instance.webletMap.put(key, ob);
    }

    /**
     * Picks the constructor from the argument count. One String argument selects a (String)
     * constructor, and two arguments whose first is a String select a (String, Map) constructor.
     * Any other shape, an unknown key or any reflective failure, including a null array, returns
     * null.
     */
    public static Weblet createWeblet(String key, Object[] ob) {
        Class cl = (Class) instance.webletMap.get(key);
        if (cl != null) {
            try {
                if (ob.length == 1 && ob[0] instanceof String) {
                    // The String and Map classes are loaded on first use and cached in the static
                    // fields below.
                    return (Weblet) cl.getDeclaredConstructor(new Class[]{stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass}).newInstance(new Object[]{ob[0]});
                } else if (ob.length == 2 && (ob[0] instanceof String)) {
                    return (Weblet) cl.getDeclaredConstructor(new Class[]{stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, mapClass == null ? (mapClass = loadClass("java.util.Map")) : mapClass}).newInstance(new Object[]{ob[0], ob[1]});
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }


    /**
     * Load class.
     *
     * @param clazz class name
     * @return Class class
     */
    static Class loadClass(String clazz) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the original exception
            // attached as its cause.
            return Class.forName(clazz);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Lazily filled caches for loadClass results, used only by createWeblet.
     */
    static Class stringClass;
    static Class mapClass;
}
