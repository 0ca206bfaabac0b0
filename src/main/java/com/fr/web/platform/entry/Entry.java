package com.fr.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Types;

/**
 * An entry of the platform's directory: a folder, a reportlet, a file, a link... Entries form a
 * tree through their parent's id (-1 at the top); each kind has a table of its own.
 */
public abstract class Entry extends DAOBean {
    public static final int FOLDERENTRY = 0;
    public static final int REPORTLETENTRY = 1;
    public static final int FILEENTRY = 2;
    public static final int URLENTRY = 3;
    public static final int PROCESSENTRY = 4;
    public static final int FASTQUERYENTRY = 5;
    public static final int ANALYSISENTRY = 6;
    public static final int BIREPORTENTRY = 7;

    protected long parentId = -1;
    protected String displayName;
    protected String description;
    protected long sortindex;
    /**
     * What the entry opens: a reportlet's path, a file's path, a URL...; none for a folder.
     */
    protected String path;

    protected Entry() {
    }

    protected Entry(long parentId, String displayName, String path, String description) {
        this.parentId = parentId;
        this.displayName = displayName;
        this.path = path;
        this.description = description;
    }

    /**
     * The table of an entry kind: the columns of every entry.
     */
    protected static ObjectTableMapper createTableMapper(Class entryClass, String tableName) {
        return new ObjectTableMapper(entryClass, new Table(tableName), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("displayName", Types.VARCHAR, new ColumnSize(255)),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1023)),
                new CommonFieldColumnMapper("sortindex", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(1023))
        });
    }

    /**
     * The kind of the entry, one of the constants above.
     */
    public abstract int getEntryType();

    /**
     * Where a browser opens the entry, or null when it can't be opened (a folder).
     *
     * @param servletURL the URL of the report servlet
     */
    public abstract String createShowURL(String servletURL);

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public long getSortindex() {
        return sortindex;
    }

    public void setSortindex(long sortindex) {
        this.sortindex = sortindex;
    }

    public String getPath() {
        return path;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("type", getEntryType());
        jo.put("text", displayName);
        jo.put("pId", parentId);
        jo.put("description", description);
        jo.put("path", path);
        jo.put("isParent", getEntryType() == FOLDERENTRY);
        return jo;
    }

    protected static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
