/*
 * Holds one shared privilege configuration that is loaded from and saved to privilege.xml through
 * readXML and writeXML. It covers the top administrator's name, password and profile, the
 * authentication provider, forward URL, login UI and privilege filter. getInstance builds and
 * reads the instance on first use. For an older file format it also starts a thread that merges
 * the provider's role names into an AuthorityControlFilter. An environment-change listener clears
 * the instance so the next getInstance reads the file again. Static helpers use it to check root
 * requests, clear login session data and cookies, and resolve role names.
 */
package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 权限和配置管理
 */
public class PrivilegeManager extends XMLFileManager implements Serializable, FCloneable {
    public static final String XML_TAG = "PrivilegeManager";
    public static final String DEFAULTADMINNAME = "admin";//帆软设计器初始内置用户
    public static final String DEFAULTADMINPASSWORD = "123456";//帆软设计器初始密码
    /**
     * 系统管理员密码设置标志变量
     * RootManagerPassword是设计器系统管理员的密码，这个值可能会为""，甚至null，所以
     * 不能用RootManagerPassword=null来判断是否初次设置了系统管理员密码？
     */
    private boolean hasSetFSSystemManager = false;

    public static final long SYSADMINID = -999l;

    /**
     * 返回是否设置了系统管理员密码
     */
    public boolean hasSetFSSystemPW() {
        return hasSetFSSystemManager;
    }
    public void setHasFSSystemPW(boolean hasSetFSSystemManager){
        this.hasSetFSSystemManager=hasSetFSSystemManager;
    }


    /**
     * Shared instance: null until getInstance builds it, and reset to null by envChanged.
     */
    private static PrivilegeManager privilegeManager = null;
    /**
     * Role name that getRoleFromUsername removes from the role list it returns.
     */
    public static final String ROOT_ROLE = "root";
    /**
     * 平台最高管理员名称
     */
    private String rootManagerName = DEFAULTADMINNAME;
    /**
     * 平台最高管理员密码
     */
    private String rootManagerPassword = DEFAULTADMINPASSWORD;
    /**
     * 用户信息
     */
    private String rootManagerRealname;
    /**
     * readXML always sets this from the birthday attribute and falls back to new Date(0) when the
     * attribute is absent, so after a read it is never null.
     */
    private Date rootManagerBirthday;
    /**
     * Unlike the other profile fields, this is written on every writeXML, even when false.
     */
    private boolean rootManagerMale;
    private String rootManagerMobile;
    private String rootManagerWorkphone;
    private String rootManagerEmail;
    /**
     * 认证页面的对象实例
     */
    private AuthenticationProvider authenticationProvider = new NoAuthenticationProvider();
    /**
     * 默认重定向时的URL地址, Extended* 可能会使用该变量
     */
    private String forwardUrl = "${servletURL}?op=fr_platform";

    // 当前项目所需使用的权限过滤
    private PrivilegeFilter privilegeFilter = null;

    //采用不同的登录方式
    private LoginUI ui = new EmbeddedLogin();

    
    static{
    	// Registered once per class load; each environment change drops the shared instance so
    	// that privilege.xml is read again from the new environment.
    	GeneralContext.addEnvChangedListener(new EnvChangedListener(){
    		public void envChanged() {
    			PrivilegeManager.envChanged();
    		}
    	});
    }

    /**
     * Synchronized so that concurrent first calls create and read only one instance; envChanged
     * locks the same class, so a reset cannot interleave with building.
     */
    public synchronized static PrivilegeManager getInstance() {
        if (privilegeManager == null) {
            privilegeManager = new PrivilegeManager();
            // Fills the new instance from its XML file before any caller sees it, so the
            // compatibility thread below finds the loaded provider and filter.
            privilegeManager.readXMLFile();
            //C3及以前版本自动升级privilege.xml
            if (!isAfterPrivilege705()){
            	compatibleOldVersion();
            }
        }

        return privilegeManager;
    }

    /**
     * 7.0.5(C3)之后版本才需要维持版本兼容问题
     * @return privilege.xml是否为7.0.5之后的版本
     */
    private static boolean isAfterPrivilege705(){
    	try {
			XMLableReader reader = XMLableReader.createXMLableReader(new InputStreamReader(GeneralContext.getResourceStream("privilege.xml"), "UTF8"));
			// A null reader counts as the old format, and so does any exception while opening or
			// parsing.
			return reader != null && reader.getXMLVersion().isAfterPRIVILGE_FOR7_0_5_XML_VERSION();
		} catch (Exception e) {
		}
    	return false;
    }
    
