/*
 * Runs a scheduled report template and saves its output, once per combination of task parameters
 * and, depending on the output settings, once per user. execute drops repeated firings, loads the
 * task and hands over to executeReport. executeReport builds a calculator from the fire time,
 * expands the parameters into combinations and calls executeReportByUsername for email recipients,
 * for listed users, or with no user. The fields saveDirectory, reportlet and viewScheduleSavedInfo
 * are set in executeReport and read by the later helpers, so those helpers depend on executeReport
 * running first. Failures are logged and the task is restarted after its repeat time.
 */
package com.fr.fs.schedule.job;

import com.fr.base.BaseXMLUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.main.TemplateWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.report.Report;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CPR生成Job
 */
public class ViewReportletJob implements Job {

    /**
     * Value passed to ViewScheduleSavedInfo.setShowType for every run of this job.
     */
    private static final int SHOWTYPE = 1;

    /**
     * Used with MILLISECOND to turn a repeat time in minutes into milliseconds for the restart
     * delay.
     */
    private static final int MINUTES = 60;

    private static final int MILLISECOND = 1000;

    private ViewScheduleSavedInfo viewScheduleSavedInfo;

    private File saveDirectory;

    private Reportlet reportlet;

    /**
     * Static, so it is shared by every instance of this job; it holds one "fireTimeMillis_taskID"
     * key per firing that has already started.
     */
    private static Set fireTimeAndTaskID = Collections.synchronizedSet(new HashSet());

    /**
     * 执行定时作业
     */
	public void execute(JobExecutionContext context) throws JobExecutionException {

        ScheduleTask task = null;
		try {
            Date fireTime = context.getScheduledFireTime();
            JobDataMap map = context.getMergedJobDataMap();
            // The task id is read from the "__task__" entry of the merged job data.
            long taskID = map.getLong("__task__");

            // For example, fire time 1000 and task 7 give the key "1000_7"; if that key is already
            // in the set, this firing returns without doing anything.
            if (!fireTimeAndTaskID.add(fireTime.getTime() + "_" + taskID)) {
                return;
            }

            // A "__restarttask__" entry supplies the task object directly, so the DAO session is
            // not used for that firing.
            if (map.get("__restarttask__") != null) {
                task = (ScheduleTask)map.get("__restarttask__");
            } else {
                task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskID);
            }

            // A task without a scheduled output has nothing to produce, so the job returns without
            // logging.
            if (task == null || task.getScheduledOutput() == null) {
                return;
            }

            String reportPath = task.getReportletPath();
            if (reportPath == null) {
                FRContext.getLogger().error("[Schedule] ViewReportletJob : Report path is Null...");
                return;
            }

            FRContext.getLogger().info(
                    "[Schedule] The Task '" + task.getName() + "' of " + reportPath
                            + " starts! ReportPath : " + reportPath);

            executeReport(reportPath, task, fireTime);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);

