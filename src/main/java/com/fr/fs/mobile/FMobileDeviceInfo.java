/*
 * Holds one mobile device's MAC address, name and verification flag, and converts it to and from
 * an XML element and to a JSON string. readXML and writeXML use the same attribute names, so an
 * element that has been written reads back into the same field values.
 */
package com.fr.fs.mobile;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 记录移动设备信息
 */
public class FMobileDeviceInfo implements XMLable{
    private static final long serialVersionUID = 1L;
    /**
     * Element name used by writeXML; readXML does not check the tag, so the caller decides which
     * element is read.
     */
    public static String XML_TAG = "devInfo";
    // 设备mac地址
    private String macAddress;
    // 设备名
    private String devName;
    // 此设备是否通过验证
    private boolean isPassed;

    public FMobileDeviceInfo() {
        super();
    }

    public FMobileDeviceInfo(String macAdress, String devName, boolean isPassed) {
        this.macAddress = macAdress;
        this.devName = devName;
        this.isPassed = isPassed;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAdress) {
        this.macAddress = macAdress;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public boolean isPassed() {
        return isPassed;
    }

    public void setPassed(boolean isPassed) {
        this.isPassed = isPassed;
    }

    /**
     * Reads the object from XML reader.
     * @param reader the XML reader
     */
    public void readXML(XMLableReader reader) {
        // Attributes are read only when the reader is on them; a missing attribute leaves devName
        // and macAddress null and isPassed false.
        if (reader.isAttr()) {
            this.devName = reader.getAttrAsString("devName", null);
            // The key is spelled macAdress here and in writeXML; both must change together or
            // stored addresses stop loading.
            this.macAddress = reader.getAttrAsString("macAdress", null);
            this.isPassed = reader.getAttrAsBoolean("isPassed", false);
        }
    }

    /**
     * Writes object to Writer
     * @param writer the XML writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("macAdress", macAddress);
        writer.attr("devName", devName);
        writer.attr("isPassed", isPassed);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException{
        // The setters copy the same values onto the shallow copy, so the strings are shared rather
        // than duplicated.
        FMobileDeviceInfo clone = (FMobileDeviceInfo)super.clone();
        clone.setDevName(this.devName);
        clone.setMacAddress(this.macAddress);
        clone.setPassed(this.isPassed);
        return clone;
    }

    /**
     * 
     * 返回字符串   例如：{"macaddress":"56a78-98","devname":"XXX平板","ispassed":true}
     */
    public String toString(){
        JSONObject jsonObject = new JSONObject();
        try{
            // Keys are lower-case, unlike the XML attributes.
            jsonObject.put("macaddress", macAddress);
            jsonObject.put("devname", devName);
            jsonObject.put("ispassed", isPassed);
        }catch (JSONException e){
            // If building the JSON fails, falls back to Object.toString instead of throwing.
            return super.toString();
        }
        return jsonObject.toString();
    }
}
