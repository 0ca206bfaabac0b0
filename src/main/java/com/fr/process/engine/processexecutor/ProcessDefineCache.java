/*
 * Holds parsed process definitions in memory, keyed by process name. The static map is filled from
 * the database list of processes, with each definition read from storage by its name. The map is
 * cleared when the environment changes, and the next getInstance call then sees an empty map,
 * builds a new instance and reloads. Adding or removing a process updates both the map and the
 * stored definition file. Adding also registers the process with its system of processes in
 * SystemCache.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

public class ProcessDefineCache {
	private static ProcessDefineCache pdc = null;

	/**
	 * Declared before the static block, so it already exists when that block calls getInstance;
	 * all instances share this one map.
	 */
	private static HashMap map = new HashMap();

	static {
		try {
			getInstance().initProcessCache();

			GeneralContext.addEnvChangedListener(new EnvChangedListener() {

				public void envChanged() {
					try {
						getInstance().clearProcessDefineCache();
					} catch (Exception e) {
						FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
					}
				}
			});
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public synchronized static ProcessDefineCache getInstance() {
		// An empty map stands for an unloaded cache, so while no process can be loaded, every call
		// makes a fresh instance and queries again.
		if (map.size() == 0) {
			pdc = new ProcessDefineCache();
			try {
				pdc.initProcessCache();
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}

		return pdc;
	}

	private void clearProcessDefineCache() throws Exception {
		pdc = null;
		map.clear();
	}

	private synchronized void initProcessCache() throws Exception {
		if (map.size() == 0) {
			List<ProcessOB> processOBs = (List<ProcessOB>) ProcessOB.getDaoAccess().findAll();

			for (ProcessOB processOB : processOBs) {
				ProcessOB process = ProcessIOUtils.readProcess(processOB.getName());
				// Records whose definition cannot be read are left out. The database id is copied
				// onto the parsed definition, and a repeated name keeps the last one.
				if (process != null) {
					process.setId(processOB.getId());
					map.put(process.getName(), process);
				}
			}
		}
	}

	public ProcessOB getProcess(String name) throws Exception {
		if (!map.containsKey(name)) {
			return null;
		}
		return (ProcessOB) map.get(name);
	}

	public ProcessOB getProcessByID(long id) throws Exception {
		synchronized (this) {
			if (id < 0) {
				System.out.println("===============id<0:" + id);
				return null;
			}
			ProcessOB[] processes = getAllProcess();
			for (int j = 0; j < processes.length; j++) {
				if (processes[j].getId() == id) {
					return processes[j];
				}
			}
			System.out.println("===================" + processes.length);
			return null;
		}
	}

	public ProcessOB[] getAllProcess() throws Exception {
		return map.size() == 0 ? new ProcessOB[0] : (ProcessOB[]) map.values().toArray(new ProcessOB[map.size()]);
	}

	public void addProcessOB(ProcessOB processOB) throws Exception {
		map.put(processOB.getName(), processOB);
		ProcessIOUtils.writeProcess(processOB);

		// A process with a share name joins the system for that name; otherwise its own name picks
		// the system, which is created if SystemCache has none.
		String shareName = processOB.getShareProcessName();
		String systemName = "";
		SystemOfProcesses system = null;
		if (StringUtils.isNotEmpty(shareName)) {
			systemName = SystemCache.getOrCreateSystemName(shareName);
			system = SystemCache.getSystem(systemName);
		} else {
			systemName = SystemCache.getOrCreateSystemName(processOB.getName());
			system = SystemCache.getSystem(systemName);
		}

		if (system == null) {
			system = new SystemOfProcesses(systemName);
		}
		system.addProcess(processOB.getName());
		// An id above -1 means the system is already stored, so it is updated rather than saved
		// again.
		if (system.getId() > -1) {
			system.update();
		} else {
			system.save();
		}
		SystemCache.addSystemOfProcesses(system);
	}

	public void removeProcess(String processName) throws Exception {
		ProcessOB processOB = getProcess(processName);
		if (processOB == null) {
			return;
		}
		map.remove(processName);
		ProcessIOUtils.removeProcessFile(processName);
	}
}