            // A JobExecutionException or a runtime exception is rethrown to Quartz after logging;
            // any other checked exception is only logged.
            if (e instanceof JobExecutionException) {
                throw (JobExecutionException) e;
            } else if (e instanceof RuntimeException)  {
                throw (RuntimeException)e;
            }
        } 
	}

    /**
     * Builds the file-name suffix for one parameter combination: keys ["a","b"] with fileIndex 2
     * give "_[a_2,b_2]", and no keys give "" so the file keeps the bare report name.
     */
    private String createParaString(int fileIndex, String[] keys) {
        if (keys.length < 1) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("_[");
        int length = keys.length;
        for (int k = 0; k < length; k++) {
            sb.append(keys[k]).append('_').append(fileIndex);
            if (k < length - 1) {
                sb.append(',');
            }
        }
        sb.append(']');

        return sb.toString();
    }

    /*
     * 定时作业中真正的报表展示内容
     */
    private void executeReport(String reportPath, ScheduleTask task, Date fireTime)  {
        // The directory comes from the output's file repository, the task name and the fire time;
        // it is stored in a field because executeReportByUsername builds each user's directory
        // under it.
        saveDirectory = ScheduleUtils.getTaskTimeDirFile(task.getScheduledOutput().getFileRepository(), task.getName(), fireTime);
        if (!saveDirectory.exists()) {
            StableUtils.mkdirs(saveDirectory);
        }

        // Holds the user being processed so that dealWithException can name that user; it stays ""
        // outside the per-user loop.
        String curUsername = "";
        try {
            // Stored in the field before the template check because executeReportByUsername
            // creates each report from it.
            reportlet = EngineModuleResolverFactory.generateReportlet(reportPath);

            //判断模板是否存在
            File curTpl = new File(StableUtils.pathJoin(new String[]{
            		FRContext.getCurrentEnv().getPath(),
                    "reportlets",
                    reportPath}));
            // The template is looked up as the environment path joined with "reportlets" and the
            // report path.
            if (!curTpl.exists()) {
                FRContext.getLogger().error(
                		"[Schedule] Not found reportlet: " + reportPath);
                return;
            }

            // arr[0] is the list of parameter maps, one per combination, and arr[1] is the list of
            // Parameter objects; the calculator supplies $date and the template context for
            // evaluating the parameter values.
            Object[] arr = ScheduleUtils.createCartesianParameterMapList(
                    task.getParametersToArray(), initCalculator(reportlet,
                            fireTime));

            // 记录定时作业参数

            List parameters = (List) arr[0];
            // Created fresh for each run; dealWithInfo adds the file names to it and
            // exportViewScheduleSavedInfo writes it out as info.xml.
            viewScheduleSavedInfo = new ViewScheduleSavedInfo();
            viewScheduleSavedInfo.setShowType(SHOWTYPE);

            List carParameters = (List) arr[1];
            if (!carParameters.isEmpty()) {
                this.viewScheduleSavedInfo.setFArrayParameters((Parameter[])carParameters
                        .toArray(new Parameter[carParameters.size()]));
            }

            // Parameter names in list order; createParaString uses them to give each combination a
            // distinct file name.
            String[] keys = new String[carParameters.size()];
            int length = keys.length;
            for (int m = 0; m < length; m++) {
                keys[m] = ((Parameter) carParameters.get(m)).getName();
            }

            ScheduledOutput scheduledOutput = task.getScheduledOutput();
            // Collects a user-to-CPR-path entry for each listed user; it is only filled in the
            // create-by-username branch.
            ScheduleUserAndCPRFile scheduleUserAndCPRFile = new ScheduleUserAndCPRFile();
            // Renders and mails the report for each To address, then clears the email notification
            // on the task's action list before the runs below.
            if (scheduledOutput.isSendEmailByUsername()) {
                this.sendEmailByUserName(task, parameters, keys);
            }
            
            if (scheduledOutput.isCreateCPRByUsername()) {
                String usernames = scheduledOutput.getUsernames();
                String[] usernameArray = new String[0];
                if (StringUtils.isNotBlank(usernames)) {
                    // The list is split on commas only, so surrounding spaces stay part of each
                    // name.
                    usernameArray = usernames.split(",");
                }
                int length2 = usernameArray.length;
                for (int i = 0; i < length2; i++) {
                    // Skips names that already have a path, so "a,b,a" renders for a and b once
                    // each.
                    if (scheduleUserAndCPRFile.hasUser(usernameArray[i])) {
                        continue;
                    }
                    // Each listed user gets their own subdirectory without file actions; the
                    // returned CPR path is recorded for usercpr.xml.
                    curUsername = usernameArray[i];
                    String cprPath = executeReportByUsername(curUsername, task,
                            parameters, keys, false, false);
                    scheduleUserAndCPRFile.addPath(curUsername, cprPath);
                }
                // After the per-user output, one run with no user performs the configured file
                // actions, but only when any are configured.
                if (scheduledOutput.getOutputFileActionList().size() > 0) {
                    executeReportByUsername(null, task,
                            parameters, keys, false, true);
                }
            } else {
            	// Without per-user output, a single run with no user both renders and performs the
            	// file actions.
            	executeReportByUsername(null, task,
                        parameters, keys, false, true);
            }

            // 写用户CPR信息
            if (!scheduleUserAndCPRFile.isEmpty()) {
                this.writeUserCprXML(scheduleUserAndCPRFile, saveDirectory);
            }

            FRContext.getLogger().info(
                    "[Schedule] The Task '" + task.getName() + "' of " + reportPath
                            + " has finished!");
        } catch (Exception e) {
            // Any failure in the steps above is logged against the current user and leads to a
            // restart of the task.
            dealWithException(task, e, curUsername);
        } 
    }

    /**
     * Maps each To address of the task's email notification to a contact name and renders the
     * report for that name with sending enabled.
     */
    private void sendEmailByUserName(ScheduleTask task, List parameters, String[] keys)
            throws Exception {

        FileActionList list = task.getScheduledOutput().getOutputFileActionList();
        String[] users = this.getUserNameFromAddress(list.getEmailNotification().getToAddress());

        for (String user : users) {
            this.executeReportByUsername(user, task, parameters, keys, true, false);
        }
        list.setEmailNotification(null);
    }

    /**
     * Reverse lookup in the contacts map (name to address); the result has one slot per address
     * and keeps null where no contact matches, so "x@a,y@b" with only alice at x@a gives ["alice",
     * null]; a blank input gives an empty array.
     */
    private String[] getUserNameFromAddress(String address) {
        if (StringUtils.isBlank(address)) {
            return new String[0];
        }

        String[] addArray = address.split(",");
        String[] user = new String[addArray.length];
        int length = addArray.length;
        for (int i = 0; i < length; i++) {
            String add = addArray[i];
            // The contacts map is fetched again for each address.
            Map contacts = ConfigManager.getInstance().getEmailManager().getContactsMap();
            for (Iterator itr = contacts.keySet().iterator(); itr.hasNext();) {
                String key = (String) itr.next();
                if (ComparatorUtils.equals(add, contacts.get(key))) {
                    user[i] = key;
                    break;
                }
            }
        }

        return user;
    }

    /**
     * 添加logger用户，在生成内容中添加fr_username参数 填充为用户名参数
     */
    private String executeReportByUsername(String username, ScheduleTask task,
            List parameters, String[] keys, boolean sendEmail, boolean doFileAction) throws Exception{
        // Renders the report once per parameter map into the user's directory and returns the
        // absolute path of the first file from the last export. This assumes at least one
        // parameter map and at least one exported file, and it returns null when the report cannot
        // be created.
        File[] files = new File[0];
        String reportPath = task.getReportletPath();
        // Takes the text between the last "/" and the last ".", so "/demo/sales.cpt" gives
        // "sales".
        String reportName = reportPath.substring(reportPath.lastIndexOf("/") + 1,
                reportPath.lastIndexOf("."));
        ScheduledOutput scheduledOutput = task.getScheduledOutput();

        List allTempList = new ArrayList();
        // The directory is saveDirectory/username, or saveDirectory itself when the username is
        // blank.
        File userSaveDirectory = new File(saveDirectory.getAbsolutePath() + File.separator + username);

        if (StringUtils.isBlank(username)) {
            userSaveDirectory = saveDirectory;
        }

        if (!userSaveDirectory.exists()) {
            StableUtils.mkdirs(userSaveDirectory);
        }

        for (int fileIndex = 0; fileIndex < parameters.size(); fileIndex++) {

            Map map = (Map) parameters.get(fileIndex);

            // The parameter maps are shared across calls, so each call overwrites the fr_username
            // value left by the previous user.
            if (StringUtils.isNotEmpty(username)) {
                map.put("fr_username", username);
            } else {
                map.put("fr_username", "");
            }

            TemplateWorkBook book = null;
            try {
                // A WebletException is only logged here, and the null check below ends the call.
                book = reportlet.createReport(new ScheduleReportletRequestImpl(map));
            } catch (WebletException e) {
                FRContext.getLogger().error(Inter.getLocText("Not_Found_Reportlet") + ": " + reportPath);
            }

            if (book == null){
            	FRContext.getLogger().error(Inter.getLocText("Not_Found_Reportlet") + ": " + reportPath);
                // Ends the whole call, so later combinations are not rendered; in the per-user
                // branch the null path is still recorded.
                return null;
            }
            // 执行作业
            PageWorkBook result = book.execute(map);

            // 参数子串
            String paramStr = createParaString(fileIndex, keys);

            // 生成内容
            files = scheduledOutput.exportReportFiles(result, reportName + paramStr, userSaveDirectory);

            //处理信息
            dealWithInfo(task, files, map, allTempList, username);
        }

        // Written after all combinations, into this user's directory; the saved info is shared by
        // every call in this run, so it also lists files from earlier calls.
        exportViewScheduleSavedInfo(viewScheduleSavedInfo, userSaveDirectory);

        if (sendEmail) { //email发送
            EmailNotification emailNotification = scheduledOutput.getOutputFileActionList().getEmailNotification();
            // The recipient address comes from the email manager for this username; a blank
            // address skips mailing but still returns the path.
            String to = ConfigManager.getInstance().getEmailManager()
						.getAddress(username);
            if (StringUtils.isNotBlank(to)) {
            	try {
            		// Only the non-.cpr files that dealWithInfo collected are attached.
            		emailNotification.doFileAction(emailNotification
                            .getFilesToDealWith((File[]) allTempList.toArray(new File[allTempList
                                    .size()])), to);
                    DoFileActionJob.recordSuccess(task, username);
            	} catch (EmailException e) {
                    FRLogger.getLogger().error(e.getMessage());
            		// Email failures are recorded and not rethrown, so the run continues.
            		DoFileActionJob.recordError(task, e, allTempList, username);
            	} 
            } 

            return files[0].getAbsolutePath();
        } else if (doFileAction) {
            // The collected non-.cpr files are passed to DoFileActionJob for the configured file
            // actions.
            DoFileActionJob.doFileAction(task, allTempList);
            return files[0].getAbsolutePath();
        } else {
            return files[0].getAbsolutePath();
        }
    }

    /**
     * Logs one success message per combination and resets the task's restart count, so only the
     * first message of a run shows the restart count. It records each file name against its
     * parameter map and keeps the non-.cpr files for emailing and file actions.
     */
    private void dealWithInfo(ScheduleTask task, File[] files, Map map, List allTempList, String username) {
        String message = Inter.getLocText("CPR_SUCESS");
        if (task.getCounts() > 0) {
        	message += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]"; 
        }
        if (StringUtils.isNotBlank(username)) {
        	message += " " + Inter.getLocText("User") + "[" + username + "]";
        }
        FRLogger.getLogger().scheduleInfo(task.getName(), message);
        task.setCounts(0);
        for (int i = 0; i < files.length; i++) {
            viewScheduleSavedInfo.addMapTemplateFileName(map, files[i].getName());

            // 记录文件路径
            if (!files[i].getName().endsWith(".cpr")) {
                allTempList.add(files[i]);
            }
        }
    }

    /**
     * Logs the failure with the restart count and user, then schedules a restart of the task.
     */
    private void dealWithException(ScheduleTask task, Exception e, String username) {
        String message = Inter.getLocText("CPR_FAILED");
        if (task.getCounts() > 0) {
        	message += " " + Inter.getLocText("RESTART") + "[" + task.getCounts() + "]";
        }
        if (StringUtils.isNotBlank(username)) {
        	message += " " + Inter.getLocText("User") + "[" + username + "]";
        }
        FRLogger.getLogger().scheduleError(task.getName(), message, e);
        // The repeat time is read as minutes, so "10" gives 10 * 60 * 1000 = 600000 ms.
        EntryManager.reStartTask(task, Integer.parseInt(task.getRepeatTime()) * MINUTES
                * MILLISECOND);
        FRContext.getLogger().error(e.getMessage(), e);
    }

    /**
     * Sets $date to the fire time, then gives the calculator report 0 and the template as its
     * table data source. If the template cannot be created, it returns a fresh calculator without
     * $date.
     */
    private Calculator initCalculator(Reportlet tlet, Date fireTime) {
		Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fireTime.getTime());

        Calculator cal = Calculator.createCalculator();
        cal.set("$date", c.getTime());

        TemplateWorkBook tpl;
        try {
            // A null request is used because only the template's structure is needed here, not
            // per-user parameters.
            tpl = tlet.createReport(null);
        } catch (WebletException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return Calculator.createCalculator();
        }

        cal.setAttribute(Report.class, tpl.getReport(0));
        cal.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        cal.setAttribute(TableDataSource.class, tpl);

        return cal;
    }

    private static void exportViewScheduleSavedInfo(ViewScheduleSavedInfo ins, File temp)
        throws Exception {
        // Overwrites any info.xml already in the given directory.
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(temp, "info.xml")), ins);
    }

	/**
	 * Writes the user-to-CPR index as usercpr.xml into the task's time directory.
	 */
	private void writeUserCprXML(ScheduleUserAndCPRFile indexFile, File temp)
			throws Exception {
		BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(temp,
				"usercpr.xml")), indexFile);
	}

    /**
     * Adapts a parameter map to ReportletRequest, so createReport reads its parameters from the
     * map; getParameter returns whatever the map holds, including null for absent names.
     */
    private static class ScheduleReportletRequestImpl implements ReportletRequest {
		private Map map = null;

		public ScheduleReportletRequestImpl(Map map) {
			this.map = map;
		}
		public Object getParameter(String parameterName) {
			return map.get(parameterName);
		}
	}

}
