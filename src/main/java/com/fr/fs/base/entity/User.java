package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A user of the platform, stored in the embedded database.
 */
public class User extends DAOBean {
    private String username;
    private String password;
    private String realname;
    private Date birthday;
    /**
     * Defaults to true, as in the short constructor.
     */
    private boolean male = true;
    private String mobile;
    private String workphone;
    private String email;

    public User() {
    }

    /**
     * No birthday or contact details, and male is true.
     */
    public User(String username, String password, String realname) {
        this(username, password, realname, null, true, null, null, null);
    }

    public User(String username, String password, String realname, Date birthday, boolean male,
                String mobile, String workphone, String email) {
        this.username = username;
        this.password = password;
        this.realname = realname;
        this.birthday = birthday;
        this.male = male;
        this.mobile = mobile;
        this.workphone = workphone;
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public Date getBirthday() {
        return birthday;
    }

    public boolean isMale() {
        return male;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWorkphone() {
        return workphone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The user as shown in lists: everything but the password.
     */
    public JSONObject createUnEditInfoJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", getId());
        jo.put("username", username);
        jo.put("realname", realname);
        jo.put("male", male);
        jo.put("mobile", mobile);
        jo.put("workphone", workphone);
        jo.put("email", email);
        // Birthday goes out as milliseconds since 1970 and is left out when unset, so readers must
        // allow its absence.
        if (birthday != null) {
            jo.put("birthday", birthday.getTime());
        }
        return jo;
    }

    /**
     * Lists and logs show the username; this is null when none was set.
     */
    public String toString() {
        return username;
    }
}
