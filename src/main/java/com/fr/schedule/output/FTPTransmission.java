package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Types;

/**
 * Uploads the files of a run to a folder of an FTP server.
 */
public class FTPTransmission extends AbstractOutputFileAction {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "FTPTransmission";

    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FTPTransmission.class,
            new Table("fr_schedule_ftp"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20)),
            new CommonFieldColumnMapper("serverAddress", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("port", Types.INTEGER, new ColumnSize(10)),
            new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(255)),
            new CommonFieldColumnMapper("savePath", Types.VARCHAR, new ColumnSize(255))});

    private long id = -1;
    private String serverAddress;
    /**
     * 21 is the standard FTP port, and it is also the default when the JSON or XML gives none.
     */
    private int port = 21;
    private String username;
    private String password;
    private String savePath;

    public void doFileAction(File[] files) throws Exception {
        // One connection per file; the first failure stops the files after it.
        for (int i = 0; files != null && i < files.length; i++) {
            upload(files[i]);
        }
    }

    private void upload(File file) throws FTPException {
        InputStream in = null;
        OutputStream out = null;
        try {
            StringBuffer url = new StringBuffer("ftp://");
            if (StringUtils.isNotBlank(username)) {
                // User and password are URL-encoded, so characters such as @, : or / cannot break
                // the URL. With no username the URL carries no login.
                url.append(URLEncoder.encode(username, "UTF-8")).append(':')
                        .append(URLEncoder.encode(password == null ? "" : password, "UTF-8")).append('@');
            }
            url.append(serverAddress).append(':').append(port).append('/');
            if (StringUtils.isNotBlank(savePath)) {
                // Backslashes become slashes and leading slashes are dropped, then perfectEnd adds
                // the final slash: "\reports\daily" gives "reports/daily/".
                url.append(StringUtils.perfectEnd(savePath.replace('\\', '/').replaceAll("^/+", ""), "/"));
            }
            // URLEncoder writes a space as +, which an FTP path takes literally, hence %20.
            // ";type=i" asks for a binary transfer so the file's bytes are not altered.
            url.append(URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20")).append(";type=i");
            URLConnection conn = new URL(url.toString()).openConnection();
            conn.setDoOutput(true);
            // The transfer starts when the output stream is opened.
            out = conn.getOutputStream();
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Closing completes the upload, so it happens inside the try, where a failure reaches
            // the catch. out is then nulled so that finally does not close it a second time.
            out.close();
            out = null;
        } catch (Exception e) {
            // Any failure, a bad URL or a missing file among them, surfaces as an FTPException
            // with this cause.
            throw new FTPException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                // already failed or done
            }
        }
    }

    public static FTPTransmission analyzeJSON(JSONObject jo) throws JSONException {
        FTPTransmission ftp = new FTPTransmission();
        ftp.id = jo.optLong("id", -1);
        // serverAddress is required; the other keys fall back to their defaults.
        ftp.serverAddress = jo.getString("serverAddress");
        ftp.port = jo.optInt("port", 21);
        ftp.username = jo.optString("username", null);
        ftp.password = jo.optString("password", null);
        ftp.savePath = jo.optString("savePath", null);
        return ftp;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("serverAddress", serverAddress);
        jo.put("port", port);
        jo.put("username", username);
        jo.put("savePath", savePath);
        return jo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            serverAddress = reader.getAttrAsString("serverAddress", serverAddress);
            port = reader.getAttrAsInt("port", port);
            username = reader.getAttrAsString("username", username);
            savePath = reader.getAttrAsString("savePath", savePath);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("serverAddress", serverAddress).attr("port", port)
                .attr("username", username).attr("savePath", savePath).end();
    }
}
