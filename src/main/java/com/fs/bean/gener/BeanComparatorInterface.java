package com.fs.bean.gener;

/**
 * A comparator of bean rows that can be pointed at other fields and turned around.
 */
public interface BeanComparatorInterface {

	public void setId(String id);

	public void setId(String[] ids);

	public void setInverse(boolean inverse);

}
