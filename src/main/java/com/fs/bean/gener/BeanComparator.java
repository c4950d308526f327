package com.fs.bean.gener;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders schema beans by the values of one or more fields (see BeanValue.compareTo), the first
 * field that differs deciding. With inverse the order is turned around (descending).
 */
public class BeanComparator implements Comparator<Object>, BeanComparatorInterface, Serializable {
	private String[] ids = null;
	private boolean inverse = false;

	public BeanComparator(String id, boolean inverse) {
		super();
		setId(id);
		setInverse(inverse);
	}

	public BeanComparator(String[] ids, boolean inverse) {
		super();
		setId(ids);
		setInverse(inverse);
	}

	/**
	 * A bean that is not a schema bean compares as one without values.
	 */
	public int compare(Object object1, Object object2) {
		int result = 0;
		for (int i = 0; ids != null && i < ids.length && result == 0; i++) {
			if (ids[i] == null)
				continue;
			BeanValue value1 = value(object1, ids[i]);
			BeanValue value2 = value(object2, ids[i]);
			if (value1 == null)
				result = (value2 == null || value2.getValue() == null) ? 0 : -1;
			else
				result = value1.compareTo(value2);
		}
		return inverse ? -result : result;
	}

	private BeanValue value(Object object, String id) {
		if (object instanceof BeanSchemaControl)
			return ((BeanSchemaControl) object).datahat.get(id.toLowerCase());
		return null;
	}

	public void setId(String id) {
		this.ids = (id == null) ? null : new String[] { id };
	}

	public void setId(String[] ids) {
		this.ids = ids;
	}

	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}
}
