package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;

/**
 * Holds a filter value together with the cells it applies to. enabled and dirty both start false.
 */
public class FilterCell {
	private Object target;
	private boolean enabled = false;
	private boolean dirty  = false;
	
	private AnalyCellElement[] elements;
	
	public FilterCell(Object target, AnalyCellElement[] elements) {
		this.setTarget(target);
		this.setElements(elements);
	}

	/**
	 * @param target the target to set
	 */
	public void setTarget(Object target) {
		this.target = target;
	}

	/**
	 * @return the target
	 */
	public Object getTarget() {
		return target;
	}

	/**
	 * @return the value the cells are filtered by (the target)
	 */
	public Object getValue() {
		// Returns the same object as getTarget. The target is what the cells are filtered by.
		return target;
	}

	/**
	 * @param elements the elements to set
	 */
	public void setElements(AnalyCellElement[] elements) {
		// Keeps the caller's array reference, so later changes to that array are visible here.
		this.elements = elements;
	}

	/**
	 * @return the elements
	 */
	public AnalyCellElement[] getElements() {
		return elements;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param dirty the dirty to set
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * @return the dirty
	 */
	public boolean isDirty() {
		return dirty;
	}


		
	
}
