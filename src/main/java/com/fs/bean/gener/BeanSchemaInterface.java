package com.fs.bean.gener;

import com.fs.bean.xml.DOMBeanInterface;

import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * The interface provides some bean schema API functions.
 */
public interface BeanSchemaInterface extends DOMBeanInterface {

	/**
	 * @return the collection object class of the bean.
	 */
	public Class collectClass();

	/**
	 * @return the container object class of the bean.
	 */
	public Class containClass();

	/**
	 * @return the bean collection.
	 */
	public Enumeration<BeanSchemaInterface> elements();

	/**
	 * @return the action target.
	 */
	public String getAction();

	/**
	 * Get the method of string conversion.
	 * 
	 * @param fieldname The name of field.
	 * @return The method of conversion.
	 */
	public BeanConvertInterface getFieldByName(String fieldname);

	/**
	 * @return Return the MetaData class.
	 */
	public ResultSetMetaData getMetaData();

	/**
	 * @return the bean properties.
	 */
	public Properties getProperties();

	/**
	 * @return the bean tag.
	 */
	public String getTag();

	/**
	 * Identify the elements unique identifier which will be used in the bean
	 * collection class.
	 */
	public void identify(String object);

	/**
	 * Convert the instance to list.
	 */
	public List<Object> list();

	/**
	 * @return all the bean objects from the container class.
	 */
	public Enumeration<BeanSchemaInterface> masters();

	/**
	 * Assign the action target.
	 * 
	 * @param action The action target.
	 */
	public void setAction(String action);

	/**
	 * Assign Converter.
	 * 
	 * @param converter The converter.
	 */
	public void setBeanConvertInterface(BeanConvertInterface converter);

	/**
	 * Assign the tag.
	 * 
	 * @param tag The tag.
	 */
	public void setTag(String tag);

	/**
	 * Wrap the bean from facade class.
	 * 
	 * @param bean
	 */
	public void wrap(BeanSchemaInterface bean);
}
