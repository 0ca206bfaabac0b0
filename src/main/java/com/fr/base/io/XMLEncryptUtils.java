/*
 * Keeps one process-wide key and uses it to encrypt template text and reverse that. The key is
 * loaded once at class initialization from the "encryption.key" resource of the current Env. The
 * text is DES-encrypted into base64 and prefixed with the "<FREncrypted>" marker. The marker alone
 * decides whether content counts as already encrypted, and an empty key turns encryption off, so
 * the stream methods then return their input unchanged. The directory walkers apply the
 * single-file methods recursively to files ending in .cpt or .frm. setKEY changes the key in
 * memory and then persists it in encoded form.
 */
package com.fr.base.io;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import java.util.Base64;

/**
 * 模板文件加密解密工具
 */
public class XMLEncryptUtils {
    //cpt文件中如果第一个字符串是这个，就认为是密码隐藏了的
    public static final String XML_TAG = "<FREncrypted>";
    
    public static final String KEY_NAME = "encryption.key";

    
    /**
     * Read once when the class loads. readKey turns any failure into an empty string, which
     * isCptEncoded and every encrypt or decrypt path treat as "no encryption". setKEY is the only
     * other place that changes it.
     */
    private static String KEY = XMLEncryptUtils.readKey();
    
    //如果key非空，则认为是加密了的
    public static boolean isCptEncoded() {
        return StringUtils.isNotEmpty(KEY);
    }

    /**
     * Applies passwordDecode to the argument before comparing, so a match needs the encoded form
     * of the current key.
     */
    public static boolean checkVaild(String plainKey) {
        return ComparatorUtils.equals(CodeUtils.passwordDecode(plainKey), KEY);
    }
    
    /**
     * Returns empty when the resource is missing or reading fails. Non-empty content is passed
     * through passwordDecode, mirroring the passwordEncode in setKEY.
     */
    private static String readKey() {
        String key = StringUtils.EMPTY;
        
        try{
            Env currentEnv = FRContext.getCurrentEnv();
            InputStream cread = currentEnv.readBean(KEY_NAME, "resources");
            if(cread != null) {
                key = readStreamAsString(cread);
                if(StringUtils.isNotEmpty(key)) {
                    key = CodeUtils.passwordDecode(key);
                }
            }
        }catch(Exception e){
            //读取失败时视为未加密
        }
        
        return key;
    }
    
    /**
     * The in-memory key is replaced before persisting. If writing fails, the new key still applies
     * in this process, and only the log shows that it was not saved.
     */
    public static void setKEY(String key) {
        XMLEncryptUtils.KEY = key;
        
        try{
            Env currentEnv = FRContext.getCurrentEnv();
            OutputStream cwrite = currentEnv.writeBean(KEY_NAME, "resources");
            writeToOutputStream(CodeUtils.passwordEncode(key), cwrite);            
        }catch(Exception e){
            //写入失败时记录日志
            FRContext.getLogger().error(e.getMessage());
        }
		
	}    
    
    public static String getKEY() {
        return KEY;
    }

    /**
     * Only builds the path by joining the Env path with "reportlets"; nothing is created or
     * checked on disk.
     */
    public static File getReportletFolder(){
        Env currentEnv = FRContext.getCurrentEnv();        
        return new File(StableUtils.pathJoin(new String[]{currentEnv.getPath(), "reportlets"}));
    }
   
    /**
     * Builds a DES key from a SHA1PRNG generator seeded with the string's bytes. getEncCode and
     * getDesCode call this separately, so decryption depends on the seeded generator producing the
     * same key for the same string.
     */
    private static Key getKey(String key) {
        Key desKey = null;
        KeyGenerator keyGen = null;
        try {
            keyGen = KeyGenerator.getInstance("DES");
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(key.getBytes());
            keyGen.init(random);
        } catch (Exception e) {
            e.printStackTrace();
        }
        desKey = keyGen.generateKey();
        return desKey;
    }

