/*
 * Process-wide registry holding chart objects per session in a static two-level map: session ID,
 * then chart ID, then the stored object. Every method is static and synchronized on the class, so
 * concurrent requests never touch the nested HashMaps at the same time. putChartSource creates a
 * session's map on first use. Entries stay until removeChartSource or clear is called, because
 * nothing in this class expires them.
 */
package com.fr.base.chart;

import com.fr.base.FRContext;

import java.util.HashMap;
import java.util.Map;

public class ChartWebSource {

	/**
	 * Plain HashMaps inside and out; the synchronized static methods are what keep access
	 * consistent.
	 */
	private static Map sessionMap = new HashMap();
	
	/**
	 * Creates the session's inner map lazily, then stores or replaces the object under chartID.
	 */
	public static synchronized void putChartSource(String sessionID, String chartID, Object source){
		Map chartMap = (Map)sessionMap.get(sessionID);
		if(chartMap == null){
			chartMap = new HashMap();
			sessionMap.put(sessionID, chartMap);
		}
		chartMap.put(chartID, source);
	}
	
	/**
	 * Returns null both for an unknown session and for an unknown chart in a known session.
	 */
	public static synchronized Object getChartSource(String sessionID, String chartID){
		Map chartMap = (Map)sessionMap.get(sessionID);
		if(chartMap != null){
			return chartMap.get(chartID);
		}
		return null;
	}
	
	/**
	 * For an unknown session, chartMap.get throws a NullPointerException; an object that is not a
	 * BaseChartPainter throws a ClassCastException. Both are caught and logged, so the caller gets
	 * null.
	 */
	public static synchronized BaseChartPainter getChartPainter(String sessionID, String chartID){
		Map chartMap = (Map)sessionMap.get(sessionID);
		BaseChartPainter painter = null;
		try{
			painter = (BaseChartPainter)chartMap.get(chartID);
		}catch(Exception e){
			FRContext.getLogger().error("Null ChartPainter : " + e.getMessage(), e);
		}
		return painter;
	}
	
	/**
	 * Precondition: the session must already have a map, otherwise the NullPointerException
	 * reaches the caller. Removing the last chart leaves an empty map for the session until clear
	 * is called.
	 */
	public static synchronized void removeChartSource(String sessionID, String chartID){
		Map chartMap = (Map)sessionMap.get(sessionID);
		chartMap.remove(chartID);
	}
	
	/**
	 * Drops every chart of the session at once.
	 */
	public static synchronized void clear(String sessionID){
		sessionMap.remove(sessionID);
	}

	public static synchronized boolean containsChartSource(String sessionID, String chartID){
		Map chartMap = (Map)sessionMap.get(sessionID);
		if(chartMap == null){
			return false;
		}
		return chartMap.containsKey(chartID);
	}
	
}
