/*
 * Resolves tree-layer variables from a supplied map. A name such as "@2" or "LAYER2" is first
 * looked up under "LAYER2", and then under "2".
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

public class TreeLayerNameSpace extends AbstractNameSpace{
	private transient Map layIndexMap = null;
	
	public TreeLayerNameSpace(Map layIndexMap){
		this.layIndexMap = layIndexMap;
	}
	
	@Override
	public Object getVariable(Object arg, CalculatorProvider cal) {
		if(arg != null){
			// "@n" and "LAYERn" both refer to layer n
			String index = null;
			if(arg.toString().startsWith("@")){
				index = arg.toString().substring(1);
			}else if(arg.toString().startsWith("LAYER")){
				index = arg.toString().substring("LAYER".length());
			}
			
			// Names without either prefix leave index null, so the lookups use the key "LAYERnull"
			// and then null.
			if(layIndexMap.get("LAYER" + index) != null){
				return layIndexMap.get("LAYER" + index);
			}
			
			return layIndexMap.get(index);
		}
		
		return null;
	}

}
