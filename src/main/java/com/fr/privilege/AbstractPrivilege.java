/*
 * Keeps a lazily created list of Authority objects and returns it as an array only when the
 * license check run at class load passed. The list stays null until the first addAuthority and
 * goes back to null in clearAuthority, and count and lookup treat null as an empty list.
 */
package com.fr.privilege;

import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限点对象
 *
 */
public abstract class AbstractPrivilege implements Privilege {

	private static final long serialVersionUID = -4406366638087696364L;

	private static boolean authorityAvailable = true;

	static{
		// Evaluated once per class load; when false, neededAuthority returns an empty array no
		// matter what was added.
		authorityAvailable = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.PRIVILIGE.support();
	}
	/**
	 *  所需具有的权限列表，只要被权限列表中的一项，则表示该权限
	 */
	private List authorityList = null;
    
	@Override
    public Authority[] neededAuthority() {
    	if (authorityAvailable && authorityList!=null){
    		return (Authority[])authorityList.toArray(new Authority[authorityList.size()]);
    	}
    	return new Authority[0];
    }
    
    /**
     * 增加权限点
     * @param authority 权限点
     */
    public void addAuthority(Authority authority){
        if (authorityList == null){
        	authorityList = new ArrayList(3);
        }
        
        authorityList.add(authority);
    }
    
    /**
     * 权限点的个数, 可能为0， 但一定>=0
     * @return 返回该权限点的个数
     */
    public int getAuthorityCount(){
        return (authorityList == null) ? 0 : authorityList.size();
    }
    
    /**
     * 返回指定位置的权限点
     * @param index 序号
     * @return 序号为index的权限点
     */
    public Authority getAuthority(int index){
        // Any out-of-range index returns null instead of throwing, and so does every index while
        // the list is null, because the count is then 0.
        if (index < 0 || index >= getAuthorityCount()){
            return null;
        }
        
        return (Authority)authorityList.get(index);
    }
    
    /**
     * 清除所有的权限点
     */
    public void clearAuthority(){
        if (authorityList != null){
            authorityList.clear();
        }
        
        authorityList = null;
    }
    
    /**
     * 克隆内容
     * @return 克隆后的对象.
     * @throws CloneNotSupportedException 无法克隆抛出的异常.
     */
    public Object clone() throws CloneNotSupportedException{
    	AbstractPrivilege ap = (AbstractPrivilege)super.clone();
    	
    	// Drops the list reference copied by super.clone so the clone builds its own list of
    	// cloned Authority entries instead of sharing this one.
    	ap.authorityList = null;
    	int num = getAuthorityCount();
    	for(int i = 0; i < num; i ++){
    		ap.addAuthority((Authority)getAuthority(i).clone());
    	}
    	return ap;
    }
}
