/*
 * Runs a DBManipulation's DML against a database inside one transaction and optionally captures
 * the DBFeedback it produces. Each static entry point creates a fresh wrapper, so feedback is held
 * per call in the instance field. Without a supplied connection, the wrapper opens a named
 * connection, registers it on the calculator under the database name, commits, then closes and
 * unregisters it. With a supplied connection it only executes and leaves commit and closing to the
 * caller. During execution a charset namespace is pushed onto the calculator when the connection
 * defines differing original and new charsets.
 */
package com.fr.write;

import com.fr.base.FRContext;
import com.fr.data.DBFeedback;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.script.CharSetNameSpace;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 提供DBManipulation执行,并获取DBFeedback的功能.
 */
public class DBCommitWrapper {

	/**
	 * Set only when feedback was requested; it stays null otherwise, or when the manipulation had
	 * no DML config.
	 */
	private DBFeedback feedback;

	/**
	 * 执行DBManipulation.
     * @param pro 计算器
     * @param config 数据库操作
     * @throws com.fr.write.WriteException WriteException
	 */
	public static void commit2db(Calculator pro, DBManipulation config) throws WriteException {
		new DBCommitWrapper().commit(pro, false, config);
	}

	/**
	 * 执行DBManipulation.
     * @param pro 计算器
     * @param config 数据库操作
     * @param connection JDBC连接
     * @throws com.fr.write.WriteException WriteException
	 */
	public static void commit2db(Calculator pro, DBManipulation config, Connection connection) throws WriteException {
		new DBCommitWrapper().commit(pro, false, config, connection);
	}

	/**
	 * 执行DBManipulation, 并获取执行DBManipulation的反馈.
     * @param pro 计算器
     * @param config 数据库操作
     * @return com.fr.data.DBFeedback DBFeedback
     * @throws com.fr.write.WriteException WriteException
	 */
	public static DBFeedback commit2dbAndFeedback(Calculator pro, DBManipulation config) throws WriteException {
		DBCommitWrapper wrapper = new DBCommitWrapper();
		wrapper.commit(pro, true, config);
		return wrapper.feedback;
	}

	/**
	 * 执行DBManipulation, 并获取执行DBManipulation的反馈.
     * @param pro 计算器
     * @param config 数据库操作
     * @param connection JDBC连接
     * @return com.fr.data.DBFeedback DBFeedback
     * @throws com.fr.write.WriteException WriteException
	 */
	public static DBFeedback commit2dbAndFeedback(Calculator pro, DBManipulation config, Connection connection) throws WriteException {
		DBCommitWrapper wrapper = new DBCommitWrapper();
		wrapper.commit(pro, true, config, connection);
		return wrapper.feedback;
	}

	private void commit(Calculator pro, boolean needFeedback, DBManipulation config) throws WriteException {
		// A missing manipulation or DML config makes the call do nothing, so the feedback variants
		// then return null.
		if (config == null || config.getDmlConfig() == null) {
			return;
		}
		NameDatabaseConnection connectionPro = new NameDatabaseConnection(config.getDBName());
		Connection connection = null;
		try {
			connection = connectionPro.createConnection();
			// The connection is made available on the calculator under the database name for the
			// duration of execution; the finally block removes it again.
			pro.putConnection(config.getDBName(), connection);
			this.commit(pro, needFeedback, config, connection);
			// The inner commit switched auto-commit off, so the work is committed here; if that
			// switch failed and auto-commit stayed on, no commit is needed.
			if (!connection.getAutoCommit()) {
				connection.commit();
			}
		} catch (Exception e) {
			// Any failure in this block, including a WriteException from the DML, is rewrapped
			// with the connection message and the database name.
			throw new WriteException(Inter.getLocText("Utils-Can_not_create_connection") + ":" + config.getDBName() + "\n" + e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(connection);
			pro.removeConnection(config.getDBName());
		}
	}

	private void commit(Calculator pro, boolean needFeedback, DBManipulation config, Connection connection) throws WriteException {
		try {
			// Auto-commit is turned off so the DML runs as one transaction that can be rolled back
			// on error; with a caller's connection, committing is the caller's job.
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			// 设置自动提交失败时忽略
		}
		CharSetNameSpace cns = transformChartset(config, pro);
		try {
			if (needFeedback) {
				this.feedback = config.getDmlConfig().executeAndFeedback(connection, pro);
			} else {
				config.getDmlConfig().execute(connection, pro);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// On failure the partial work is rolled back before the exception is rethrown.
			DBUtils.rollback(connection);
			throw new WriteException(e.getMessage(), e);
		} finally {
			// Only a namespace that was actually pushed is removed, which leaves the calculator's
			// namespaces as they were before the call.
			if (cns != null) {
				pro.removeNameSpace(cns);
			}
		}
	}

	/**
	 * Builds the namespace from the named connection's charset settings: original and new charsets
	 * both set and different yield a pushed namespace, while blank or equal values yield null and
	 * push nothing.
	 */
	private CharSetNameSpace transformChartset(DBManipulation manipulation, CalculatorProvider pro) {
		String dbName = manipulation.getDBName();
		NameDatabaseConnection dbConnection = new NameDatabaseConnection(dbName);
		boolean shouldTransform = StringUtils.isNotBlank(dbConnection.getNewCharsetName()) && StringUtils.isNotBlank(dbConnection.getOriginalCharsetName()) && !ComparatorUtils.equals(dbConnection.getNewCharsetName(), dbConnection.getOriginalCharsetName());
		CharSetNameSpace space = null;
		if (shouldTransform) {
			space = new CharSetNameSpace(dbConnection.getNewCharsetName(), dbConnection.getOriginalCharsetName());
			pro.pushNameSpace(space);
		}
		return space;
	}

}
