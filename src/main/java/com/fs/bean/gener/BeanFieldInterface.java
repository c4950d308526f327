package com.fs.bean.gener;

/**
 * The schema of one bean field: its name, its java.sql.Types code, precision and scale.
 */
public interface BeanFieldInterface {

	public String getName();

	/**
	 * @return the java.sql.Types code of the field (2000 is JAVA_OBJECT, a nested bean).
	 */
	public int getType();

	public int getPrecision();

	public int getScale();

}
