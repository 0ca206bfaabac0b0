/*
 * Resolves names met while evaluating formulas. getVariable answers a fixed set of keywords
 * itself, ignoring case. Every other name goes to a per-thread lookup, first in Calculator's saved
 * variables and then in its saved session namespace. getMethod turns a function name into a new
 * Function object, finding the class through FunctionManager's definitions or the com.fr.function
 * package. Found classes are cached by upper-case name, and one shared instance is handed out by
 * getInstance.
 */
package com.fr.base;

import com.fr.file.FunctionDef;
import com.fr.file.FunctionManager;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.InterpreterError;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

public final class DefaultNameSpace extends AbstractNameSpace{	
	private static NameSpace instance = null;
	/**
	 * Maps an upper-case function name to its loaded Class; it is created on the first getMethod
	 * call and only grows, so a class once found is not searched for again.
	 */
	private Hashtable initedFunctionClasses;
	
	public static NameSpace getInstance(){
		if (instance == null)
			instance = new DefaultNameSpace();
		return instance;
	}
	
	private DefaultNameSpace(){
	}
	
	public Object getVariable(Object name, CalculatorProvider cal){		
		if(name instanceof String){
			String lname = (String)name;
			// Each keyword is compared ignoring case, so "NULL", "Null" and "null" all give
			// Primitive.NULL.
			if(lname.equalsIgnoreCase("null")){
				return Primitive.NULL;
			} else if(lname.equalsIgnoreCase("nofilter")){
				return Primitive.NOFILTER;
			} else if(lname.equalsIgnoreCase("true")){
				return Boolean.TRUE;
			} else if(lname.equalsIgnoreCase("false")){
				return Boolean.FALSE;
			} else if ("FR_HOME".equalsIgnoreCase(lname)){
				return StableUtils.getInstallHome();
			} else if ("ENV_HOME".equalsIgnoreCase(lname)){
				return FRContext.getCurrentEnv().getPath();
			} else if ("lic_PROJECTNAME".equalsIgnoreCase(lname)) {
				// The bytes decoded from StableUtils are parsed as UTF-8 JSON and its PROJECTNAME
				// entry is returned. If decoding fails, the buffer stays empty and the JSON parse
				// throws; that case, like a missing key, drops through to the thread lookup below.
				ByteArrayOutputStream bf = new ByteArrayOutputStream();
				byte[] key = StableUtils.getBytes();
				try {
					StableUtils.decode(key, bf);
				} catch (Exception e2) {
				}
				try {
					JSONObject json = new JSONObject(new String(bf.toByteArray(), "UTF-8"));
					return json.get("PROJECTNAME");
				} catch (UnsupportedEncodingException e) {
				} catch (JSONException e) {
				}
			}
		}
		return resloveFromThreadContext(name, cal);
	}
	
	/**
	 * Strips one leading $, so "$year" and "year" both look up "year". The saved variables map
	 * wins, the session namespace is asked only when the map gives null, and null comes back when
	 * neither knows the name.
	 */
	private Object resloveFromThreadContext(Object varName, CalculatorProvider cal) {
		Object rtn = null;
		if(varName instanceof String){//去掉变量名前缀的$
			String vName = varName.toString();
			if(vName.startsWith("$")){
				varName = vName.substring(1);
			}
		}
		Map map = Calculator.getSavedVariables();
		if (map != null) {
			rtn = map.get(varName);
		}
		
		//Map中取不到时，再从session的NameSpace中取
		if(rtn == null){
			NameSpace sp = Calculator.getSavedSessionNameSpace();
			if (sp != null){
				rtn = sp.getVariable(varName, cal);
			}
		}
		return rtn;
	}

	public Function getMethod(Object name, CalculatorProvider cal){
		if (!(name instanceof String)){
			throw new InterpreterError(Inter.getLocText("Function_Name_Should_Not_Be")+ name+ 
				((name==null) ? "" : (" " + name.getClass())));
		}
		// Upper-casing makes "sum" and "SUM" share one cache entry and one fallback class name.
		name = ((String)name).toUpperCase();
			
		if(initedFunctionClasses==null){
			initedFunctionClasses = new Hashtable();
		}
		Class funClass = (Class)initedFunctionClasses.get(name);
		
		if(funClass == null){
			String className = null;
	        FunctionManager fm = FunctionManager.getInstance();
	        int fc = fm.getFunctionDefCount();
	        // The loop has no break, so if several definitions match the name, the last one's
	        // class name is used.
	        for (int i = 0; i < fc; i++)
	        {
	        	FunctionDef fu = fm.getFunctionDef(i);
	            if (fu.getName().equalsIgnoreCase((String)name))
	                className = fu.getClassName();
	        }
	        if (className == null){
	        	// With no matching definition the name maps into the built-in package, e.g. "sum"
	        	// becomes com.fr.function.SUM.
	        	className = "com.fr.function." + (String)name;
	        }
	        try {
	            funClass = GeneralUtils.classForName(className);
	        } catch (ClassNotFoundException cne) {
	        	// A defined class that cannot be loaded falls back to the built-in package name;
	        	// when that was already the name tried, there is nothing else to try and funClass
	        	// stays null.
	        	if(!className.equals("com.fr.function." + (String)name)) {
	        		try{
	        			funClass = GeneralUtils.classForName("com.fr.function." + (String)name);
	        		} catch (ClassNotFoundException cne2){
	        		}
	        	}
	         }		
		}

        if (funClass == null) {
        	return null;
        }        
        initedFunctionClasses.put(name, funClass);
        
        Object fun = null;
        // A fresh instance is made on every call, so callers never share a Function object; a
        // class that cannot be instantiated is logged and yields null.
        try {
	        fun = funClass.newInstance();
        } catch (Exception e){
        	FRContext.getLogger().error(e.getMessage(), e);
        	return null;
        }

        return (Function)fun;
	}
	
	public String toString(){
		return "FUNCTION_NAMESPACE";
	}
}
