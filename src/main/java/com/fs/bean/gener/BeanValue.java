package com.fs.bean.gener;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * The text of one schema bean field.
 */
public class BeanValue implements Comparable<BeanValue>, Serializable {
	private String value = null;

	public BeanValue() {
		super();
	}

	/**
	 * Numbers (also with grouping commas, as BeanFilterAdapter writes them) compare by value,
	 * dd/MM/yyyy dates and times by time, any other text as text. A null value comes first, and
	 * any value ranks above a null other.
	 */
	public int compareTo(BeanValue other) {
		if (other == null)
			return 1;
		if (value == null)
			return (other.value == null) ? 0 : -1;
		if (other.value == null)
			return 1;
		try {
			return new BigDecimal(value.trim().replace(",", "")).compareTo(new BigDecimal(other.value.trim().replace(",", "")));
		} catch (NumberFormatException ex) {
		}
		Timestamp time1 = BeanConvert.parseTimestamp(value);
		Timestamp time2 = BeanConvert.parseTimestamp(other.value);
		if (time1 != null && time2 != null)
			return time1.compareTo(time2);
		return value.compareTo(other.value);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
