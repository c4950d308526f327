package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Timing extends VersionAdapter implements Serializable {
	/**
	 * Milliseconds per minute, hour and day; every decomposition below divides by these.
	 */
	private static long MM								= 60000;
  private static long HH								= 60*MM;
  private static long DD								= 24*HH;
  

  private long 				day   				= 0;
  private long 				hour  				= 0;
  private long 				minute				= 0;
  private long 				second				= 0;
  private long 				millisecond		= 0;
  private long 				holiday				= 0;
  
  private Timing() {
  	super();
  }

  /**
   * constructor with differ time (different time in milliseconds)
   * @param diftime
   */
  public Timing(long diftime) {
  	super();
		// Splits a span into whole days, hours, minutes, seconds and milliseconds. For example,
		// 90061001 ms gives 1 day, 1 h, 1 min, 1 s and 1 ms. Holiday stays 0.
		long hdif   = diftime;
		long dd     = hdif/DD;
		long ddif   = hdif    -(dd  *DD);
		long hh     = ddif  /HH;
		long mdif   = ddif - (hh  *HH);
		long mm     = mdif  /MM;
    long sdif   = mdif -  (mm*MM);	
		long ss     = sdif /1000;
	  long ms     = sdif -  (ss*1000);
	  
	  day         = dd;
	  hour        = hh;
	  minute      = mm;
	  second      = ss;
	  millisecond = ms;
  }

  /**
   * constructor for initializing attributes
   * @param day
   * @param hour
   * @param minute
   * @param second
   * @param millisecond
   */
  public Timing(long day,long hour,long minute,long second,long millisecond) {
  	super();
  	this.day         = day;
  	this.hour        = hour;
  	this.minute      = minute;
  	this.second      = second;
  	this.millisecond = millisecond;
  }

  /**
   * constructor for initializing attributes
   * @param day
   * @param hour
   * @param minute
   * @param second
   * @param millisecond
   * @param holiday
   */
  public Timing(long day,long hour,long minute,long second,long millisecond,long holiday) {
  	super();
  	this.day         = day;
  	this.hour        = hour;
  	this.minute      = minute;
  	this.second      = second;
  	this.millisecond = millisecond;
  	this.holiday     = holiday;
  }
  
  /**
   * talk about rest time between start time and end time
   * @param starttime start time
   * @param endtime   end time
   * @return rest time, null if a time is missing
   */
  public static Timing differ(Date starttime,Date endtime) {
  	return differ(starttime,endtime,0);
  }

  /**
   * talk about rest time between start time and end time
   * @param starttime start time
   * @param endtime   end time
   * @param holidays  holiday numbers ( Day)
   * @return rest time, null if a time is missing
   */
  public static Timing differ(Date starttime,Date endtime,int holidays) {
  	if (starttime==null) 
  		return null;
		if (endtime==null) 
			return null;
		
		// The absolute difference makes the order of the two dates irrelevant.
		long hdif   = Math.abs(endtime.getTime()-starttime.getTime());
		long dd     = hdif/DD;
		long ddif   = hdif    -(dd  *DD);
		long hh     = ddif  /HH;
		long mdif   = ddif - (hh  *HH);
		long mm     = mdif  /MM;
    long sdif   = mdif -  (mm*MM);	
		long ss     = sdif /1000;
	  long ms     = sdif -  (ss*1000);
	  
	  // Holidays come off the day count only and are not clamped, so the day count can go
	  // negative.
	  dd -= holidays;
	  
		return new Timing(dd,hh,mm,ss,ms);
  }

  /** 
   * {@inheritDoc}
   */
  @Override
  public String fetchVersion() {
  	return super.fetchVersion() + Timing.class + "=$Revision$\n";
  }
  
  /**
   * get days
   * @return days
   */
	public long getDay() {
		return day;
	}

	/**
	 * get holiday
	 * @return the holiday
	 */
	public long getHoliday() {
		return holiday;
	}

	/**
	 * get hours
	 * @return hours
	 */
	public long getHour() {
		return hour;
	}

	/**
	 * get millisecond
	 * @return the millisecond
	 */
	public long getMillisecond() {
		return millisecond;
	}

	/**
	 * get minute
	 * @return the minute
	 */
	public long getMinute() {
		return minute;
	}

	/**
	 * get second
	 * @return the second
	 */
	public long getSecond() {
		return second;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// -1 means "not given". The matching Calendar field then keeps its current value, which
		// starts at now.
		int 			y1 = -1;
		int 			m1 = -1;
		int 			d1 = -1;
		int 			hh1= -1;
		int 			mm1= -1;
		int 			ss1= -1;
		int 			ms1= -1;
		int 			y2 = -1;
		int 			m2 = -1;
		int 			d2 = -1;
		int 			hh2= -1;
		int 			mm2= -1;
		int 			ss2= -1;
		int 			ms2= -1;
		boolean 	workflag  = false;
		boolean 	workingdays  = false;

		if (args.length > 0) {
		  int isz = args.length;
		  String para = null;
		  for (int i=0; i<isz; i++) {
		  	para = args[i];
		  	if (para.equalsIgnoreCase("-y1")) {
		  		// A flag's value is read from the next argument and ignored if there is none. A
		  		// non-numeric value makes parseInt throw.
		  		if (args.length>(i+1))
		  		  y1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-m1")) {
		  		if (args.length>(i+1))
		  		  m1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-d1")) {
		  		if (args.length>(i+1))
		  		  d1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-hh1")) {
		  		if (args.length>(i+1))
		  		  hh1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-mm1")) {
		  		if (args.length>(i+1))
		  		  mm1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-ss1")) {
		  		if (args.length>(i+1))
		  		  ss1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-ms1")) {
		  		if (args.length>(i+1))
		  		  ms1=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-y2")) {
		  		if (args.length>(i+1))
		  		  y2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-m2")) {
		  		if (args.length>(i+1))
		  		  m2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-d2")) {
		  		if (args.length>(i+1))
		  		  d2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-hh2")) {
		  		if (args.length>(i+1))
		  		  hh2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-mm2")) {
		  		if (args.length>(i+1))
		  		  mm2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-ss2")) {
		  		if (args.length>(i+1))
		  		  ss2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-ms2")) {
		  		if (args.length>(i+1))
		  		  ms2=Integer.parseInt(args[i+1]);
		  	}else if (para.equalsIgnoreCase("-wk")) {
		  		workflag = true;
		  	}else if (para.equalsIgnoreCase("-wkd")) {
		  		workingdays = true;
		  	}
		  } // end for (int i=0; ...)
		}else{
		  System.out.println("USAGE : " + Timing.class);
		  System.out.println("\t-y1\tstart year");
		  // Months are zero-based, as Calendar expects.
		  System.out.println("\t-m1\tstart month(begin at 0=January,1=February,..)");
		  System.out.println("\t-d1\tstart date");
		  System.out.println("\t-hh1\tstart hour");
		  System.out.println("\t-mm1 \tstart minute");
		  System.out.println("\t-ss1 \tstart second");
		  System.out.println("\t-ms1\tstart millisecond");
		  System.out.println("\t-y2\tend year");
		  System.out.println("\t-m2\tend month(begin at 0=January,1=February,..)");
		  System.out.println("\t-d2\tend date");
		  System.out.println("\t-hh2\tend hour");
		  System.out.println("\t-mm2 \tend minute");
		  System.out.println("\t-ss2 \tend second");
		  System.out.println("\t-ms2\tend millisecond");
		  System.out.println("\t-wk\tdisplay working days");
		}
	  Calendar 	c  = Calendar.getInstance();
	  Date       starttime = null;
	  Date       endtime   = null;
	  if (y1>0) {
	  	c.set(Calendar.YEAR,y1);
	  }
	  if (m1>=0) {
	  	c.set(Calendar.MONTH,m1);
	  }
	  if (d1>0) {
	  	c.set(Calendar.DATE,d1);
	  }
	  if (hh1>=0) {
	  	c.set(Calendar.HOUR_OF_DAY,hh1);
	  }
	  if (mm1>=0) {
	  	c.set(Calendar.MINUTE,mm1);
	  }
	  if (ss1>=0) {
	  	c.set(Calendar.SECOND,ss1);
	  }
	  if (ms1>=0) {
	  	c.set(Calendar.MILLISECOND,ms1);
	  }
	  starttime = c.getTime();
	  
	  // The same Calendar is reused, so any end field that is not given inherits the start value.
	  if (y2>0) {
	  	c.set(Calendar.YEAR,y2);
	  }
	  if (m2>=0) {
	  	c.set(Calendar.MONTH,m2);
	  }
	  if (d2>0) {
	  	c.set(Calendar.DATE,d2);
	  }
	  if (hh2>=0) {
	  	c.set(Calendar.HOUR_OF_DAY,hh2);
	  }
	  if (mm2>=0) {
	  	c.set(Calendar.MINUTE,mm2);
	  }
	  if (ss2>=0) {
	  	c.set(Calendar.SECOND,ss2);
	  }
	  if (ms2>=0) {
	  	c.set(Calendar.MILLISECOND,ms2);
	  }
	  endtime = c.getTime();
	  System.out.println("start time = " + starttime);
	  System.out.println("end time = " + endtime);
	  // -wkd has an effect only together with -wk.
	  if (!workflag) {
	    Timing t = differ(starttime,endtime);
	    System.out.println("differ time = " + t.getDay() + ", " + t);
	  }else {
	  	if (workingdays) {
	  		long days = workingDays(starttime,endtime);
	  		System.out.println("working days = " + days);
	  	}else {
	  		Timing t = workdays(starttime,endtime);
	  		System.out.println("working time = " + t.getDay() + ", " + t + " @" + t.getHoliday());
	  	}
	  }
	}

	/** set hour
	 * @param hour
	 */
	private void setHour(long hour) {
		this.hour = hour;
	}

	/** set milliSecond
	 * @param millisecond
	 */
	private void setMillisecond(long millisecond) {
		this.millisecond = millisecond;
	}

	
	/** set minute
	 * @param minute
	 */
	private void setMinute(long minute) {
		this.minute = minute;
	}

	/** set second
	 * @param second
	 */
	private void setSecond(long second) {
		this.second = second;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Unpadded, and without days.
		return hour + ":" + minute + ":" + second;
	}
	
	/** serialize
	 * @return string representation in xx:xx:xx
	 */
	public String serialize() {
		// Values below 10 get a leading zero, for example 5 h 3 min 12 s gives "05:03:12". Days
		// are not included.
		return (hour>9?(""+hour):"0"+hour) + ":" +
		       (minute>9?(""+minute):"0"+minute) + ":" +
		       (second>9?(""+second):"0"+second);
	}

	/** serialize
	 * @param dd 
	 * @param hh 
	 * @param mm 
	 * @param ss 
	 * @return string representation in xx:xx:xx
	 */
	public String serializeTo(String dd,String hh,String mm,String ss) {
		// The day count leads only when a day separator is given. Hour, minute and second are
		// zero-padded like serialize.
		return (dd==null?"":(""+day)) + 
		       (dd==null?"":dd) + 
		       (hour>9?(""+hour):"0"+hour) + 
		       hh + 
		       (minute>9?(""+minute):"0"+minute) + 
		       mm + 
		       (second>9?(""+second):"0"+second) + 
		       ss;
	}
	
	/**  String representation
	 * @param dd 
	 * @param hh 
	 * @param mm 
	 * @param ss 
	 * @return string representation
	 */
	public String toString(String dd,String hh,String mm,String ss) {
		// Zero days, hours and minutes are left out, but seconds always appear. With separators "d
		// ", "h ", "m ", "s", 0 days, 2 h, 0 min and 5 s give "2h 5s".
		return (day>0?(""+day+dd):"") +
		       (hour>0?(""+hour+hh):"") +
		       (minute>0?(""+minute+mm):"") +
		       (second>0?(""+second):"0"+second) +
		       ss;
	}

	/**  talk about rest working time between start time and end time
   * @param starttime  start time
   * @param endtime    end time
   * @return rest working time, null if a time is missing
	 */
	public static Timing workdays(Date starttime,Date endtime) {
		return workdays(starttime,endtime,0);
	}

	/**  talk about rest working time between start time and end time
   * @param starttime  start time
   * @param endtime    end time
   * @param holidays   holiday numbers ( Day)
   * @return rest working time, null if a time is missing
	 */
	public static Timing workdays(Date starttime,Date endtime,int holidays) {
  	if (starttime==null) 
  		return null;
		if (endtime==null) 
			return null;
		
		long hdif   = Math.abs(endtime.getTime()-starttime.getTime());
		long dd     = hdif/DD;
		long ddif   = hdif    -(dd  *DD);
		long hh     = ddif  /HH;
		long mdif   = ddif - (hh  *HH);
		long mm     = mdif  /MM;
    long sdif   = mdif -  (mm*MM);	
		long ss     = sdif /1000;
	  long ms     = sdif -  (ss*1000);
	  
	  long hdays  = 0;
	  long wdays  = workingDays(starttime,endtime);
	  
	  // workingDays counts both end dates, so one is taken off before comparing with the whole-day
	  // count. The rest of the whole days are counted as weekend days and kept as holiday.
	  hdays       = dd - (wdays>0?wdays-1:wdays);
	  // Both weekend days and the given holidays are taken off, and the result is not clamped at
	  // zero.
	  dd          = dd-hdays-holidays;
	  
		return new Timing(dd,hh,mm,ss,ms,hdays);
	}
	
	/**
	 * how many working days between two days,with considering saturday and sunday are holidays
	 * @param fromCalendar  start date
	 * @param toCalendar    end date
	 * @return workingDays
	 */
  public static long workingDays( Calendar fromCalendar, Calendar toCalendar) {
  	if (fromCalendar==null) {
  		return 0;
  	}
  	if (toCalendar==null) {
  		return 0;
  	}
  	
	  Date fromDate   = fromCalendar.getTime();
	  Date toDate     = toCalendar.getTime();
	  
	  // Inclusive count of calendar days: two dates exactly 2 days apart give 3.
	  long days       = 1+Math.abs((fromDate.getTime()-toDate.getTime())/DD);
	  // DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, so stday runs from 0 = Sunday to 6 =
	  // Saturday.
	  int  stday      = fromCalendar.get(Calendar.DAY_OF_WEEK)-1;
	  // When the dates are reversed, the weekday of the earlier date is used, so counting always
	  // starts from the earlier date.
	  if (toDate.before(fromDate)) {
	  	stday = toCalendar.get(Calendar.DAY_OF_WEEK)-1;
	  }
	  
	  // In this numbering Monday is 1 and Friday is 5. Sunday is folded into 6 together with
	  // Saturday.
	  int  start      = stday==0?6:stday;
	  long rest       = days%7;
	  int  end        = (int)(start+rest-1+(rest==1?(stday>=5?stday-5:1):0));
	  end             = end>7?7:end;
	  int  weekend    = 0;
	  
	  if (end>5) {
	  	weekend       = (end-5) - ((stday==6?(rest==1?(start>5?start-5:0):0):(start>5?start-5:0)));
	  }
	  
	  // Each full week contributes 5 working days. The leftover days count except those that fall
	  // on a weekend.
	  return (days/7)*5+(days%7-weekend);
  }
  
  /**
   * how many working days between two days,with considering saturday and sunday are holidays
   * @param fromDate  start date
   * @param toDate    end date
   * @return workingDays
   */
   public static long workingDays(Date fromDate,Date toDate) {
  	if (fromDate==null) {
  		return 0;
  	}
  	if (toDate==null) {
  		return 0;
  	}

  	// Calendars use the default time zone, which decides each date's weekday.
  	Calendar fromCalendar = Calendar.getInstance();
    Calendar toCalendar   = Calendar.getInstance();
    
    fromCalendar.setTime(fromDate);
    toCalendar.setTime(toDate);
    
    return workingDays(fromCalendar,toCalendar);
   }
	
	
}
