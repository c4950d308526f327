package com.fs.bean.misc;

/**
 * Implemented by formatters that turn any value into display text.
 */
public interface FormatInterface {

	/**
	 * Return the formatted value of the given object.
	 * 
	 * @param obj object to format into a string.
	 * 
	 * @return the formatted string.
	 * 
	 */
	public String formatObject( Object obj );
}
