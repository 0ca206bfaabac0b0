/*
 * Runs a fill-in template for each parameter combination of a scheduled task and submits the
 * filled data through each sheet's write settings. Like ViewReportletJob it drops repeated firings
 * by fire time and task id, but it keeps its own set. It reads the template path from the job data
 * "__reportletpath__", not from the task. Failures in the write phase are logged and restart the
 * task after its repeat time, and the job ends without rethrowing.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.log.LogUtils;
import com.fr.main.TemplateWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WriteReportletJob implements Job {

	/**
	 * Static per class and shared by every instance; it holds one "fireTimeMillis_taskID" key per
	 * firing already handled.
	 */
	private static Set fireTimeAndTaskID = Collections.synchronizedSet(new HashSet());

	/**
	 * 执行定时作业.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
            Date fireTime = context.getScheduledFireTime();
            JobDataMap map = context.getMergedJobDataMap();
            long taskID = map.getLong("__task__");
            if (!fireTimeAndTaskID.add(fireTime.getTime() + "_" + taskID)) {
                return;
            }

			ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession()
					.load(ScheduleTask.class, taskID);

			if (task == null) {
				return;
			}

			// The template path comes from the job data map rather than from the loaded task.
			String tempName = map.getString("__reportletpath__");
			if (tempName == null) {
				FRContext.getLogger().error("[Schedule] WriteReportletJob : Reporlet path is null.");
				return;
			}

			FRContext.getLogger().info("[Schedule] Start to write. ReportPath :" + tempName);

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(fireTime.getTime());

			Calculator cal = Calculator.createCalculator();
			cal.set("$date", c.getTime());

			// Only the list of parameter maps is used, and here the calculator provides nothing
			// but $date.
			List parameters = (List) ScheduleUtils.createCartesianParameterMapList(
                    task.getParametersToArray(), cal)[0];

			try {
				// The workbook is read before the file-existence check, so a read failure goes to
				// the catch below.
				TemplateWorkBook workbook = TemplateWorkBookIO
						.readTemplateWorkBook(FRContext.getCurrentEnv(), tempName);
				//判断模板是否存在
	            File curTpl = new File(StableUtils.pathJoin(new String[]{
	            		FRContext.getCurrentEnv().getPath(),
	                    "reportlets",
	                    tempName}));
	            if(!curTpl.exists()){

	            	FRContext.getLogger().error(
	            			"[Schedule] WriteReportletJob . Not found reportlet: " + tempName);

	                return;
	            }
	            // The same workbook object is reused for every combination; each map drives one
	            // write and log record.
	            for (int i = 0; i < parameters.size(); i++) {
					Map para = (Map)parameters.get(i);
					WriteWorkBook wb = LogUtils.execute4WriteAndLogRecord(workbook, tempName, para);
					// An empty map is passed to submit, so the combination's values reach the data
					// only through execute4WriteAndLogRecord.
					writeReportData(wb, workbook, Collections.EMPTY_MAP);
					
					String message = Inter.getLocText("Reporting-Schedule-Action") + ":" + Inter.getLocText("Successfully");
					if (task.getCounts() > 0) {
						message += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
					}
					FRLogger.getLogger().scheduleInfo(task.getName(), message);
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				String message = Inter.getLocText("Reporting-Schedule-Action") + "\uff1a" + Inter.getLocText("Failed");
				if (task.getCounts() > 0) {
					message += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
				}
				FRLogger.getLogger().scheduleError(task.getName(), message, e);
				// Restart delay in milliseconds from a repeat time in minutes; the return skips
				// the completion log.
				EntryManager.reStartTask(task, Integer.parseInt(task.getRepeatTime()) * 60 * 1000);

				FRContext.getLogger().error(e.getMessage(), e);

				return;
            }

			FRContext.getLogger().info("[Schedule] WriteJob complete successfully.");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);

            if (e instanceof JobExecutionException) {
                throw (JobExecutionException) e;
            } else if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
        } 
	}

	/**
	 * Pairs write report i with template report i for every report index, casting each template
	 * report to WorkSheet.
	 */
	private static void writeReportData(WriteWorkBook workbook, TemplateWorkBook tpl, Map params)throws Exception{
		for (int i = 0; i < tpl.getReportCount(); i++) {
			WriteECReport writeECReport = workbook.getWriteReport(i);
			WorkSheet report = (WorkSheet) tpl.getTemplateReport(i);
			writeInnerReportData(writeECReport, report, params);
		}
	}

	/**
	 * 填充单个ECReport
	 */
	private static void writeInnerReportData (WriteECReport wereport, WorkSheet worksheet, Map params)throws Exception{
		ReportWriteAttr rwa = worksheet.getReportWriteAttr();
		// Sheets without write settings are skipped.
		if(rwa == null){
			return ;
		}
		rwa.submit(wereport, worksheet.getTemplateWorkBook(), params);
	}

}
