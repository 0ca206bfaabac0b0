/*
 * Holds the state of one report session: its ID, remote address, execution parameters, free-form
 * attributes, IDs of images stored as attachments, and a last-access time used for a five-minute
 * idle timeout. Parameters live in a raw CalculatorMap plus an optional resolved map.
 * getParameterMap4Execute copies whichever of the two applies into a fresh map, and
 * createSessionCalculator exposes that copy as a calculator namespace. asNameSpace finds a session
 * in ReportSessionRegistry by ID and resolves names in order: the reserved "sessionID", then a raw
 * parameter, then the subclass's resolveVariable. duarationParameters reduces the session to ip,
 * username and role strings.
 */
package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.LogDuaration;
import com.fr.general.privilege.PrivilegeConstants;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.action.ImageAttachmentManager;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wrapper for execute and export callable in session.<br>
 * Contains all necessary information for later reference.<br>
 *
 *
 * 包装一个session中execute或export任务对象callable用到的参数.<br>
 * 包含以后可以用
 * 得到的所有必要信息，如一系列执行任务的参数和结果等.<br>
 */
public abstract class SessionIDInfor implements SessionProvider,Serializable,LogDuaration{
	/**
	 * Starts at 0 until updateTime runs, so isTimeout reports a session that was never touched as
	 * timed out.
	 */
	protected long lastTime;

	protected final long startTime=System.currentTimeMillis();//启动session的时间
	protected String sessionID;//sessionID
	protected String remoteAddress;//远程地址
	protected String bookPath;//被执行的表单路径
	protected Map attributeMap = new HashMap(2);
	protected CalculatorMap parameterMap4Execute;
	/**
	 * 5 * 60 * 1000 = 300000 ms, that is, five minutes of idleness.
	 */
	private static final long SESSION_TIMEOUT = 5 * 60 * 1000;//session超时时间
	/**
	 * Holds the IDs of attachments registered by addImage so that clearImagesAndChartMap can
	 * remove them from AttachmentSource later.
	 */
	protected List imageList = new ArrayList();//repository中暂时存储的image
	protected String webTitle = null;//服务器端定义的WebTitle


	//执行和导出时用运算器,只含有parameter的
	protected Map resolvedParameterMap4Exe = null;


	/**
	 * Resets the idle clock that isTimeout measures from.
	 */
	public void updateTime() {
		lastTime = System.currentTimeMillis();
	}

	/**
	 * 获取开始时间
	 * @return 开始的系统时间
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * 是否超时
	 * @return 若超时返回true
	 */
	public boolean isTimeout() {
		// The comparison is strict: exactly 300000 ms after the last update, the session is not
		// yet timed out.
		return System.currentTimeMillis() - lastTime > SESSION_TIMEOUT;
	}


	/**
	 * 获取sessionID
	 * @return sessionID
	 */
	public String getSessionID() {
		return this.sessionID;
	}

	/**
	 * 设置sessionID
	 */
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * 返回远程地址
	 * @return 地址
	 */
	public String getRemoteAddress() {
		return this.remoteAddress;
	}

	/**
	 * 创建Session的Calculator
	 * @param request   HTTP请求
	 * @param response  HTTP响应
	 * @return 计算器
	 */
	public Calculator createSessionCalculator(
		HttpServletRequest request, HttpServletResponse response) {
		Calculator c = Calculator.createCalculator();
		c.pushNameSpace(ParameterMapNameSpace.create(getParameterMap4Execute()));
		return c;
	}

	/**
	 * 获取Session的TableDataSource
	 * @return 数据源
	 */
	@Override
	public abstract TableDataSource getTableDataSource();

