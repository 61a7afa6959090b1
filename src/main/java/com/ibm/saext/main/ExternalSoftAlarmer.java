/*
 * Command-line entry point that evaluates one soft alarm task: it parses the task id, timestamp
 * and data period, loads the task's alarm definition, and passes it and the resulting alarm list
 * through the KpiDAO and ExternalPayloadDAO calls. All database work goes through DBConnection's
 * single non-auto-commit connection, so main commits once after evaluateAlarms returns and closes
 * the connection in its finally block. Any exception is logged and turns into exit code 1.
 */
package com.ibm.saext.main;

import com.ibm.saext.data.ExternalPayloadDAO;
import com.ibm.saext.data.KpiDAO;
import com.ibm.saext.data.SADefinition;
import com.ibm.saext.data.SADefinitionDAO;
import com.ibm.saext.general.DBConnection;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class ExternalSoftAlarmer {
	
	 private static final String TASKID_PARAM = "taskid";
	 private static final String TSTAMP_PARAM = "tstamp";
	 private static final String DATAPERIODSECS_PARAM = "dataPeriodSecs";
	 
	 /**
	  * Parses the twelve-digit tstamp argument, year through minute, in the JVM's default time
	  * zone.
	  */
	 private static final SimpleDateFormat _dbDateFormat = 
		 new SimpleDateFormat("yyyyMMddHHmm");
	 /**
	  * Gives the log file its daily suffix, so all runs on one calendar day append to the same
	  * file.
	  */
	 private static final SimpleDateFormat _logDateFormat = 
		 new SimpleDateFormat("yyyy.MM.dd");
	 
	 private static final String LOG_DIR = System.getProperty("log.dir");
	 private static final String CONF_DIR = System.getProperty("conf.dir");
	 private static final Logger _logger = Logger.getLogger(ExternalSoftAlarmer.class);
	 
	private static Options _loaderOptions = new Options();

	private Date _tstamp;
	private int _taskId;	
	private int _dataPeriodSecs;
	private CommandLine _cl;
	 
	 static {
			// OptionBuilder keeps these settings in static state that create() applies and then
			// resets, so each option's calls must come right before its own create.
			OptionBuilder.withArgName("taskid");
			OptionBuilder.hasArg();
			OptionBuilder.withDescription("softalarm task id to process");
			OptionBuilder.isRequired();

			Option opt = OptionBuilder.create(TASKID_PARAM);
			_loaderOptions.addOption(opt);

			OptionBuilder.withArgName("tstamp");
			OptionBuilder.hasArg();
			OptionBuilder.withDescription("softalarm data timestamp <yyyyMMddHHmm>");
			OptionBuilder.isRequired();

			opt = OptionBuilder.create(TSTAMP_PARAM);
			_loaderOptions.addOption(opt);

			OptionBuilder.withArgName("dataPeriodSecs");
			OptionBuilder.hasArg();
			OptionBuilder.withDescription("softalarm data period in seconds");
			OptionBuilder.isRequired();

			opt = OptionBuilder.create(DATAPERIODSECS_PARAM);
			_loaderOptions.addOption(opt);
			
}

	
	/**
	 * If a required option is missing or parsing fails, prints usage and exits the JVM with status
	 * 1; the true flag makes the parser stop at the first unrecognized token instead of failing.
	 */
	ExternalSoftAlarmer(String[] args) throws Exception{
		CommandLineParser parser = new BasicParser();
		
		
		try {
			_cl = parser.parse(_loaderOptions, args, true);
		} catch (ParseException e) {
			_logger.error(e.getMessage());
			printUsage();
			System.exit(1);
		}
		
		// A non-numeric value throws NumberFormatException and a malformed timestamp throws
		// ParseException; both leave the constructor and reach main, which logs them and returns
		// 1.
		_taskId = Integer.parseInt(_cl.getOptionValue(TASKID_PARAM));
		_tstamp = _dbDateFormat.parse(_cl.getOptionValue(TSTAMP_PARAM));
		_dataPeriodSecs = Integer.parseInt(_cl.getOptionValue(DATAPERIODSECS_PARAM));
		
		if(_logger.isDebugEnabled()){
			_logger.debug("taskId = " + _taskId);
			_logger.debug(TSTAMP_PARAM + " = " + _tstamp.toString());
			_logger.debug(DATAPERIODSECS_PARAM+ " = " + _dataPeriodSecs);
		}
	}
	
	
	/**
	 * Runs its steps in a fixed order on the shared transaction: clean historical KPI data, query
	 * alarms, load their data, enqueue them, then save them. Nothing here commits; main does that
	 * after this returns.
	 */
	public void evaluateAlarms(){
		SADefinition saDef = SADefinitionDAO.getSoftAlarmInfo(_taskId, _tstamp, _dataPeriodSecs);
		if(_logger.isDebugEnabled())
			_logger.debug(saDef);
		
		KpiDAO.cleanHistoricalKpiData(saDef);
		List alarms = KpiDAO.getAlarms(saDef);
		_logger.info("Alarms generated: " + alarms.size());
		ExternalPayloadDAO.loadDataForAlarms(alarms);
		ExternalPayloadDAO.enqueueAlarms(alarms, saDef);
		ExternalPayloadDAO.saveAlarms(alarms, saDef);
		
	}


	public void printUsage(){
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("ExternalSoftAlarmer", _loaderOptions);
	}


	public static void main(String[] args) {
		int retCode = 0;
		initializeLog4j();
		_logger.info("Starting external soft alarm evaluation");
		
		try{
			ExternalSoftAlarmer alarmer = new ExternalSoftAlarmer(args);
			alarmer.evaluateAlarms();
			// This is the same connection the DAOs used, so one commit covers all of their work;
			// any exception earlier skips the commit.
			Connection conn = DBConnection.getInstance().getSharedConnection();
			conn.commit();
		}catch(Exception e){
			_logger.error(e.getMessage());
			retCode = 1;
		}finally{
			// Runs on both success and failure, before System.exit ends the JVM.
			DBConnection.getInstance().closeSharedConnection();
		}
		
		_logger.info("Finished external soft alarms evaluation");
		System.exit(retCode);
	}
	
	/**
	 * Configures log4j from log4j.xml in conf.dir, then adds a file appender in log.dir named
	 * sa.log. followed by today's date. An IOException prints to stderr and exits with status 5.
	 */
	private static void initializeLog4j() {
		StringBuffer buf = new StringBuffer(CONF_DIR);
		buf.append(File.separatorChar).append("log4j.xml");
        try {
			DOMConfigurator.configure(buf.toString());
			
			// Reuses the layout of the root logger's first appender so the dated file matches the
			// configured format.
			Layout layout = ((Appender)Logger.getRootLogger().getAllAppenders().nextElement()).getLayout();
			buf = new StringBuffer(LOG_DIR);
			buf.append(File.separatorChar).append("sa.log.");
			buf.append(_logDateFormat.format(new Date()));
			FileAppender fa = new FileAppender(layout,buf.toString());

			// Adds the file beside the appenders from the XML; with log4j's default additivity,
			// these messages still reach the root appenders as well.
			Logger.getLogger("com.ibm").addAppender(fa);
			Logger.getLogger("org").addAppender(fa);
		} catch (IOException e) {
			System.err.println("Error initializing log4j: " + e.getMessage());
			System.exit(5);
		}
	}


}
