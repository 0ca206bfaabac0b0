/*
 * Plugs process management into the platform by registering the designer process operator, four
 * web services and six table mappers. It links processes to role privileges through a many-to-many
 * field named processPrivileges that points at the ProcessOB class. Privilege IDs are the ids of
 * the processes held in ProcessDefineCache. The Class objects used by the mappers and by the
 * column table are resolved through classForName and kept in static fields, so later uses reuse
 * the first lookup.
 */
package com.fr.process;

import com.fr.base.BaseFactory;
import com.fr.base.FRContext;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.AbstractFSPlate;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.general.Inter;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.Process4DesignerOperator;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.web.services.ProcessExecuteService;
import com.fr.process.web.services.ProcessOBService;
import com.fr.process.web.services.ProcessService;
import com.fr.process.web.services.ProcessTaskService;
import com.fr.stable.web.core.Service;

import java.util.ArrayList;
import java.util.List;

public class ProcessPlate extends AbstractFSPlate {
	public ProcessPlate() {
	}

	public void initData() {
		BaseFactory.registerProcessOperator(Process4DesignerOperator.getInstance());
	}

	public Service[] service4Register() {
		return new Service[]{new ProcessService(), new ProcessOBService(), new ProcessExecuteService(),
				new ProcessTaskService()};
	}

	public ObjectTableMapper[] mappers4Register() {
		return new ObjectTableMapper[]{ProcessOB.getObjectTableMapper(),
				SystemOfProcesses.getObjectTableMapper(), ProcessExecutor.getObjectTableMapper(),
				TaskInfo.getObjectTableMapper(), TaskInfoUser.getObjectTableMapper(),
				Task4Database.getObjectTableMapper()};
	}

	/**
	 * The same cached class feeds all four processPrivileges mappers below, so company and custom
	 * roles relate to processes in the same way.
	 */
	public Class getRelationClass() {
		return classProcessOB == null ? (classProcessOB = classForName("com.fr.process.pdl.processdefine.ProcessOB")
		) : classProcessOB;
	}

	public FieldColumnMapper[] columnMappers4Company() {
		return new FieldColumnMapper[]{new MToMRelationFCMapper("processPrivileges", getRelationClass())};
	}

	public FieldColumnMapper[] columnMappers4Custom() {
		return new FieldColumnMapper[]{new MToMRelationFCMapper("processPrivileges", getRelationClass())};
	}

	public RelationFCMapper getRelationFCMapper4Custom() {
		return new MToMRelationFCMapper("processPrivileges", getRelationClass());
	}

	public RelationFCMapper getRelationFCMapper4Company() {
		return new MToMRelationFCMapper("processPrivileges", getRelationClass());
	}

	public Object createPrivilegeObject(long processID) {
		return new ProcessOB(processID);
	}

	/**
	 * Returns a list of Long process ids, an empty list when the cache holds no processes, or null
	 * when reading the cache throws, so callers must handle null.
	 */
	public List getAllPrivilegesID() {
		ProcessOB processes[] = null;

		try {
			processes = ProcessDefineCache.getInstance().getAllProcess();
		} catch (Exception exc) {
			FRContext.getLogger().error(exc.getMessage(), exc);
			return null;
		}

		// The list is sized to the process count, so three cached processes give three Long ids in
		// the cache map's value order.
		List processIDList = new ArrayList(processes.length);
		int i = 0;

		for (int len = processes.length; i < len; ++i)
			processIDList.add(new Long(processes[i].getId()));

		return processIDList;
	}

	public Module plate2EntityModule(long id) {
		return new Module(Inter.getLocText("ProcessManager"), "emb:processmanager", "", 13L, id);
	}
	
	public boolean isSupport(){
		return false;
	}
	
	public TableDataDAOControl.ColumnColumn[] getTableDataColumns() {
		return Role_ProcessTable.COLUMNS;
	}

	/**
	 * Column layout for the role-to-process table: id, roleid and processid are strings and type
	 * is an integer.
	 */
	private static final class Role_ProcessTable {
		/**
		 * The outer class's static classString and classInteger fields are filled the first time
		 * this nested class is initialized, so the array is built once.
		 */
		private static final TableDataDAOControl.ColumnColumn COLUMNS[] =
				{
				new TableDataDAOControl.ColumnColumn("id",
						classString == null ? (classString = classForName("java.lang.String")) : classString),
				new TableDataDAOControl.ColumnColumn("roleid",
						classString == null ? (classString = classForName("java.lang.String")) : classString),
				new TableDataDAOControl.ColumnColumn("type",
						classInteger == null ? (classInteger = classForName("java.lang.Integer")) : classInteger),
				new TableDataDAOControl.ColumnColumn("processid",
						classString == null ? (classString = classForName("java.lang.String")) : classString)};
	}

	public DaoAccess getDaoAccess() {
		return ProcessOB.getDaoAccess();
	}

	public void release() {
	}

	public boolean needPrivilege(){
		return true;
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause, so callers need no checked-exception handling.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

	private static Class classProcessOB;
	private static Class classString;
	private static Class classInteger;

	public void refreshManager() {
	}
}
