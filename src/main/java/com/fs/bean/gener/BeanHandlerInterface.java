package com.fs.bean.gener;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * A schema bean as the bean service handles it: it takes back the members, rows, masters and
 * iterated objects that the data beans produce, and the count of affected transactions.
 */
public interface BeanHandlerInterface extends BeanSchemaInterface {

	public void affectTransactions(int numberOfTransaction);

	public Object clone();

	/**
	 * Add one row bean (of collectClass) per map, after removing the rows held when reset.
	 */
	public void collect(Enumeration<Map<String, String>> elements, boolean reset);

	/**
	 * Add one master bean (of containClass) per map, after removing the masters held when reset.
	 */
	public void contain(Enumeration<Map<String, String>> elements, boolean reset);

	public void iterate(Iterator<Object> iterator, boolean reset);

	public void retain(Map<String, String> datas);

	public void retain(Map<String, String> datas, boolean reset);

}