    /*
	 * 设计器加载兼容老的privilege.xml, 将老的角色数据也添加到新的角色权限信息配置文件中
	 *
	 */
    private static void compatibleOldVersion(){
    	// Runs on a separate thread, so getInstance returns before the merge finishes; the thread
    	// reads the static field directly rather than a captured reference.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				AbstractAuthenticationProvider authenticationProvider = (AbstractAuthenticationProvider) PrivilegeManager.privilegeManager.getAuthenticationProvider();
				try {
					Authority[] authoritys;
					authoritys = authenticationProvider.listAuthorities();
		        	// Collects the role names of every authority the provider lists; a name that
		        	// repeats is kept once in the set.
		        	HashSet roles = new HashSet();
		        	for (int i=0; i<authoritys.length; i++) {
		        		roles.add(authoritys[i].getName());
		            }
		            PrivilegeFilter privilegeFilter = PrivilegeManager.privilegeManager.getPrivilegeFilter();
		            // Only an AuthorityControlFilter receives the roles; any other filter, or
		            // null, is left as it was.
		            if (privilegeFilter instanceof AuthorityControlFilter){
		            	AuthorityControlFilter controlFilter = (AuthorityControlFilter) privilegeFilter;
		            	controlFilter.joinAuthorityAllocationWithPrivilege(roles);
		            	PrivilegeManager.privilegeManager.setPrivilegeFilter(controlFilter);
		            }
				} catch (Exception e) {
					// Failures are only logged by message, and the configuration stays as it was
					// read.
					FRContext.getLogger().error(e.getMessage());
				}
			}
		}).start();
    }
    
    private static synchronized void envChanged(){
    	privilegeManager = null;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PrivilegeManager() {
    }

    public String getRootManagerName() {
        return rootManagerName;
    }

    public void setRootManagerName(String rootManagerName) {
        this.rootManagerName = rootManagerName;
    }

    public String getRootManagerPassword() {
        return rootManagerPassword;
    }

    public void setRootManagerPassword(String rootManagerPassword) {
        this.rootManagerPassword = rootManagerPassword;
    }

    public AuthenticationProvider getAuthenticationProvider() {
        // Never returns null: when the field is null, each call returns a new
        // NoAuthenticationProvider, and the field itself stays null.
        return authenticationProvider == null ? new NoAuthenticationProvider() : authenticationProvider;
    }

    public void setAuthenticationProvider(AuthenticationProvider authenticationProvider) {
        this.authenticationProvider = authenticationProvider;
    }

    /**
     * Returned as stored, with the ${servletURL} placeholder unresolved; readXML replaces it only
     * when a ForwardUrl node is present.
     */
    public String getForwardUrl() {
        return forwardUrl;
    }


    public LoginUI getUi() {
		return ui;
	}

	public void setUi(LoginUI ui) {
		this.ui = ui;
	}

	/**
	 * 返回用户权限过滤器
	 * @return 权限过滤器
	 */
	public PrivilegeFilter getPrivilegeFilter() {
		return privilegeFilter;
	}

	public void setPrivilegeFilter(PrivilegeFilter privilegeFilter) {
		this.privilegeFilter = privilegeFilter;
	}

    /**
     * 读取XML
     *
     * @param reader reader
     */
    public void readXML(XMLableReader reader) {
        // The attributes of the root tag hold the flag and the profile, and each missing attribute
        // falls back to false, an empty string or 0.
        if (reader.isAttr()) {
            hasSetFSSystemManager = reader.getAttrAsBoolean("fsSystemManagerPassSet", false);
            rootManagerRealname = reader.getAttrAsString("realname", "");
            // With no birthday attribute this becomes new Date(0), not null, so the next writeXML
            // writes 0 back.
            rootManagerBirthday = new Date(reader.getAttrAsLong("birthday", 0));
            rootManagerMale = reader.getAttrAsBoolean("male", false);
            rootManagerMobile = reader.getAttrAsString("mobile","");
            rootManagerWorkphone = reader.getAttrAsString("workphone","");
            rootManagerEmail = reader.getAttrAsString("email","");
            
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("rootManagerName".equals(tagName)) {
                rootManagerName = reader.getElementValue();
            } else if ("rootManagerPassword".equals(tagName)) {
                // The file stores the password encoded; it is decoded here and encoded again in
                // writeXML, so the field holds the decoded text.
                rootManagerPassword = CodeUtils.passwordDecode(reader.getElementValue());//密码解码
            } else if (tagName.equals("AP")) {
                // The AP, LoginUI and PVFILTER nodes are rebuilt as objects by GeneralXMLTools and
                // cast to the field's type; tag names not listed here are ignored.
                authenticationProvider = (AuthenticationProvider) GeneralXMLTools.readXMLable(reader);
            } else if ("ForwardUrl".equals(tagName)) {
                forwardUrl = reader.getElementValue();
            }else if ("LoginUI".equals( tagName)){
            	ui = (LoginUI) GeneralXMLTools.readXMLable(reader);
            } else if ("PVFILTER".equals(tagName)) {
            	privilegeFilter = (PrivilegeFilter) GeneralXMLTools.readXMLable(reader);
            }
        }
    }

    /**
     * 写出XML
     *
     * @param writer writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the attributes and child nodes that readXML reads, but empty values are left out.
        // For example, an empty rootManagerName writes no node, so a fresh instance reading the
        // file keeps the default name. A blank forwardUrl likewise comes back as the default
        // forward URL.
        writer.startTAG(PrivilegeManager.XML_TAG);
        /**
         * 写入是否设置FS管理员密码的标记
         */
        writer.attr("fsSystemManagerPassSet", hasSetFSSystemManager);
        
        if (StringUtils.isNotEmpty(this.getRootManagerRealname())) {
            writer.attr("realname", this.getRootManagerRealname());
        }
        if(this.rootManagerBirthday != null){
        	// Stored as milliseconds since the epoch, the same form readXML reads with
        	// getAttrAsLong.
        	writer.attr("birthday", this.getRootManagerBirthday().getTime());
        }
            writer.attr("male", this.isRootManagerMale());
        if (StringUtils.isNotEmpty(this.getRootManagerMobile())) {
            writer.attr("mobile", this.getRootManagerMobile());
        }
        if (StringUtils.isNotEmpty(this.getRootManagerWorkphone())) {
            writer.attr("workphone", this.getRootManagerWorkphone());
        }
        if (StringUtils.isNotEmpty(this.getRootManagerEmail())) {
            writer.attr("email", this.getRootManagerEmail());
        }

        if (StringUtils.isNotEmpty(rootManagerName)) {
            writer.startTAG("rootManagerName").
                    textNode(rootManagerName).
                    end();
        }


        // Nothing is written for an empty password, so a later read into a fresh instance keeps
        // the default password instead.
        if (StringUtils.isNotEmpty(rootManagerPassword)) {
            writer.startTAG("rootManagerPassword")
                    .textNode(CodeUtils.passwordEncode(rootManagerPassword))
                    .end();
        }

        // Reads the field directly, so a null provider writes no AP node, even though
        // getAuthenticationProvider would return a NoAuthenticationProvider.
        if (authenticationProvider != null) {
            GeneralXMLTools.writeXMLable(writer, authenticationProvider, "AP");
        }

        if (StringUtils.isNotBlank(forwardUrl)) {
            writer.startTAG("ForwardUrl").
                    textNode(forwardUrl).
                    end();
        }
        if(ui != null){
        	GeneralXMLTools.writeXMLable(writer, ui, "LoginUI");
        }
        
        if (this.getPrivilegeFilter() != null) {
            GeneralXMLTools.writeXMLable(writer, this.getPrivilegeFilter(), "PVFILTER");
        }

        writer.end();
    }

    /**
     * The same name that isAfterPrivilege705 opens as a resource for its version check.
     */
    public String fileName() {
        return "privilege.xml";
    }

    /**
     * 也就dump吧.没有对象需要克隆.
     */
    public Object clone() throws CloneNotSupportedException{
    	return super.clone();
    }

    public String getRootManagerRealname() {
        return rootManagerRealname;
    }

    public void setRootManagerRealname(String rootManagerRealname) {
        this.rootManagerRealname = rootManagerRealname;
    }

    public Date getRootManagerBirthday() {
        return rootManagerBirthday;
    }

    public void setRootManagerBirthday(Date rootManagerBirthday) {
        this.rootManagerBirthday = rootManagerBirthday;
    }

    public boolean isRootManagerMale() {
        return rootManagerMale;
    }

    public void setRootManagerMale(boolean rootManagerMale) {
        this.rootManagerMale = rootManagerMale;
    }

    public String getRootManagerMobile() {
        return rootManagerMobile;
    }

    public void setRootManagerMobile(String rootManagerMobile) {
        this.rootManagerMobile = rootManagerMobile;
    }

    public String getRootManagerWorkphone() {
        return rootManagerWorkphone;
    }

    public void setRootManagerWorkphone(String rootManagerWorkphone) {
        this.rootManagerWorkphone = rootManagerWorkphone;
    }

    public String getRootManagerEmail() {
        return rootManagerEmail;
    }

    public void setRootManagerEmail(String rootManagerEmail) {
        this.rootManagerEmail = rootManagerEmail;
    }

    /**
     * Replaces all six profile fields at once; null values are stored as given, and writeXML then
     * leaves out their attributes.
     */
    public void setUserInfo(String realname, Date birthday, boolean male, String mobile, String workphone, String email) {
        this.setRootManagerRealname(realname);
        this.setRootManagerBirthday(birthday);
        this.setRootManagerMale(male);
        this.setRootManagerMobile(mobile);
        this.setRootManagerWorkphone(workphone);
        this.setRootManagerEmail(email);
    }

    /**
     * 请求中未带用户名, 或用户名为最高管理员时返回true
     */
    public static boolean checkIsRoot(HttpServletRequest request, HttpServletResponse response) {
        // Getting the instance here can trigger the first load of privilege.xml; the response
        // parameter is not used.
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        String username = WebUtils.getHTTPRequestParameter(request, "fr_username");
        // A request without fr_username, or with an empty one, counts as root; otherwise the name
        // must equal the configured root manager name.
        if (StringUtils.isEmpty(username)) {
            return true;
        }
        return ComparatorUtils.equals(username, privilegeManager.getRootManagerName());
    }

    public static void logout2SessionInfo(HttpSession session, HttpServletResponse response) {

        // Without a session nothing is done, and no cookies are added either.
        if (session == null) {
            return;
        }
        // Removes each login-related attribute from the session.
        session.removeAttribute("fr_authentication_key");
        session.removeAttribute("fr_username");
        session.removeAttribute("fr_authority");
        session.removeAttribute("fr_userposition");
        session.removeAttribute("fr_isroot");
        session.removeAttribute("fr_current_privilege_loader");
        //退出系统时将isAutoLogin这个cookie设为false
        Cookie c = new Cookie("isAutoLogin", "false");
        //标记是否仍为默认管理员账号的Cookie.
        Cookie isAdmin2Cookie = new Cookie("isDefaultUser", (ComparatorUtils.equals(getInstance().getRootManagerName(), DEFAULTADMINNAME) && ComparatorUtils.equals(getInstance().getRootManagerPassword(), DEFAULTADMINPASSWORD)) ? "true" : "false");
        // isDefaultUser is "true" only while both the root name and the root password still equal
        // the built-in defaults.
        response.addCookie(isAdmin2Cookie);

        response.addCookie(c);
        Cookie frPasswordCookie = new Cookie("FRPassword", "");
        // A negative max age makes the cookie last only for the browser session, and its empty
        // value replaces the stored password; the same is done for the user name below.
        frPasswordCookie.setMaxAge(-1);
        response.addCookie(frPasswordCookie);

        Cookie frUserNameCookie = new Cookie("FRUsername", "");
        frUserNameCookie.setMaxAge(-1);
        response.addCookie(frUserNameCookie);
    }

    /**
     * From Calculator 得到角色
     */
    public static ArrayList getRoleFromCalculator(Calculator calculator) {
        // A null calculator gives an empty role list.
        if (calculator == null) {
            return new ArrayList();
        }
        Authentication currentAuthentication = null;
        try{
           // Looks up Current_Au in the calculator; any exception is swallowed and treated as no
           // authentication, which yields an empty list.
           currentAuthentication = (Authentication) calculator.eval("Current_Au");

        } catch (Exception e) {
        }
        if (currentAuthentication == null) {
            return new ArrayList();
        }
        return getRoleFromUsername(currentAuthentication);
    }

    /**
     * 根据认证信息得到角色
     */
    public static ArrayList getRoleFromUsername(Authentication authentication) {
        ArrayList roleArrayList = new ArrayList();

        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        AuthenticationProvider authenticationProvider = privilegeManager.getAuthenticationProvider();
        try {
            // An FSRoleAuthentication gives its user name as the only role, without asking the
            // provider.
            if (authentication instanceof FSRoleAuthentication) {
                roleArrayList.add(((FSRoleAuthentication) authentication).getUserName());
            } else {
                // Other authentications add roles only when the provider accepts them; otherwise
                // the list stays empty.
                if (authenticationProvider.authenticate(authentication)) {
                    Authority[] authorities = authentication.getAuthorities();
                    // Example: authorities root, sales and hr give the list [sales, hr], since the
                    // root role is skipped.
                    for (int i = 0; i < authorities.length; i++) {
                        String roleName = authorities[i].getName();
                        //过滤ROOT_ROLE
                        if (!ComparatorUtils.equals(ROOT_ROLE, roleName)) {
                            roleArrayList.add(roleName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception is logged by message, and the roles collected before it are still
            // returned.
            FRContext.getLogger().error(e.getMessage());
        }

        return roleArrayList;
    }
}
