/*
 * Writes one pipe-separated line per tracked request to a log file opened in append mode, then
 * passes the same request to a Logger unless the AUDIT_LOGGING setting is "false". The file stream
 * is static and shared by all callers. It is opened on the first track call, or by an explicit
 * open. If opening fails, the stream stays null: file lines are skipped, Logger still runs, and
 * each later track call tries to open the file again.
 */
package com.fs.bean.ctrl;

import com.fs.bean.util.GlobalBean;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tracker extends VersionAdapter implements Serializable {

	/**
	 * Default file name. open() replaces it for good when TRACKER_FILE is set and not blank.
	 */
	private static String filename = "tracker.log";
	private static PrintStream ps = null;
	/** One formatter per thread: a SimpleDateFormat must not format on two threads at once. */
	private static ThreadLocal<SimpleDateFormat> dateform = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	/**
	 * Only the static members are used, so the class is never instantiated.
	 */
	private Tracker(){}

	/* (non-Javadoc)
	 * @see com.fs.dev.version.VersionAdapter#fetchVersion()
	 */
	public String fetchVersion(){

		return super.fetchVersion()+Tracker.class+"=$Revision: 1.2 $\n";
	}


	/**
	 * Opens the tracker log using the TRACKER_PATH and TRACKER_FILE settings.
	 */
	public static void open(){

		// The path is prefixed as given, with no separator added. For example, "logs/" and
		// "tracker.log" give "logs/tracker.log", but "logs" gives "logstracker.log".
		String trackpath = (String)GlobalVariable.getVariable("TRACKER_PATH");
		if(trackpath==null){
			trackpath = "";
		}

		String trackfile = (String)GlobalVariable.getVariable("TRACKER_FILE");
		if(trackfile!=null && !trackfile.trim().equals("")){
			filename = trackfile;
		}

		open(trackpath+filename);
	}


	/**
	 *
	 * @param filename
	 */
	public static void open(String filename){

		// The stream is opened at most once, and later calls with another name have no effect. The
		// parameter hides the static field of the same name.
		if(ps==null){

			FileOutputStream fileoutput = null;
			try{
				fileoutput = new FileOutputStream(filename,true);
				ps = new PrintStream(fileoutput);
				System.out.println(filename+" opened ...");
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @param fs
	 */
	public static void trace(GlobalBean fs){

		// Same as track, but uses INOUT_STYLE for the Logger record instead of ACTION_STYLE.
		Tracker.track(fs, Logger.INOUT_STYLE);
	}

	/**
	 *
	 * @param fs the global bean.
	 */
	public static void track(GlobalBean fs){

		track(fs,Logger.ACTION_STYLE);
	}

	/**
	 *
	 * @param fs the global bean.
	 * @param style the logging style.
	 */
	public static void track(GlobalBean fs,int style){

		if(fs==null){return;}

		if(ps==null){
			open();
		}

		// One timestamp serves both the file line and the Logger, so the two records agree.
		long curtime = System.currentTimeMillis();
		if(ps!=null){
			// Line format is millis|date time|user|program|action|message. Null fields are printed
			// as "null".
			ps.println(curtime+"|"+
									dateform.get().format(new Date(curtime))+"|"+
									fs.getFsUser()+"|"+
									fs.getFsProg()+"|"+
									fs.getFsAction()+"|"+
									fs.getFsMessage());
		}

		Object audit = GlobalVariable.getVariable("AUDIT_LOGGING");
		// Only the value "false", in any letter case, turns auditing off. If the setting is absent
		// or has any other value, auditing stays on.
		if(audit!=null && audit.toString().equalsIgnoreCase("false")){
			return;
		}

		Logger logger = new Logger();
		logger.setCurrent(curtime);
		logger.log(fs, style);

	}

	/**
	 * @param fs
	 * @param remark
	 */
	public static void track(GlobalBean fs,String remark){

		// Same steps as track(fs, style), but it also attaches the remark and always uses
		// ACTION_STYLE.
		if(fs==null){return;}

		if(ps==null){
			open();
		}

		long curtime = System.currentTimeMillis();
		if(ps!=null){
			ps.println(curtime+"|"+
									dateform.get().format(new Date(curtime))+"|"+
									fs.getFsUser()+"|"+
									fs.getFsProg()+"|"+
									fs.getFsAction()+"|"+
									fs.getFsMessage());
		}

		Object audit = GlobalVariable.getVariable("AUDIT_LOGGING");
		if(audit!=null && audit.toString().equalsIgnoreCase("false")){
			return;
		}

		Logger logger = new Logger();
		logger.setCurrent(curtime);
		logger.setRemark(remark);
		logger.log(fs, Logger.ACTION_STYLE);

	}
}
