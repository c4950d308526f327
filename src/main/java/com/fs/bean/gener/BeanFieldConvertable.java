package com.fs.bean.gener;

/**
 * A bean whose fields can be read through a converter.
 */
public interface BeanFieldConvertable {

	/**
	 * Get the method of string conversion.
	 * 
	 * @param fieldname The name of field.
	 * @return The method of conversion.
	 */
	public BeanConvertInterface getFieldByName(String fieldname);

}
