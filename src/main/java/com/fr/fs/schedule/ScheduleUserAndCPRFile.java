/*
 * Keeps a map from user name to the cpr file path of that user's scheduled task, and stores it as
 * XML. writeXML emits one UserAndCprFile element per entry inside a ScheduleUserAndCPRFile
 * element, and readXML rebuilds the map from those elements. readFileContent reads into a fresh
 * instance, and errorHandler supplies an empty one when reading fails.
 */
package com.fr.fs.schedule;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 根据用户名得到相应的定时任务的生成cpr文件路径
 */
public class ScheduleUserAndCPRFile implements Serializable, XMLWriter, XMLFileReader, XMLReadable {

    private static final long serialVersionUID = 1L;

    // 用户名以及对应的定时任务cpr文件路径
    private Map userAndCprMap;

    public ScheduleUserAndCPRFile() {
        userAndCprMap = new HashMap();
    }

    /**
     * 根据用户名获取相应的定时任务cpr文件
     *
     * @param username 用户名
     * @return 返回cpr文件路径
     */
    public String getPath(String username) {
        // Unknown users and users stored with a null path both give an empty string; hasUser tells
        // them apart.
        if (userAndCprMap.get(username) == null) return "";
        return String.valueOf(userAndCprMap.get(username));
    }

    /**
     * 增加用户名以及对应的路径
     *
     * @param username 用户名
     * @param cprPath  cpr文件路径
     */
    public void addPath(String username, String cprPath) {
        userAndCprMap.put(username, cprPath);
    }

    public boolean hasUser(String username) {
        return userAndCprMap.containsKey(username);
    }

    public boolean isEmpty() {
        return userAndCprMap.isEmpty();
    }

    public void readXML(XMLableReader reader) {
        // Called for each node; only UserAndCprFile children are used and other tags are ignored.
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "UserAndCprFile")) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isAttr()) {
                        String userName = reader.getAttrAsString("username", null);
                        String cprPath = reader.getAttrAsString("cprpath", null);
                        // An entry that lacks either attribute is skipped rather than stored with
                        // a null.
                        if (userName == null || cprPath == null) {
                            return;
                        }
                        userAndCprMap.put(userName, cprPath);
                    }
                }
            });
        }
    }

    public Object readFileContent(XMLableReader reader) {
        ScheduleUserAndCPRFile userAndCPRFile = new ScheduleUserAndCPRFile();
        reader.readXMLObject(userAndCPRFile);
        return userAndCPRFile;
    }

    public Object errorHandler() {
        return new ScheduleUserAndCPRFile();
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ScheduleUserAndCPRFile");
        // Entries are written in HashMap iteration order, which is unspecified, so the element
        // order can change between saves.
        for (Iterator iter = userAndCprMap.keySet().iterator(); iter.hasNext(); ) {
            String userName = String.valueOf(iter.next());
            String cprPath = String.valueOf(userAndCprMap.get(userName));
            writer.startTAG("UserAndCprFile").attr("username", userName).attr("cprpath", cprPath);
            writer.end();
        }
        writer.end();
    }

}