	/**
	 * <B>需要的是提取参数Map时，调用这个方法。</B><br>
	 * 这个才能返回原始的没有被计算过的参数Map<br>
	 * 这个参数Map只含有当前窗口的参数,不含全局参数
	 * @return 参数Map
	 */
	public Map getParameterMap4Execute() {
		// Locks the same monitor as getParameterMap4Execute4Consisent, which it calls
		// re-entrantly, so the source map can't be swapped while it is being copied.
		synchronized(this) {
			Map wholeMap = getParameterMap4Execute4Consisent();
			if (wholeMap == null){
				return null;
			}

			Iterator iter = wholeMap.entrySet().iterator();

			// Entries are copied into a new CalculatorMap, so callers can add or remove keys
			// without touching the session's map. The values themselves are shared, not copied.
			Map parameterMap = CalculatorMap.createEmptyMap();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				parameterMap.put(entry.getKey(), entry.getValue());
			}

			return parameterMap;
		}
	}

	/**
	 * 一致性的参数Map。<br>
	 * 可以按照key取值。这个Map的key只含有传来的parameter以及全局参数。<br>
	 * 一切预定义参数和用户定义参数都不含有。<br>
	 * @return 一致性的Map
	 */
	public Map getParameterMap4Execute4Consisent() {
		synchronized (this) {
			// While no resolved map is set, the result is rebuilt from the raw map by WebUtils on
			// every call. Once one is set, that same object is returned each time.
			if (this.resolvedParameterMap4Exe == null) {
				return WebUtils.dealWithExecuteParamMap(parameterMap4Execute);
			}

			return this.resolvedParameterMap4Exe;
		}
	}

	/**
	 * 按照key获取parameterValue。但是key只是可以定义的，不可以迭代。
	 * 但是含有预定义参数和用户定义参数。
	 * @param parameterName 参数名
	 * @return 参数值
	 */
	public Object getParameterValue(String parameterName) {
		// Reads the raw map directly, without the lock and without going through the resolved map.
		if (this.parameterMap4Execute == null) {
			return null;
		}
		return this.parameterMap4Execute.get(parameterName);
	}

	/**
	 * 设置属性
	 * @param key 属性名
	 * @param obj 属性值
	 */
	public void setAttribute(String key, Object obj){
		attributeMap.put(key, obj);
	}

	/**
	 * 获取属性
	 * @param key 属性名
	 * @return 属性值
	 */
	public Object getAttribute(String key){
		return attributeMap.get(key);
	}


	/**
	 * 移除属性
	 * @param key 属性名
	 * @return 属性值
	 */
	public Object removeAttribute(String key){
		return attributeMap.remove(key);
	}

	/**
	 * 插入图片
	 * @param image 图片
	 * @return 插入到Repository中生成的key值
	 */
	public String addImage(Image image){
		// The image is registered with the attachment manager. Its ID is recorded here and also
		// returned to the caller as the key.
		Attachment attach = ImageAttachmentManager.getInstance().addImage(image);
		imageList.add(attach.getID());
		return attach.getID();
	}

    public void clearImagesAndChartMap(){
        // Removes each recorded attachment and then empties the list, so a second call removes
        // nothing.
        for (int i = 0; i < imageList.size(); i++) {
            AttachmentSource.removeAttachment((String) imageList.get(i));
        }
        imageList.clear();
    }


	/**
	 * 解析变量
	 * @param name 变量名
	 * @param provider 提供者
	 * @return 变量值
	 */
	protected abstract Object resolveVariable(Object name,
		CalculatorProvider provider);

	/**
	 * 构造名字空间
	 * @param sessionID ID名
	 * @return 名字空间
	 */
	public static NameSpace asNameSpace(String sessionID) {
		return new SessionIDInforNameSpace(sessionID);
	}

	//按sessionID查找session并解析其中变量的名字空间
	private final static class SessionIDInforNameSpace extends AbstractNameSpace {
		/**
		 * Looked up only once, at construction. If no session is registered under that ID at that
		 * moment, every getVariable call returns null.
		 */
		SessionIDInfor info;

		SessionIDInforNameSpace(String sessionID) {
			info = ReportSessionRegistry.getSessionIDInfor(sessionID);
		}

		public Object getVariable(Object name, CalculatorProvider provider) {

			if (info == null) {
				return null;
			}

			//对于String的情况可以用SessionProvider中的参数进行计算.
			if (name instanceof String) {

				String vstr = (String) name;

				// The reserved name "sessionID" wins over a parameter that has the same name.
				if (ComparatorUtils.equals("sessionID", vstr)){
					return info.getSessionID();
				}

				// A parameter whose value is null is treated like a missing one and falls through
				// to resolveVariable.
				Object value = info.getParameterValue(vstr);
				if (value != null) {
					return value;
				}
			}

			//解析变量
			return info.resolveVariable(name, provider);
		}
	}

	/**
	 * Builds the map used for duration logging, with the keys "ip", "username" and "userrole".
	 */
	public Map duarationParameters() {
		String ip = null;
		String username = null;
		String userRole = null;

		ip = getRemoteAddress();
		//本机地址显示为localhost
		ip = ComparatorUtils.equals(ip,"0:0:0:0:0:0:0:1") ? "localhost" : ip;
		ip = ComparatorUtils.equals(ip,"127.0.0.1") ? "localhost" : ip ;


		// 业务中没有这几个参数的话,username显示为未登录,userRole显示为未知
		if (getParameterValue("fr_username") == null) {
			username = PrivilegeConstants.USER_UNLOGIN;
			userRole = PrivilegeConstants.ROLE_UNKNOWN;
		} else {
			// The role is computed only when fr_username is present. Without it, the user is
			// reported as not logged in with an unknown role.
			username = (String)getParameterValue("fr_username");
			userRole = getUserRoleString();
		}

		Map map = new HashMap();
		map.put("ip", ip);
		map.put("username", username);
		map.put("userrole", userRole);

		return map;
	}

	/**
	 * Merges fr_authority and fr_userposition into one FArray and returns its string form. When
	 * both are absent, or nothing usable was added, it returns ROLE_UNDEFINED.
	 */
	private String getUserRoleString(){

		Object authority = getParameterValue("fr_authority");
		Object userposition = getParameterValue("fr_userposition");

		if (authority == null && userposition == null) {
			return PrivilegeConstants.ROLE_UNDEFINED;
		}

		FArray userRole = new FArray();
		// An FArray authority contributes all of its elements, while a String authority
		// contributes one entry.
		if (authority instanceof FArray){
			userRole.add((FArray)authority);
		} else if (authority != null) {
			userRole.add((String)authority);
		}
		//处理岗位,部门岗位传出来是json数组  职位/部门(jobTitle:"职位",departments:"部门")
		if (userposition instanceof FArray) {
			FArray array = (FArray) userposition;
			for (int i = 0; i < array.length(); i++) {
				// Each position element must be a JSONObject. For example, {departments:"Sales",
				// jobTitle:"Manager"} adds "Sales-Manager". If either key is missing, a
				// JSONException is logged and that element is skipped.
				JSONObject jsonObj = (JSONObject) array.elementAt(i);
				try {
					userRole.add(jsonObj.getString("departments") + "-" + jsonObj.getString("jobTitle"));
				} catch (JSONException e) {
					FRLogger.getLogger().info(e.getMessage());
				}
			}
		} else if (userposition != null) {
			userRole.add((String)userposition);
		}

		// The array can still be empty here, for example when authority is null and userposition
		// is an empty FArray.
		if (userRole.length() > 0) {
			return userRole.toString();
		}

		return PrivilegeConstants.ROLE_UNDEFINED;
	}
}
