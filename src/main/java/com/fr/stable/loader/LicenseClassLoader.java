/*
 * Loads classes from classpath resources, DES-decrypting any class whose name ends in
 * FRCoreContext and reading every other class file as plain bytecode. loadClass returns an
 * already-defined class, hands java.* names to the system loader, and otherwise calls findClass,
 * which gets bytes from decrypt and defines them in this loader. Resources are looked up through
 * the StableUtils class, which is cached lazily in stableUtilsClass, and each class found or
 * defined is also recorded in the shared static table.
 */
package com.fr.stable.loader;

import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class LicenseClassLoader extends ClassLoader {
	/**
	 * Static, so every instance of this loader shares it; it maps class name to Class and is
	 * written on each java.* lookup and each findClass.
	 */
	private static Hashtable loadClassHashTable = new Hashtable();

	/**
	 * 在已加载的类中搜索类名，java.开头的类交给系统类加载器，
	 * 其余的调用findClass查找类，不对类做解析处理
	 * 
	 * @param name
	 *            类名
	 * 
	 * @return 返回查找到的类
	 */
	public Class loadClass(String name) throws ClassNotFoundException {
		return loadClass(name, false);
	}

	public synchronized Class loadClass(String name, boolean resolve)
			throws ClassNotFoundException {
		try {
			Class c = findLoadedClass(name);
			if (c != null)
				return c;

			// Only java.* names skip findClass, so javax.* and all other classes are read as
			// resources by this loader rather than passed to a parent.
			if (name.startsWith("java.")) {
				c = findSystemClass(name);
				loadClassHashTable.put(name, c);
				return c;
			}

			try {
				// Any Exception from findClass is dropped here, so c stays null and null is what
				// gets returned.
				c = findClass(name);
			} catch (Exception ex) {
			}

			if (resolve && c != null)
				resolveClass(c);

			return c;
		} catch (Exception e) {
			throw new ClassNotFoundException(e.toString());
		}
	}

	/**
	 * 解密类文件，并将其存入缓存，同时返回该类。
	 * 
	 * @param name
	 *            类名
	 * 
	 * @return 返回获得的类
	 */
	public Class findClass(String name) {
		byte[] classBytes = new byte[0];
		Class cls;

		try {
			classBytes = decrypt(name);
		} catch (Exception ex) {

		}

		cls = defineClass(name, classBytes, 0, classBytes.length);
		loadClassHashTable.put(name, cls);
		return cls;
	}

	/**
	 * 将按'.'分离的类名转成'/'分隔的路径，读取对应的类文件，FRCoreContext类用DES解密
	 * 
	 * @param name
	 *            类名
	 * 
	 * @return 类文件的二进制数据
	 */
	private byte[] decrypt(String name) throws Exception {
		byte classBytes[] = null;
		// For example com.fr.a.FRCoreContext is split on dots, joined with / and given a leading
		// /, giving an absolute resource path that the endsWith test checks before .class is
		// added.
		String clsFile = StringUtils.perfectStart(StableUtils.join(
				name.split("\\."), "/"), "/");

		if (clsFile.endsWith("FRCoreContext")) {
			clsFile = clsFile + ".class";

			// 读取加密的类文件
			InputStream tmpInstream = (stableUtilsClass == null ? (stableUtilsClass = LicenseClassLoader.findClassByName("com.fr.stable.StableUtils")) : stableUtilsClass).getResourceAsStream(clsFile);

			classBytes = new byte[tmpInstream.available()];
			tmpInstream.read(classBytes);
			tmpInstream.close();

			// decrypt class file
			SecureRandom random = new SecureRandom();

			tmpInstream = (stableUtilsClass == null ? (stableUtilsClass = LicenseClassLoader.findClassByName("com.fr.stable.StableUtils")) : stableUtilsClass).getResourceAsStream("/com/fr/stable/loader/key.txt");
			byte keyBytes[] = new byte[tmpInstream.available()];
			tmpInstream.read(keyBytes);
			tmpInstream.close();

			// DESKeySpec uses the first 8 bytes of key.txt and throws InvalidKeyException if there
			// are fewer; findClass swallows that exception.
			DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

			Cipher desCipher;

			// 将desCipher设置为DES解密算法
			desCipher = Cipher.getInstance("DES");
			desCipher.init(Cipher.DECRYPT_MODE, secretKey, random);

			classBytes = desCipher.doFinal(classBytes);
		} else {
			// 使用javac编译，保存后不加密使用
			clsFile = clsFile + ".class";
			InputStream tmpInstream = (stableUtilsClass == null ? (stableUtilsClass = LicenseClassLoader.findClassByName("com.fr.stable.StableUtils")) : stableUtilsClass).getResourceAsStream(clsFile);

			classBytes = new byte[tmpInstream.available()];

			tmpInstream.read(classBytes);
			tmpInstream.close();
		}

		return classBytes;
	}

	static Class stableUtilsClass;
	/**
	 * A missing class is rethrown as NoClassDefFoundError, with the original exception as its
	 * cause.
	 */
	static Class findClassByName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
