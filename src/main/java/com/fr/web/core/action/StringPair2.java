/*
 * A mutable pair of public strings; the no-argument constructor sets ("0", "") while the
 * one-argument constructor leaves second null.
 */
package com.fr.web.core.action;

public class StringPair2 {
	   
    public StringPair2(){
        this.first = "0";
        this.second = "";
    }
    public String first;
    public String second;
    public StringPair2(String f){
        this.first = f;
    }
    
    public void setFirst(String f){
    	this.first = f;
    }
    
    public void setSecond(String f){
    	this.second = f;
    }
}
