/*
 * Checks a user's name and password by POSTing them as fr_username and fr_password to a configured
 * URL, and turns the text reply into the user's authorities. authenticate needs status 200,
 * decodes the body as GBK, logs it, and treats a trimmed reply of false as rejection. Any other
 * reply marks the authentication as passed and is split on commas into Authority objects. readXML
 * and writeXML keep the url in a URL child element, and a blank url is not written.
 */
package com.fr.privilege.providers;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class HttpAuthenticationProvider extends AbstractAuthenticationProvider{
	private static final long serialVersionUID = 5994299805230748593L;
	private String url;

	/**
	 * 获取url
	 * */
	public String getUrl() {
		return url;
	}
	/**
	 * 设置url
	 * */
	public void setUrl(String url) {
		this.url = url;
	}
	public int uType() {
		return 2;
	}
	public boolean authenticate(Authentication authentication) throws Exception {
        super.isRootManager(authentication);

        if (authentication == null){
        throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }

        // An authentication already marked as passed returns true without any HTTP call.
        if (authentication.isAuthenticated()){
        return true;
        }
		
		if (url == null) {
			throw new Exception(Inter.getLocText("Privilege-The_Url_Can_Not_Be_Null"));
		}
		
		HttpClient client = new HttpClient();
		PostMethod method = new PostMethod(url);
		
		String userName = authentication.getPrincipal().toString();
		String password = authentication.getCredentials().toString();
		method.addParameter(new NameValuePair("fr_username",userName));
		method.addParameter(new NameValuePair("fr_password",password));
		
		int statusCode = client.executeMethod(method);
        if (statusCode != 200) {
          throw new Exception("Method failed: " + method.getStatusLine());
        } 
        
       // The finally block releases the connection on every path out of this try, including the
       // early false returns.
       try {
    	   InputStream results = method.getResponseBodyAsStream();
  		   if(results == null){
  			 return false;
  		   }
  	       ByteArrayOutputStream out = new ByteArrayOutputStream();
		   Utils.copyBinaryTo(results,out);
		   String str =new String(out.toByteArray(), "GBK"); 

		   FRContext.getLogger().info(str);
		   
		   str = str.trim();
		   // Only a reply whose trimmed text is false, in any letter case, rejects the user.
		   if("false".equalsIgnoreCase(str)){
			   return false;
		   }
		   
		   authentication.setAuthenticated(true);
		   
		   // Example: a reply of admin,sales gives two authorities, admin and sales. Pieces are
		   // not trimmed, and an empty reply gives one authority built from an empty string.
		   final String[] auths = str.split(",");
		   
		   Authority[] authoritys = new Authority[auths.length];
		   for(int i = 0;i < auths.length;i++){
			  authoritys[i] = new Authority(auths[i]);
		   }
		   
		   authentication.setAuthorities(authoritys);
		   
		   return true;
		 
       }finally{
		   method.releaseConnection();
       }
		
       
        
	}
	public void readXML(XMLableReader reader) {
		if(reader.isChildNode()){
			if("URL".equals(reader.getTagName())){
				this.url = reader.getElementValue();
			}
		}
	}
	public void writeXML(XMLPrintWriter writer) {
		if(StringUtils.isNotBlank(url)){
			writer.startTAG("URL").textNode(url).end();
		}
	}

}
