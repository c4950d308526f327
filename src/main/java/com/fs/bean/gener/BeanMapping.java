package com.fs.bean.gener;

import com.fs.bean.util.GlobalMapping;
import com.fs.dev.version.VersionAdapter;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Finds the data beans that serve a schema bean in global_mapping.properties (GlobalMapping):
 * the key is the schema bean's class name, or the wrapped class name of a facade that carries it
 * by RMI; the value is one or more BeanData class names separated by commas, run in that order.
 * For example: com.fs.bean.lookup.CustomerLookupBean=com.fs.bean.ctrl.BeanTable
 */
public class BeanMapping extends VersionAdapter {

	public String fetchVersion() {
		return super.fetchVersion() + BeanMapping.class + "=$Revision: 1.0 $\n";
	}

	/**
	 * @return the data bean class names, or null when the bean is not mapped.
	 */
	public static Vector<String> requestMapElements(BeanHandlerInterface handler) {
		if (handler == null)
			return null;
		String key = null;
		if (handler instanceof BeanWrapInterface)
			key = ((BeanWrapInterface) handler).getWrapper();
		if (key == null)
			key = handler.getClass().getName();
		String classes = GlobalMapping.getProperty(key);
		if (classes == null)
			return null;
		Vector<String> result = new Vector<String>();
		StringTokenizer token = new StringTokenizer(classes, ",");
		while (token.hasMoreTokens()) {
			String clsName = token.nextToken().trim();
			if (clsName.length() > 0)
				result.addElement(clsName);
		}
		return result;
	}
}
