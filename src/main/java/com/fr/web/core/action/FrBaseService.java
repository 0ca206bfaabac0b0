/*
 * Singleton service for op "fr_base" whose only command is ServiceInfoCMD; dispatch hands each
 * request and session ID to WebActionsDispatcher along with that command list.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 基本的Service.
 * 只有一个CMD:ServiceInfoCMD.
 */
public class FrBaseService extends BaseActionService {

	/**
	 * The single instance is created when the class loads; the private constructor keeps it the
	 * only one.
	 */
	private static FrBaseService instance = new FrBaseService();

	private FrBaseService() {
	}

	/**
	 * 实例化
	 */
	public static FrBaseService getInstance() {
		return instance;
	}

	/**
	 * fr_base
	 */
	public String actionOP() {
		return "fr_base";
	}

	/**
	 * Static, so every dispatch shares these same command objects.
	 */
	private static ActionCMD[] actions = {
		new ServiceInfoCMD()
	};

	/**
	 * 调度执行CMD
	 */
	public void dispatch(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
	}

}
