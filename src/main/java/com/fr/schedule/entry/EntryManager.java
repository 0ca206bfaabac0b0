/*
 * Keeps scheduled report tasks in the database and in the shared Quartz scheduler from
 * ScheduleContext, and turns stored tasks into JSON arrays for the client. addOrUpdateTask reads a
 * JSON config, builds the trigger, saves the task and then hands it to scheduleTask. scheduleTask
 * registers a Quartz job named after the task, with the reportlet path as the job group, so name
 * and path together identify a task's job everywhere here. reStartTask queues a one-off retry copy
 * of a task, delTasks removes both job and record, and stateJob switches a job between paused and
 * resumed.
 */
package com.fr.schedule.entry;

import com.fr.base.FRContext;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.AnalyReportletJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.schedule.job.WriteReportletJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.FRLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

/**
 * Every member is static and the class holds no state; all state lives in the DAO session and the
 * scheduler.
 */
public class EntryManager {	
	
	/**
	 * Get the tasks under the given group 
	 * @param groupId The group id
	 * @return The task list config
	 */
	public static JSONArray getTasks(long groupId) {
		JSONArray taskArray = new JSONArray();
		// SchedulePlate's migration drops the groupid column, giving each task its group entry's
		// reportlet path and show type instead: the group's tasks are those
		ReportletEntry entry;
		try {
			// A failed lookup is handled like a missing group, so the caller gets an empty array
			// instead of an exception.
			entry = ReportletEntryDAO.getInstance().findByID(groupId);
		} catch (Exception e) {
			entry = null;
		}
		if (entry == null) {
			return taskArray;
		}
		List list = ScheduleContext.createDAOSession().listByFieldValue(
				ScheduleTask.class, "reportletPath", entry.getWebletPath());
		for (int i = 0; i < list.size(); i ++) {
			ScheduleTask task = (ScheduleTask)list.get(i);
			// Tasks with the same path but a different show type belong to another group and are
			// skipped.
			if (task.getShowType() != entry.getShowType()) {
				continue;
			}
			try {
				// A task whose JSON config fails is logged and left out, so the array can be
				// shorter than the task list.
				taskArray.put(task.createJSONConfig());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return taskArray;
	}
	
	/**
	 * Get the all of the tasks
	 * @return The task config
	 */
	public static JSONArray getAllTasks() {
		JSONArray taskArray = new JSONArray();
		// No filter is applied: every stored ScheduleTask is listed, whatever its group.
		List list = ScheduleContext.createDAOSession().list(ScheduleTask.class);
		for (int i = 0; i < list.size(); i ++) {
			ScheduleTask task = (ScheduleTask)list.get(i);
			try {
				taskArray.put(task.createJSONConfig());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return taskArray;
	}
	
	/*
	 * Parse the trigger
	 */
	public static ITrigger parseITrigger(JSONObject iTriggerCfg) {
		// iTriggerCfg must not be null; its recurrenceType picks the trigger kind from
		// TriggerFactory, and the whole object is then passed to that trigger's analyzeJSON.
		ITrigger iTrigger = null;
		try { 
			// An unknown or missing recurrenceType is logged and gives null, for which addOrUpdateTask
			// saves nothing and gives null.
			iTrigger = TriggerFactory.createTriggerByName(iTriggerCfg.getString("recurrenceType")).analyzeJSON(iTriggerCfg);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		return iTrigger;
	}
	
	/**
	 * Add or update the task
	 * @param taskCfg The config of task, decided by the property on the client
	 * @return The task saved into the database
	 */
	public static ScheduleTask addOrUpdateTask(JSONObject taskCfg) {
		// All required keys are read before any record is loaded or changed, so a missing key is
		// logged and null is returned with nothing saved.
		try {
			String name = taskCfg.getString("name");
			String repeat_time = taskCfg.getString("repeatTime");
			String repeat_times = taskCfg.getString("repeatTimes");		
			ITrigger iTrigger = parseITrigger(taskCfg.getJSONObject("iTrigger"));
			if (iTrigger == null) {
				return null;
			}
			String reportletPath = taskCfg.getString("reportletPath");
			int showType = taskCfg.getInt("showType");
			TransmitParameters tps = TransmitParameters.parseJSON(taskCfg.getJSONArray("transmitParameters"));
			ScheduledOutput output = ScheduledOutput.analyzeJSON(taskCfg.getJSONObject("scheduledOutput"));
			
			ITrigger oldTrigger = null;
			ScheduleTask createdTask = null;
			// A config with an id edits that stored task; without one a new task is built.
			if (taskCfg.has("id")) {
				createdTask = (ScheduleTask)ScheduleContext.createDAOSession().load(ScheduleTask.class, taskCfg.getLong("id"));
				// The old trigger is kept so scheduleTask can replace the existing Quartz trigger
				// instead of adding a second one to the job.
				oldTrigger = createdTask.getITrigger();
				// The job is keyed by name and path, so if either changes the old job is deleted
				// first; otherwise it would keep firing under the old key.
				if (!name.equals(createdTask.getName()) || !reportletPath.equals(createdTask.getReportletPath())) {
					try {
						ScheduleContext.getScheduler().deleteJob(createdTask.getName(), createdTask.getReportletPath());
					} catch (SchedulerException e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
				createdTask.setName(name);
				createdTask.setITrigger(iTrigger);
				// Resets the retry count that reStartTask compares against repeatTimes.
				createdTask.setCounts(0);
				createdTask.setTaskParameters(tps);
				createdTask.setReportletPath(reportletPath);
				createdTask.setShowType(showType);
				createdTask.setScheduledOutput(output);
				createdTask.setRepeatTime(repeat_time);
				createdTask.setRepeatTimes(repeat_times);
			} else {
				createdTask = new ScheduleTask(
						 name, ""/*description*/, iTrigger, tps, output, reportletPath, showType, repeat_time, repeat_times);
			}
			
			// Saved before scheduling because scheduleTask puts task.getId() into the job data
			// map.
			ScheduleContext.createDAOSession().saveOrUpdate(createdTask);
			scheduleTask(createdTask, false, oldTrigger);
			return createdTask;
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Builds the Quartz job for a task, with its class chosen by show type. For a restart, the
	 * task must still load by id or nothing is scheduled, and random suffixes on the job and
	 * trigger names let the retry exist beside the regular job.
	 */
	public static void scheduleTask(ScheduleTask task, boolean isRestart, ITrigger oldTrigger) {
		JobDetail job = new JobDetail(task.getName(), task.getReportletPath(), getReportJobClass(task.getShowType()));
		if ((ScheduleContext.createDAOSession().load(ScheduleTask.class, task.getId()) == null) && isRestart) {
			return;
		}
		if (isRestart) {
			// Math.random() * 10000 is appended as a double, so a task named "daily" gets a job
			// name like "daily" followed by a random decimal number.
			job.setName(job.getName() + (Math.random() * 10000));
		}
		job.setDescription(task.getDescription());
		// A restart job also carries the task object itself, which holds the one-shot trigger and
		// the current retry count.
		job.getJobDataMap().put("__task__", task.getId());
		job.getJobDataMap().put("__reportletpath__", task.getReportletPath());
		if (isRestart) {
			job.getJobDataMap().put("__restarttask__", task);
		}
		Trigger trigger = task.getITrigger().createTrigger();
		if (isRestart) {
			trigger.setName(trigger.getName() + "_Restart_" + Math.random());
		}
		trigger.setJobName(job.getName());
		trigger.setJobGroup(job.getGroup());
		Scheduler sched = ScheduleContext.getScheduler();
		try {
			// When the job already has triggers and an old trigger is known, the trigger with the
			// name and group given by oldTrigger.createTrigger() is replaced; in every other case
			// the job and trigger are added together.
			if (sched.getTriggersOfJob(job.getName(), job.getGroup()).length > 0 && oldTrigger != null) {
				sched.rescheduleJob(oldTrigger.createTrigger().getName(), oldTrigger.createTrigger().getGroup(), trigger);
			} else {
				sched.scheduleJob(job, trigger);
			}
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * Schedules one retry restart_after milliseconds from now, as long as the retry count stays
	 * within repeatTimes.
	 */
	public static void reStartTask(ScheduleTask task, long restart_after) {
		// The count is raised only on the task object passed in; nothing is saved here.
		task.setCounts(task.getCounts() + 1);
		ScheduleTask exe_task = null;
		try {
			exe_task = task.clone4Exe();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
		// repeatTimes must parse as an int. With "3", counts 1, 2 and 3 each schedule a retry and
		// count 4 does not; "0" never retries.
		if (exe_task.getCounts() <= Integer.parseInt(task.getRepeatTimes()) && Integer.parseInt(task.getRepeatTimes()) != 0) {
			OnceITrigger newTrigger = new OnceITrigger();
			newTrigger.setStartType(2L);
			// The one-shot trigger reuses the original trigger's id.
			newTrigger.setId(task.getITrigger().getId());
			// For example, a restart_after of 60000 fires the retry one minute from now.
			newTrigger.setStartTime(new Date(new Date().getTime() + restart_after));
			exe_task.setITrigger(newTrigger);
			// The restart job name is randomized, so it has no triggers yet and this normally goes
			// to scheduleJob.
			scheduleTask(exe_task, true, newTrigger);
		}
	}
	
	public static void delTasks(String ids) {
		// ids is comma-separated, such as "3,7"; a blank or non-numeric entry makes Long.parseLong
		// throw, which stops the loop after the earlier ids are already deleted.
		String[] id_str = ids.split(",");	
		for (int i = 0; i < id_str.length; i ++) {
			long id_long = Long.parseLong(id_str[i]);
			
			deleteTask((ScheduleTask)ScheduleContext.createDAOSession().load(ScheduleTask.class, id_long));
		}
	}
	
	/*
	 * Delete the task
	 */
	private static void deleteTask(ScheduleTask sTask) {
		// The Quartz job is removed by the same name and path key; the record is deleted even if
		// that removal fails.
		Scheduler sched = ScheduleContext.getScheduler();
		try {
			sched.deleteJob(sTask.getName(), sTask.getReportletPath());
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		ScheduleContext.createDAOSession().delete(sTask);
	}
	
	/*
	 * Return the report job class for different showType
	 */
	private static Class getReportJobClass(int showType) {
		// 0, 1 and 2 select the write, view and Analy job classes; any other value falls back to
		// ViewReportletJob.
		switch(showType) {
			case 0 :
				return WriteReportletJob.class;
			case 1 :
				return ViewReportletJob.class;
			case 2 :
				return AnalyReportletJob.class;
		}
		
		return ViewReportletJob.class;
	}
			
	/**
	 * State one job.
	 * The trigger state will be changed between paused and resumed.
	 * @param id The id of the scheduleTask
	 * @return The trigger state of the relative trigger
	 */
	public static int stateJob(long id) {
		// -1 is returned when the scheduler holds no trigger for the task's job.
		int triggerState = -1;
		Scheduler sche = ScheduleContext.getScheduler();
		ScheduleTask task = (ScheduleTask)ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
		//下面一段是判断时间，如果任务执行时间大于当前时间，设置并显示为未完成
		if(task.getITrigger().getStartTime() != null && task.getITrigger().getStartTime().getTime() > System.currentTimeMillis()){
			// -2 marks a start time that is still ahead; it survives only when the job has no
			// triggers, because the scheduler's state overwrites it otherwise.
			triggerState = -2;
		}
		try {
			Trigger[] triggers = sche.getTriggersOfJob(task.getName(), task.getReportletPath());
			if (triggers.length > 0) {
				// Only the first trigger of the job is checked.
				Trigger trigger = triggers[0];
				triggerState = sche.getTriggerState(trigger.getName(), trigger.getGroup());
				// A trigger in any state other than normal, paused for example, is resumed; a
				// normal one is paused.
				if (triggerState != Trigger.STATE_NORMAL && triggerState != -2) {
					sche.resumeJob(trigger.getJobName(), trigger.getJobGroup());
				} else {
					sche.pauseJob(trigger.getJobName(), trigger.getJobGroup());
				}
				// The state is read again so the caller sees the result of the switch, not the
				// state before it.
				triggerState = sche.getTriggerState(trigger.getName(), trigger.getGroup());
			}
		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		
		return triggerState;
	}
}
