/*
 * Base for documents saved as XML that may be encrypted. export builds the XML in memory: the
 * subclass's opening tag, mainContent, then a designer-version tag and a preview-type tag. It
 * passes the bytes through XMLEncryptUtils.encodeInputStream, which leaves them unchanged when no
 * key is set, and writes the result to the caller's stream. readExtra is the reading counterpart
 * for the two extra tags, while readStream is left to subclasses. previewType is one of the three
 * constants; its int default of 0 equals DEFAULT_PREVIEW_TYPE.
 */
package com.fr.base.io;

import com.fr.base.FRContext;
import com.fr.data.AbstractTableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * 用于加密传输的输入输出操作
 */
public abstract class IOFile extends AbstractTableDataSource {

	/**
	 * Stays null until readExtra finds a DesignerVersion attribute, so getXMLDesignerVersion
	 * returns null for content without one.
	 */
	private String designerVersion = null; 
	/** 报表块预览类型 */
	private int previewType;
	
	/* 默认预览形式 */
	public static final int DEFAULT_PREVIEW_TYPE = 0;
	
	/* 写报预览形式 */
	public static final int WRITE_PREVIEW_TYPE = 1;
	
	/* 报表块分析预览 */
	public static final int ANA_PREVIEW_TYPE = 2;
    
    /**
     * 读取传输
     * @param cis 输入流
     */
    public abstract void readStream(InputStream cis) throws Exception;

    /**
     * 输出到流，内容按需加密
     * @param out 输出流
     * @return 是否成功
     */
    public boolean export(OutputStream out) throws Exception {
        // The whole document is buffered first, because encodeInputStream reads its input as one
        // string before it can add the marker and encrypt.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(bo);
        writer.startTAG(openTag());
        mainContent(writer);

        writeExtra(writer);

        writer.end();

        writer.flush();
        writer.close();

        // When XMLEncryptUtils has no key, this stream yields the XML bytes unchanged.
        InputStream cis = XMLEncryptUtils.encodeInputStream(new ByteArrayInputStream(bo.toByteArray()));
        ByteArrayOutputStream bis = new ByteArrayOutputStream();

        // Copies the encoded stream one byte at a time into a second buffer, which is then written
        // to out in a single call.
        int len;
        while ((len = cis.read()) != -1) {
            bis.write(len);
        }

        // out is flushed and closed here, so the caller cannot write to it afterwards. The result
        // is true whenever this point is reached; failures arrive as exceptions instead.
        bis.writeTo(out);
        out.flush();
        out.close();
        bis.flush();
        bis.close();

        return true;
    }
    /**
     * 标签
     * @return 标签名
     */
    protected abstract String openTag();
    /**
     * 表单内容
     * @param writer xml writer
     */
    protected abstract void mainContent(XMLPrintWriter writer);

    /**
     * 读额外的属性
     * @param reader xml reader
     */
    protected void readExtra(XMLableReader reader) {
        // Only child nodes are read; the call does nothing on the element itself.
        if (!reader.isChildNode()) {
            return;
        }

        // A newer-looking version only logs a warning; reading still goes on.
        String version = reader.getAttrAsString("DesignerVersion", null);
        if (version != null) {
            designerVersion = version;
            if (isHigherThanCurrent(designerVersion)) {
            	FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Server-version-warging"));
            }
        }   
        
        // Each child node this runs on overwrites previewType, falling back to
        // DEFAULT_PREVIEW_TYPE when the attribute is absent. The value left is the one from the
        // last such node, and writeExtra places the PreviewType tag after DesignerVersion.
        previewType = reader.getAttrAsInt("PreviewType", DEFAULT_PREVIEW_TYPE);
    }

    /**
     * 获取xml中记录的设计器版本
     *
     * @return 设计器版本
     */
    public String getXMLDesignerVersion(){
    	return designerVersion;
    }
    
    /**
     * A blank version gives false. Otherwise the result is true only when ComparatorUtils.compare
     * ranks the version above the same constant that writeExtra stamps.
     */
    protected boolean isHigherThanCurrent(String version){
        if (StringUtils.isBlank(version)) {
        	return false;
        }
        if(ComparatorUtils.compare(version,"HAF") > 0 ){
        	return true;
        }
        return false;
    }
    
    /**
     * 写额外的属性
     * @param writer xml writer
     */
    private void writeExtra(XMLPrintWriter writer) {
        // Writes two sibling child tags, each carrying an attribute with the tag's own name, which
        // is the attribute readExtra reads back.
        writer.startTAG("DesignerVersion").attr("DesignerVersion", "HAF");
        writer.end();
        //记录当前报表块预览类型
        writer.startTAG("PreviewType").attr("PreviewType", previewType);
        writer.end();
    }
    
    /**
     * 获得预览类型
     * @return 预览类型
     */
    public int getPreviewType(){
    	return previewType;
    }
    
    /**
     * 设置预览类型
     * @param previewType 预览类型
     */
    public void setPreviewType(int previewType){
    	this.previewType = previewType;
    }
}
