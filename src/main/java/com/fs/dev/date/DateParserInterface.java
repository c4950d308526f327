/*
 * Declares parsing a date string against a format picture into a Date.
 */
package com.fs.dev.date;

import java.util.Date;

public interface DateParserInterface {	
	Date parseDate(String date,String picture) throws Exception;
}
