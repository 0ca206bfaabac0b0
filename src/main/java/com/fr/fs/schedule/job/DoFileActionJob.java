/*
 * Delivers a schedule run's files through each output file action of the task and reschedules
 * failed email or FTP deliveries. doFileAction is called directly by AnalyReportletJob, and again
 * from execute when Quartz fires a retry job. scheduleFileRestartTask creates that retry job,
 * carrying the task and attachment list in the job data map. recordError counts retries in the
 * task's counts and stops rescheduling once counts exceed getRepeatTimes() or that value is 0.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.FTPException;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoFileActionJob implements Job {

	public DoFileActionJob() {
		super();
	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap dataMap = context.getMergedJobDataMap();
		// Both values are put there by scheduleFileRestartTask.
		ScheduleTask task = (ScheduleTask) dataMap.get("__restarttask__");
		List attachList = (List) dataMap.get("__attachlist__");
		doFileAction(task, attachList);
	}


	public static void doFileAction(ScheduleTask task, List attachList) {
		ScheduledOutput scheduledOutput = task.getScheduledOutput();
		//fileAction列表为空时先同步
		if (scheduledOutput.getOutputFileActionList().size() == 0) {
			scheduledOutput.synFileActionList();
		}
		ArrayList actionList = scheduledOutput.getOutputFileActionList() == null ? new ArrayList()
		: scheduledOutput.getOutputFileActionList();
		boolean succeeded = false;
		boolean failed = false;
		for (int i = 0; i < actionList.size(); i++) {
			OutputFileAction ofa = (OutputFileAction) actionList.get(i);
			if (ofa == null) {
				continue;
			}
			// Each action picks its own subset from the full attachment list.
			File[] fileToSaved = ofa.getFilesToDealWith((File[]) attachList.toArray(new File[attachList.size()]));
			try {
				ofa.doFileAction(fileToSaved);
				// Success and failure are logged per action; counts are reset only when no action
				// of this run failed.
				int counts = task.getCounts();
				// recordSuccess zeroes counts, so saving and restoring them keeps the retry number
				// for the actions that follow; counts 2 stays 2.
				recordSuccess(task, null);
				task.setCounts(counts);
				succeeded = true;
			}catch (Exception e) {
				failed = true;
				recordError(task, e, attachList, null);
			}
		}
		// True only when at least one action ran and none of them threw.
		if (succeeded && !failed) {
			task.setCounts(0);
		}
	}

	/**
	 * Only EmailException and FTPException are logged and retried here; other exceptions pass
	 * silently.
	 */
	public static void recordError(ScheduleTask task, Exception e, List attachList, String userName) {
		String info = Inter.getLocText(new String[]{"Attach_File", "Send"}) + ":" + Inter.getLocText("Failed");
		if (task.getCounts() > 0) {
			info += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
		}
		if(StringUtils.isNotBlank(userName)){
			info += " " + Inter.getLocText(("User")) + "[" + userName + "]";
		}
		// 根据具体的失败类型判断是邮件还是ftp出错
		if (e instanceof EmailException) {
			FRLogger.getLogger().scheduleError(task.getName(), info , e, Inter.getLocText(new String[]{"Mail", "HJS-Send_Failed"}));
			ScheduleTask taskClone = null;
			try {
				// The email path raises the counter on a copy, so the task passed in keeps its
				// counts.
				taskClone = task.clone4Exe();
			}catch (CloneNotSupportedException e1) {
				FRLogger.getLogger().error(e1.getMessage());
			}
			taskClone.setCounts(taskClone.getCounts() + 1);
			// With repeat times 3, counts 1, 2 and 3 reschedule and 4 stops, giving at most three
			// retries; 0 disables retries.
			if((taskClone.getCounts() > Integer.parseInt(taskClone.getRepeatTimes())) || Integer.parseInt(taskClone.getRepeatTimes()) == 0){
				return;
			}
			scheduleFileRestartTask(taskClone, attachList);
		}else if (e instanceof FTPException) {
			FRLogger.getLogger().scheduleError(task.getName(), info , e, "FTP" + Inter.getLocText(new String[]{"Upload", "Failed"}));
			// The FTP path raises the counter on the task itself.
			task.setCounts(task.getCounts() + 1);
			if((task.getCounts() > Integer.parseInt(task.getRepeatTimes())) || Integer.parseInt(task.getRepeatTimes()) == 0){
				return;
			}
			scheduleFileRestartTask(task, attachList);
		}
	}

	/**
	 * Logs a delivery success with any restart count and user, then resets counts to 0.
	 */
	public static void recordSuccess(ScheduleTask task, String userName) {
		String info = Inter.getLocText(new String[]{"Attach_File", "Send"}) + ":" + Inter.getLocText("Successfully");
		if (task.getCounts() > 0) {
			info += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
		}
		if(StringUtils.isNotBlank(userName)){
			info += " " + Inter.getLocText(("User")) + "[" + userName + "]";
		}
		FRLogger.getLogger().scheduleInfo(task.getName(), info);
		task.setCounts(0);
	}
	/*
	   * 计划任务邮件或者FTP出错后，延迟repeatTime分钟重新发送
	   *
	   * @param task       ScheduleTask
	   * @param attachList List
	   */
	public static void scheduleFileRestartTask(ScheduleTask task, List attachList) {
		// A repeat time of "10" gives a delay of 600000 ms.
		int delay = Integer.parseInt(task.getRepeatTime()) * 60 * 1000;
		OnceITrigger onceTrigger = new OnceITrigger();
		//设置为只执行一次的trigger
		onceTrigger.setStartType(ITrigger.START_AT_TIME);
		// The one-shot trigger reuses the task trigger's id and fires once at now plus the delay.
		onceTrigger.setId(task.getITrigger().getId());
		onceTrigger.setStartTime(new Date(new Date().getTime() + delay));
		// The random part keeps job names distinct when the same task retries more than once in
		// group "FileActionRestart".
		JobDetail jobDetail = new JobDetail(task.getName() + Math.random() * 10000.0, "FileActionRestart", DoFileActionJob.class);
		//把任务本身和附件列表存放在jobDetail中
		jobDetail.getJobDataMap().put("__restarttask__", task);
		jobDetail.getJobDataMap().put("__attachlist__", attachList);

		Trigger trigger = onceTrigger.createTrigger();
		trigger.setName(trigger.getName() + "_FileRestart_" + Math.random());//加随机数，避免同名trigger冲突
		trigger.setJobName(jobDetail.getName());
		trigger.setJobGroup(jobDetail.getGroup());
		Scheduler context = ScheduleContext.getScheduler();
		try {
			// If scheduling fails the error is only logged and this delivery is not tried again.
			context.scheduleJob(jobDetail, trigger);
		}catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return;
		}
	}
}
