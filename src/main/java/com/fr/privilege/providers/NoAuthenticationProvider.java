/*
 * Lets everyone through but marks only root users as authenticated. authenticate always returns
 * true, sets the authenticated flag to isRoot, and gives a non-root username-password user one
 * authority named after the user name. It keeps no settings, so the XML methods read and write
 * nothing.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class NoAuthenticationProvider extends AbstractAuthenticationProvider{

	private static final long serialVersionUID = -4708004903357144724L;

	public void writeXML(XMLPrintWriter writer) {		
	}

	public void readXML(XMLableReader reader) {
	}
	
	public int uType() {
		return -1;
	}

    public boolean authenticate(Authentication authentication) throws Exception {
        super.isRootManager(authentication);

        authentication.setAuthenticated(authentication.isRoot());
        
        if(!authentication.isRoot() && authentication instanceof UsernamePasswordAuthentication){
        	String userName = ((UsernamePasswordAuthentication) authentication).getUserName();
        	authentication.setAuthorities(new Authority[]{new Authority(userName)});
        }

        return true;
    }

}