    /**
     * 用key加密字符串，返回base64编码的字串
     * @param value 字符串型的值
     * @param key 加密Key
     * @return 字符串型可读编码
     */
    public static String getEncString(String value, String key) {
        // Turns the UTF-8 bytes of value into DES ciphertext, then into base64 text. Any exception
        // is printed and gives an empty string.
        Base64.Encoder base64en = Base64.getEncoder();
        String retValue = StringUtils.EMPTY;
        try {
            retValue = base64en.encodeToString(getEncCode(value.getBytes("UTF8"),
                    key));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            base64en = null;
        }
        return retValue;
    }

    /**
     * 将base64处理过的字串进行解密
     * @param value 字符串型的值
     * @param key 解密Key
     * @return 解密后的字符串
     */
    public static String getDesString(String value, String key) {
        // The MIME decoder skips line separators and other characters outside the base64 alphabet.
        // A decode or decrypt failure, including a null from getDesCode, ends in an empty string.
        Base64.Decoder base64De = Base64.getMimeDecoder();
        String retValue = StringUtils.EMPTY;
        try {
            byte[] enc = getDesCode(base64De.decode(value), key);
            retValue = new String(enc, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            base64De = null;
        }
        return retValue;
    }

    /**
     * 加密处理
     */
    private static byte[] getEncCode(byte[] byteS, String key) {
        // Returns null when the cipher cannot be set up or the data cannot be processed; the
        // exception is only printed.
        byte[] retByte = null;
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
            retByte = cipher.doFinal(byteS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retByte;
    }

    /**
     * 解密处理
     */
    private static byte[] getDesCode(byte[] byteD, String key) {
        // Same shape as getEncCode but in decrypt mode; data that was not encrypted with this key
        // makes doFinal throw, and null is returned.
        byte[] retByte = null;
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, getKey(key));
            retByte = cipher.doFinal(byteD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retByte;
    }
    
	/**
     * 将指定目录下，所有的CPT或FRM统一进行加密
     * @param encodeRoot 根目录
     */
    public static void encodeAllFile(File encodeRoot) {
        // listFiles returns null for a non-directory or an unreadable one, which ends the walk
        // there. The name test is case-sensitive, so a file ending in ".CPT" is skipped.
        File[] roots = encodeRoot.listFiles();
        if(roots == null) {
            return;
        }
        for(int i = 0; i < roots.length; i++) {
        	if(roots[i].isDirectory()){
                encodeAllFile(roots[i]);
            }else{
            	if(roots[i].getName().endsWith(".cpt") || roots[i].getName().endsWith(".frm")){
            		encodeSingleFile(roots[i]);
            	}
            }
        }
    }
    
    /**
     * 将指定目录下，所有的CPT或FRM统一进行解密
     * @param decodeRoot 根目录
     */
    public static void decodeAllFile(File decodeRoot) {
        // Mirrors encodeAllFile, sending matching files to decodeSingleFile instead.
        File[] roots = decodeRoot.listFiles();
        if(roots == null) {
            return;
        }
        for(int i = 0; i < roots.length; i++) {
            if(roots[i].isDirectory()) {
                decodeAllFile(roots[i]);
            }else{
            	if(roots[i].getName().endsWith(".cpt") || roots[i].getName().endsWith(".frm")){
            		decodeSingleFile(roots[i]);
            	}
            }
        }
    }

    /**
     * 解密单个文件
     * @param decodeFile 要解密的文件
     */
    public static void decodeSingleFile(File decodeFile) {
        // Acts only when the marker is present and a key is set. Every marker occurrence is
        // removed before decrypting, and an empty result, as any failure gives, leaves the file
        // untouched.
        String content = readFileAsString(decodeFile);
        if(content.indexOf(XML_TAG) != -1 && !StringUtils.isEmpty(KEY)) {
            content = content.replaceAll(XML_TAG, StringUtils.EMPTY);
            content = XMLEncryptUtils.getDesString(content, KEY);
            if(StringUtils.isNotEmpty(content)) {
                writeToFile(content, decodeFile);
            }
        }
    }
    
    /**
     * 解密InputStream中的数据，并返回解密后的InputStream
     * @param is 输入流
     * @return InputStream
     */
    public static InputStream decodeInputStream(InputStream is) {
        // With no key the original stream is returned unread. Otherwise it is read fully as UTF-8,
        // so even unmarked content comes back as a new stream over the same text.
        try{
            if(StringUtils.isEmpty(KEY)) {
                return is;
            }
            
            String content = readStreamAsString(is);
            if(content.indexOf(XML_TAG) == -1) {
                return new ByteArrayInputStream(content.getBytes("utf-8"));
            }
            content = content.replaceAll(XML_TAG, "");
            content = XMLEncryptUtils.getDesString(content, KEY);
    
            return new ByteArrayInputStream(content.getBytes("utf-8"));
        }catch(Exception e) {
            FRContext.getLogger().error(Inter.getLocText("ECP_decode_failed") + e.getMessage());
        }
        
        return is;
    }

    /**
     * 加密InputStream中的数据，并返回加密后的InputStream
     * @param is 输入流
     * @return InputStream
     */
    public static InputStream encodeInputStream(InputStream is) {
        // Content that already has the marker passes through unchanged, so encryption is never
        // applied twice. Otherwise the result is the marker followed by the base64 ciphertext, as
        // UTF-8 bytes.
        try{
            if(StringUtils.isEmpty(KEY)) {
                return is;
            }
            
            String content = readStreamAsString(is);
            if(content.indexOf(XML_TAG) != -1) {
                return new ByteArrayInputStream(content.getBytes("utf-8"));
            }
            content = XML_TAG + XMLEncryptUtils.getEncString(content, KEY);
            
            return new ByteArrayInputStream(content.getBytes("utf-8"));
        }catch(Exception e) {
            FRContext.getLogger().error(Inter.getLocText("ECP_encode_failed") + e.getMessage());
        }
        return is;
    }
    
    /**
     * 加密单个文件
     * @param encodeFile 要加密的文件
     */
    public static void encodeSingleFile(File encodeFile) {
        // Skipped when the file already carries the marker or no key is set; otherwise the file is
        // rewritten as the marker followed by the ciphertext.
        String content = readFileAsString(encodeFile);
        if(content.indexOf(XML_TAG) == -1 && !StringUtils.isEmpty(KEY)) {
            content = XMLEncryptUtils.getEncString(content, KEY);
            writeToFile(XML_TAG + content, encodeFile);
        }
    }

    /**
     * Writes the text as UTF-8. Closing the BufferedWriter also closes the given stream, and write
     * errors are logged rather than thrown.
     */
    private static void writeToOutputStream(String content, OutputStream fos) {
        BufferedWriter bf = null;
        try{
	        OutputStreamWriter out = new OutputStreamWriter(fos, "utf-8");
	        bf = new BufferedWriter(out);
	        bf.write(content);
        }catch(Exception e){
            FRContext.getLogger().error(e.getMessage());
        }finally{
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /***************** 文件读写内容 *****************/
    private static void writeToFile(String content, File targetFile) {
        // FileOutputStream truncates the target before writing. A path that cannot be opened is
        // ignored without a log entry.
        try{
        	OutputStream fos = new FileOutputStream(targetFile);
        	writeToOutputStream(content, fos);
        }catch(FileNotFoundException e){
        }
    }
    
    /**
     * A missing file is logged and read as an empty string.
     */
    private static String readFileAsString(File sourceFile) {
        try{
            return readStreamAsString(new FileInputStream(sourceFile));
        }catch(FileNotFoundException e){
            FRContext.getLogger().error(e.getMessage());
        }
        return StringUtils.EMPTY;
    }
    
    /**
     * Reads the stream as UTF-8; the empty result comes only from an UnsupportedEncodingException.
     */
    private static String readStreamAsString(InputStream fis) {
        try {
            return Utils.inputStream2String(fis, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        
        return StringUtils.EMPTY;
    }
}
