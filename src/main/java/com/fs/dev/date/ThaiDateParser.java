/*
 * Parses date strings into a Date, where the letter case of the picture carries meaning.
 * formPicture normalises the picture for SimpleDateFormat, while unifyCalendar inspects the raw
 * picture to pick the parse locale and to shift the year by 543. Every parseDate overload ends in
 * the Locale version.
 */
package com.fs.dev.date;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ThaiDateParser extends VersionAdapter implements
		DateParserInterface {
	private static String LOCAL_LANGUAGE = "th";

	public ThaiDateParser() {
		super();
	}

	public ThaiDateParser(RelatableInterface node) {
		super(node);
	}

	public String fetchDefinition() {
		return super.fetchDefinition()
				+ ThaiDateParser.class
				+ "="
				+ " FS-20111007-165959 : New this class in order to parse thai date.\n";
	}

	public String fetchVersion() {
		return super.fetchVersion()
				+ ThaiDateParser.class
				+ "="
				+ "$Revision$\n";
	}

	/**
	 * Maps lowercase m to M and uppercase Y to y, so "dd/mm/YYYY" becomes "dd/MM/yyyy"; a null
	 * picture throws NullPointerException.
	 */
	public static String formPicture(String picture) {
		picture = picture.replace('m', 'M');
		picture = picture.replace('Y', 'y');
		return picture;
	}

	public static void main(String[] args) {
		try {
			if (args.length > 0) {
				String date = null;
				String picture = null;
				date = args[0];
				if (args.length > 1) {
					picture = args[1];
				}
				if (date != null && picture != null) {
					System.out.println("date : " + date);
					System.out.println("picture : " + picture);
					ThaiDateParser dp = new ThaiDateParser();
					System.out
							.println("parse date = " + dp.parseDate(date, picture));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Date parseDate(String date, String picture) throws Exception {
		return this.parseDate(date, picture, Locale.US);
	}

	public Date parseDate(String date, String picture, String lang) throws Exception {
		return this.parseDate(date, picture, new Locale(lang, lang));
	}
	

	/**
	 * A null date or picture returns null before formPicture could dereference the picture.
	 */
	public Date parseDate(String date, String picture, Locale locale)
			throws Exception {
		Date result = null;
		if (date == null) {
			return result;
		}
		if (picture == null) {
			return result;
		}
		Calendar cal = unifyCalendar(date, picture, locale);
		if(cal != null){
			result = cal.getTime();
		}
		return result;
	}

	public static Calendar unifyCalendar(String date, String picture, Locale locale) throws Exception{
		String format = formPicture(picture);
		// Parsing starts from Locale.US; a lowercase m in the raw picture switches it to the th
		// locale.
		locale=Locale.US;
		if (picture.indexOf("m") >= 0) {
			if (!locale.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE)) {
				locale = new Locale(LOCAL_LANGUAGE, LOCAL_LANGUAGE);
			}
		}
		
		// An uppercase Y with at most two uppercase M letters, as in "dd/MM/YYYY", also selects
		// th; with "dd/MMM/YYYY" the locale stays US.
		if (picture.indexOf("Y") >= 0) {
          if (!locale.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE)) {
            int n = 0;
            for (int i = 0; i < picture.length(); i++) {
              if (picture.charAt(i) == 'M') {
                n++;
              }
            }
            if (n <= 2) {
              locale = new Locale(LOCAL_LANGUAGE, LOCAL_LANGUAGE);
            }
          }
		}
		// The result keeps the parsed time of day from setTime, then has its day, month and
		// adjusted year overwritten.
		Calendar calendar= Calendar.getInstance(Locale.US);
		DateFormat formatter = new SimpleDateFormat(format,locale);
		Date d = formatter.parse(date);
		calendar.setTime(d);
		int year = d.getYear()+1900;
		// Y with a non-th locale subtracts 543, so under "dd/MMM/YYYY" a parsed 2554 becomes 2011;
		// y with th adds 543, so under "dd/mm/yyyy" a parsed 2011 becomes 2554; other combinations
		// keep the parsed year.
		if (picture.indexOf("Y") >= 0) {
			if (!locale.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE)) {
				year=year-543;
			}
		}
		if (picture.indexOf("y") >= 0) {
			if (locale.getLanguage().equalsIgnoreCase(LOCAL_LANGUAGE)) {
				year=year+543;
			}
		}

		int month = d.getMonth();
		int day = d.getDate();
		calendar.set(Calendar.DATE,day);
		calendar.set(Calendar.MONTH,month);
		calendar.set(Calendar.YEAR,year);
		
		return calendar;
	}
}
