/*
 * Runs a scheduled analysis report for one task as a Quartz job and exports its result files.
 * execute drops repeat firings keyed by scheduled fire time plus task id, then loads the task or
 * takes a restart copy from the job data. executeReport then seeds a calculator with the fire time
 * and expands array parameters into a list of parameter maps. For each map it renders the report,
 * exports files and records them. Finally it writes an info.xml summary and passes non-.cpr files
 * to DoFileActionJob.doFileAction. The saveDirectory, reportlet and viewScheduleSavedInfo fields
 * are set in executeReport before dealWithInfo reads them.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.report.Report;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnalyReportletJob implements Job {
	private ViewScheduleSavedInfo viewScheduleSavedInfo;

	private File saveDirectory;

	private Reportlet reportlet;

	/**
	 * Show type written into the info.xml summary.
	 */
	private static final int SHOWTYPE = 2;

	/**
	 * MINUTES times MILLISECOND turns a repeat time in minutes into milliseconds, so "5" gives
	 * 300000.
	 */
	private static final int MINUTES = 60;

	private static final int MILLISECOND = 1000;

	/**
	 * Static and never cleared, so each fire-time/task key blocks repeats for the life of the JVM
	 * and the set only grows. The set is synchronized so concurrent job threads add keys safely.
	 */
	private static Set fireTimeAndTaskID = Collections.synchronizedSet(new HashSet());//记录任务id和触发时间

	public AnalyReportletJob() {
		super();
	}

	public void execute(JobExecutionContext context) throws JobExecutionException {
		ScheduleTask task = null;
		try {
			Date fireTime = context.getScheduledFireTime();//任务预期触发时间，如果调度重启，一些任务重复触发后，预期fireTime时间相同，通过这个判断重复执行

			JobDataMap dataMap = context.getMergedJobDataMap();
			long taskID = dataMap.getLong("__task__");
			// A fire time of 5000 ms and task 7 give the key "5000_7".
			String keyString = fireTime.getTime() + "_" + taskID;

			// add returns false when the key is already present, so the duplicate firing is
			// skipped; the key is stored before the task loads, so a later failure of this run
			// still blocks the same fire time.
			if (!fireTimeAndTaskID.add(keyString)) {
				return;
			}

			// A retry places the task object under "__restarttask__", which is used as is instead
			// of reloading it by id.
			Object restartTask = dataMap.get("__restarttask__");
			if (restartTask != null) {
				task = (ScheduleTask) restartTask;
			} else {
				task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskID);
			}

			// Tasks without an output configuration end quietly, with no log entry.
			if (task == null || task.getScheduledOutput() == null) {
				return;
			}

			String reportletPath = task.getReportletPath();
			if (reportletPath == null) {
				FRContext.getLogger().error("[Schedule] ViewReportletJob : Report path is Null...");
				return;
			}

			FRContext.getLogger().info("[Schedule] The Task '" + task.getName() + "' of " + reportletPath + " starts! ReportPath : " + reportletPath);

			// One shared list collects attachment files across every parameter combination.
			executeReport(reportletPath, new ArrayList(), task, fireTime);

		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// Checked exceptions other than JobExecutionException are only logged; runtime
			// exceptions are logged and rethrown.
			if (e instanceof JobExecutionException) {
				throw (JobExecutionException) e;
			} else if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
		}
	}

	/**
	 * Builds the file-name suffix for combination number comboIndex. With names {"name","age"} and
	 * index 1 it gives "_[name_1,age_1]". With no array parameters it gives "", so every
	 * combination writes to the same base name.
	 */
	private String createParaString(int comboIndex, String[] paraNames){
	//将参数配置为字符串，不管参数值是什么类型。生成的格式如:_[name_1,age_1]
		if (paraNames.length<1){
		    return "";
        }

        StringBuffer paraString = new StringBuffer();

		paraString.append("_[");
		int len = paraNames.length;
		for (int i=0; i<len; i++){
				paraString.append(paraNames[i]).append('_').append(comboIndex);
				if (i<len-1){
				    paraString.append(',');
                }
		}
		paraString.append(']');

		return paraString.toString();
	}
	/**
	 * 执行报表, 生成的文件加入attachList
	 *
	 * @param reportletPath 报表路径
	 * @param attachList 生成的文件列表
	 * @param task       定时任务
	 */
	private void executeReport(String reportletPath, List attachList, ScheduleTask task, Date fireTime) {
		// Takes the text between the last "/" and the last ".", so "/a/sales.cpt" gives "sales";
		// this sits outside the try, so a path without a dot after the last slash throws straight
		// to execute.
		String reportName = reportletPath.substring(reportletPath.lastIndexOf("/") + 1, reportletPath.lastIndexOf("."));
		// Each firing gets its own directory derived from the task name and fire time.
		saveDirectory = ScheduleUtils.getTaskTimeDirFile(task.getScheduledOutput().getFileRepository(), task.getName(), fireTime);
		if (!saveDirectory.exists()) {
			StableUtils.mkdirs(saveDirectory);
		}

		try {
			reportlet = EngineModuleResolverFactory.generateReportlet(reportletPath);
			File file = new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "reportlets", reportletPath}));

			if (!file.exists()) {
				FRContext.getLogger().error("[Schedule] Not found reportlet: " + reportletPath);
				return;
			}
			// 返回值有两个，一个是参数map的list，还有一个是数组参数Parameter的list
			Object[] reportParaList = ScheduleUtils.createCartesianParameterMapList(task.getParametersToArray(), initCalculator(reportlet, fireTime));
			// 将数组参数拆分后的一组
			List reportParameters = (List) reportParaList[0];
			viewScheduleSavedInfo = new ViewScheduleSavedInfo();
			viewScheduleSavedInfo.setShowType(SHOWTYPE);
			List fParamList =(List) reportParaList[1];
			if (!fParamList.isEmpty()) {
				viewScheduleSavedInfo.setFArrayParameters((Parameter[]) fParamList.toArray(new Parameter[fParamList.size()]));
			}
			// paraNames keeps the order of fParamList, which fixes the order of names in each file
			// suffix.
			int len = fParamList.size();
			String[] paraNames = new String[len];
			for (int i = 0; i<len; i++){
                paraNames[i] = ((Parameter) fParamList.get(i)).getName();
            }

			// i is both the combination number and the suffix index: three combinations with one
			// array parameter "name" give "_[name_0]", "_[name_1]" and "_[name_2]".
			for (int i = 0; i < reportParameters.size(); i++) {
				Map reportParameter = (Map) reportParameters.get(i);
				TemplateWorkBook tbk = null;
				try {
					// A WebletException only logs here and leaves tbk null, so the check below
					// ends the whole run.
					tbk = reportlet.createReport(new ScheduleReportletRequestImpl(reportParameter));
				} catch (WebletException we) {
					FRContext.getLogger().error(Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
				}

				// Returning here skips info.xml, file delivery and rescheduling, since no
				// exception reaches dealWithException.
				if (tbk == null) {
					FRContext.getLogger().error(Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
					return;
				}

                AnalyWorkBook analyWorkBook = tbk.execute4Analysis(reportParameter);

				File[] files;
				String reportNamePlus = createParaString(i,  paraNames);
				files = task.getScheduledOutput().exportAnalyReportFiles(analyWorkBook, reportName+reportNamePlus, saveDirectory);

				dealWithInfo(task, files, reportParameter, attachList);
			}

			// info.xml is written only after every combination has exported.
			exportViewScheduleSavedInfo(viewScheduleSavedInfo, saveDirectory);
			DoFileActionJob.doFileAction(task, attachList);
			FRContext.getLogger().info("[Schedule] The Task '" + task.getName() + "' of " + reportletPath + " has finished!");
		} catch (Exception e1) {
			dealWithException(task, e1);
		}
	}

	/**
	 * Logs a success line for one combination, clears the retry count, and maps each exported file
	 * name to its parameter map in the summary.
	 */
	private void dealWithInfo(ScheduleTask task, File[] files, Map reportParameter, List attachList) {
		String info = Inter.getLocText("CPR_SUCESS");
		if (task.getCounts() > 0) {
			info += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
		}
		FRLogger.getLogger().scheduleInfo(task.getName(), info);
		task.setCounts(0);
		for (int i = 0; i < files.length; i++){
		    viewScheduleSavedInfo.addMapTemplateFileName(reportParameter, files[i].getName());
		    //cpr文件不加入附件
		    if (!files[i].getName().endsWith(".cpr")) {
                attachList.add(files[i]);
            }
        }
	}

	/**
	 * Logs the failure with any restart count, then asks EntryManager to rerun the whole task
	 * after getRepeatTime() minutes.
	 */
	private void dealWithException(ScheduleTask task, Exception e1) {
		String info = Inter.getLocText("CPR_FAILED");
		if (task.getCounts() > 0) {
			info += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
		}
		FRLogger.getLogger().scheduleError(task.getName(), info, e1);
		EntryManager.reStartTask(task, Integer.parseInt(task.getRepeatTime()) * MINUTES * MILLISECOND);
		FRContext.getLogger().error(e1.getMessage(), e1);
	}

	private Calculator initCalculator(Reportlet reportlet, Date fireTime) {
		Calendar cal = Calendar.getInstance();
		// The Calendar round trip yields a Date equal to fireTime; $date is bound to it.
		cal.setTimeInMillis(fireTime.getTime());

		Calculator tempCalculator = Calculator.createCalculator();
		//定时任务的时间变量为任务触发的时间
		tempCalculator.set("$date", cal.getTime());

		TemplateWorkBook tbk = null;
		try {
			// A template built without request parameters gives the calculator access to the first
			// report's cells and the workbook's table data, so parameter defaults can use cell and
			// dataset functions.
			tbk = reportlet.createReport(null);
		} catch (WebletException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// On failure a fresh calculator is returned, so $date and cell functions are
			// unavailable for parameter evaluation.
			return Calculator.createCalculator();
		}
		//finereport默认函数parameters(),参数单元格函数,表样单元格函数 ... 
		tempCalculator.setAttribute(Report.class, tbk.getReport(0));
		tempCalculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
		tempCalculator.setAttribute(TableDataSource.class, tbk);
		return tempCalculator;
	}

	private static void exportViewScheduleSavedInfo(ViewScheduleSavedInfo viewScheduleSavedInfo, File saveDirectory) throws Exception {
		// Writes info.xml into the run's directory, replacing any earlier file of that name there.
		FileOutputStream out = new FileOutputStream(new File(saveDirectory, "info.xml"));
		BaseXMLUtils.writeXMLFile(out, viewScheduleSavedInfo);
	}

	// ======================================================================================
	//  static
	// ======================================================================================

	private static class ScheduleReportletRequestImpl implements ReportletRequest {

		/**
		 * Adapts a parameter map to ReportletRequest; names not in the map yield whatever map.get
		 * returns for them.
		 */
		private Map map = null;

		public ScheduleReportletRequestImpl(Map m) {
			this.map = m;
		}

		public Object getParameter(String s) {
			return map.get(s);
		}
	}
}
