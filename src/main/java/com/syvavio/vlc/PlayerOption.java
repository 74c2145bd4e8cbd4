/*
 * Holds on/off flags for repeat, cycle and continuous play in a map. A flag that was never set
 * reads as false.
 */
package com.syvavio.vlc;

import java.util.HashMap;
import java.util.Map;

public class PlayerOption {
	
	public enum Type {
		REPEAT ,CYCLE, CONTINUOUS
	}
	Map<Type, Boolean> options = new HashMap<Type, Boolean>();
	
	public void setOption(Type type , boolean value){
		options.put(type, value);
	}
	public boolean getOption(Type type){		
		if (!options.containsKey(type)) return false;
    	return options.get(type);
	}
	
	public void dispose(){
		options.clear();
	}
	
}
