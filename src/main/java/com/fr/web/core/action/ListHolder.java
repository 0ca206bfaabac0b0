/*
 * A simple holder for a list plus an upper bound on its size. The class stores the bound but never
 * enforces it.
 */
package com.fr.web.core.action;

import java.util.ArrayList;
import java.util.List;

public class ListHolder {

	private List items = new ArrayList(8);
	private int limit = Integer.MAX_VALUE;//默认情况下，最多支持的数量

	public ListHolder() {
	}

	/**
	 * The list passed in is stored as is, replacing the starting empty ArrayList.
	 */
	public void setItems(List items) {
		this.items = items;
	}
	
	public List getItems() {
		return items;
	}
	
	public void setLimit(int limit){
		this.limit = limit;
	}
	
	public int getLimit(){
		return limit;
	}
	
}
