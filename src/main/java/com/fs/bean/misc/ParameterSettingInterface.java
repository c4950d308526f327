package com.fs.bean.misc;

/**
 * Binds statement parameters either by position or by field name, with one overload per value
 * type. Positional offsets are relative to the start of the current SQL buffer. A field name is
 * the name a JavaBean carries to match its field to a database column. clearParameters discards
 * every earlier binding.
 */
public interface ParameterSettingInterface {

	/**
	 * To clear all previous parameters.
	 */
	public void clearParameters( );

	/**
	 * Association of input parameter value to input offset.
	 * @param offset int The relative position of this input parameter to the main sql String 's offset from the beginning of the current sql statement buffer.
	 * @param val double
	 */
	public void setParameter( int offset, double val );

	/**
	 * @see setParameter( int offset, double val )
	 */
	public void setParameter( int offset, float val );

	/**
	 * @see setParameter( int offset, double val )
	 */
	public void setParameter( int offset, int val );

	/**
	 * @see setParameter( int offset, double val )
	 */
	public void setParameter( int offset, long val );

	/**
	 * @see setParameter( int offset, double val )
	 */
	public void setParameter( int offset, Object val );

	/**
	 * @see setParameter( int offset, double val )
	 */
	public void setParameter( int offset, boolean val );

	/**
	 * Association of input parameter value to input field Name. A field name is a name carried by a JavaBean that allows it
	 * to associate the field with the corresponding column in a database .
	 * 
	 * @param fieldName String The name associated with the JavaBean itself (Typically this may be its initial reference name)
	 * @param val double 
	 */
	public void setParameter( String fieldName, double val );

	/**
	 * @see setParameter( String fieldName, double val )
	 */
	public void setParameter( String fieldName, float val );

	/**
	 * @see setParameter( String fieldName, double val )
	 */
	public void setParameter( String fieldName, int val );

	/**
	 * @see setParameter( String fieldName, double val )
	 */
	public void setParameter( String fieldName, long val );

	/**
	 * @see setParameter( String fieldName, double val )
	 */
	public void setParameter( String fieldName, Object val );

	/**
	 * @see setParameter( String fieldName, double val )
	 */
	public void setParameter( String fieldName, boolean val );

}
