/*
 * Holds the format number of an XML document being read, plus a separate double version that
 * defaults to 6.5. Readers set xmlVersion from the stored text with setXmlVersionByString or
 * setXmlVersion. They then call the isAfter methods, each a >= comparison against one of the
 * increasing constants, to choose which older-format handling applies. Writing emits
 * current_version, not the value held by the instance.
 */
package com.fr.stable.xml;

import com.fr.stable.StableUtils;

import java.io.PrintWriter;

/*
 * 
 * 随着报表功能的升级，xml写出将会变得不兼容。
 * 所以，计划写出xml文档的时候都加上xml文档写出的版本号，
 * 需要读取的时候，也可以根据需要做一些兼容性的工作
 */
public class XMLVersion {
	/**
	 * Unrelated to xmlVersion; only getVersion and setVersion touch it.
	 */
	private double version = 6.5;
	
	/*
	 * 记录当前xml的版本号
	 */
	private long xmlVersion = 0; 

	public static final String XMLVERSION_ATTR = "xmlVersion";
	/**
	 * The constants increase in the order they are declared, so a document with a later number
	 * also passes every earlier isAfter test.
	 */
	public static final long CDATA_IN_WEBLOGIC_BUG_XML_Version = 20091127; //这是解决weblogic等中间件再xml文档读取的时候，读cdata的bug 而引入的新的xml文档版本号
	public static final long EM_CODE_XML_VERSION = 20091130; //ecf 乱码问题读xml版本
	
	public static final long IMAGE_CDATA_NO_NEWLINE_XML_VERSION = 20091224; // 图片base64数据前后不再加换行符
	public static final long REPORT_REFECT_FOR65_XML_VERSION = 20100331;
    public static final long REPORT_REFECT_FOR65_2_XML_VERSION = 20100901;
    public static final long REPORT_REFECT_FOR65_4_XML_VERSION = 20110206;
    public static final long UNIT_REFECT_XML_VERSION = 20110221; //支持unit变更而新引入的xml版本号
    public static final long REMOVE_COLUMN_ROW_FROM_FLOATELEMENT = 20111025;
    public static final long REPORT_REFECT_FOR7_0_XML_VERSION = 20120203; // 7.0版本
    public static final long REPORT_REFECT_FOR7_1_XML_VERSION = 20120529; // 7.1版本
    public static final long REPORT_REFECT_FOR7_0_3_XML_VERSION = 20130114; // 7.0.3版本
    public static final long PRIVILEGE_FOR7_0_5_XML_VERSION = 20131111;
    /**
     * This is what writeXMLVersion writes, and it equals the newest constant, so a document
     * written here passes every isAfter check.
     */
    public static final long current_version = PRIVILEGE_FOR7_0_5_XML_VERSION; // 当前版本

    /**
	 * 非c-e-v2的地方不要调用这个方法，判断是否支持读cpt的xml的bug修复bug
	 * @return xmlVersion >= CDATA_IN_WEBLOGIC_BUG_XML_Version
	 */
	public boolean isAfterCPT_XML_Version() {
		// While xmlVersion is still 0, as it is before any setter runs, this method and every
		// other isAfter method return false.
		return this.xmlVersion >= CDATA_IN_WEBLOGIC_BUG_XML_Version;
	}

	/**
	 * 用于判断导出的em代码解析是不是起作用
	 * @return xmlVersion >= EM_CODE_XML_VERSION
	 */
	public boolean isAfterEM_CODE_XML_VERSION() {
		return this.xmlVersion >= EM_CODE_XML_VERSION;
	}

    public boolean isAfterIMAGE_CDATA_NO_NEWLINE_XML_VERSION() {
        return this.xmlVersion >= IMAGE_CDATA_NO_NEWLINE_XML_VERSION;
    }

    /**
     * 报表6.5的版本进行的第一次反响兼容
     * @return 是否不早于该版本
     */
    public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
        return this.xmlVersion >= REPORT_REFECT_FOR65_XML_VERSION;
    }

    /**
     * 报表6.5版本进行的第二次反响兼容
     * @return 是否不早于该版本
     */
    public boolean isAfterREPORT_REFECT_FOR65_2_XML_VERSION() {
        return this.xmlVersion >= REPORT_REFECT_FOR65_2_XML_VERSION;
    }

    /**
     * @return 是否不早于该版本
     */
    public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION(){
        return this.xmlVersion >= REPORT_REFECT_FOR65_4_XML_VERSION;
    }

    /**
     * 支持unit变更而新引入的xml版本号
     * @return 是否不早于该版本
     */
    public boolean isAfterUNIT_REFECT_XML_VERSION() {
        // For example xmlVersion 20110221 passes this test but fails
        // isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT, whose constant 20111025 is larger.
        return this.xmlVersion >= UNIT_REFECT_XML_VERSION;
    }

    public boolean isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT(){
        return this.xmlVersion >= REMOVE_COLUMN_ROW_FROM_FLOATELEMENT;
    }

    /**
     * 起作用版本是支持7.0版本中的报表兼容
     * @return 是否不早于该版本
     */
    public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION(){
        return this.xmlVersion >= REPORT_REFECT_FOR7_0_XML_VERSION;
    }

    public boolean isAfterREPORT_REFECT_FOR7_1_XML_VERSION() {
        return this.xmlVersion >= REPORT_REFECT_FOR7_1_XML_VERSION;
    }

    /**
     * 支持7.0.3版本兼容
     * @return 是否不早于该版本
     */
    public boolean isAfterREPORT_REFECT_FOR7_0_3_XML_VERSION(){
        return this.xmlVersion >= REPORT_REFECT_FOR7_0_3_XML_VERSION;
    }

    /**
     * 支持7.0.5版本的兼容
     * @return 是否不早于该版本
     */
    public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
        return this.xmlVersion >= PRIVILEGE_FOR7_0_5_XML_VERSION;
    }

    /**
	 * 写xml版本号
	 * @param writer 写出目标
	 */
	public void writeXMLVersion(PrintWriter writer) {
		// Prints a whole XMLVersion element rather than the xmlVersion attribute, and reads none
		// of this object's fields.
		writer.print("<" + "XMLVersion>" + current_version + "</XMLVersion>");
	}

	public synchronized double getVersion() {
		return version;
	}

	public synchronized void setVersion(double version) {
		this.version = version;
	}

	public synchronized void setXmlVersionByString(String value) {
		// A value starting with this marker is taken as CDATA_IN_WEBLOGIC_BUG_XML_Version without
		// being parsed; a null value throws NullPointerException here.
		if (value.startsWith("FR_XML_CDATA_WEBLOGIC_BUG")) { //解析xml的时候，做特殊优化的针对20091127这个版本号
			this.setXmlVersion(CDATA_IN_WEBLOGIC_BUG_XML_Version);
		} else {
			// Any other text is parsed by StableUtils.string2Number and truncated to a long.
			this.setXmlVersion(StableUtils.string2Number(value).longValue());
		}
	}

	public synchronized void setXmlVersion(long xmlVersion) {
		this.xmlVersion = xmlVersion;
	}
}
