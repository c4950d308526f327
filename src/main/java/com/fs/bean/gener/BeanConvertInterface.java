package com.fs.bean.gener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Turns the text of one bean field into each Java and SQL type, and into native or unicode text.
 */
public interface BeanConvertInterface {

	/**
	 * Assign the text to convert.
	 */
	public void assign(String value);

	/**
	 * Assign the identifier: the name of the global switch (e.g. "SECTION_UNICODE") telling
	 * whether the target of asString keeps unicode ("true") or native ("false") text.
	 */
	public void identify(String identifier);

	public String getIdentify();

	/**
	 * Assign the factor: the field name that defaults are looked up by.
	 */
	public void setFactor(String factor);

	/**
	 * Assign the resolver of default values for a missing or null text.
	 */
	public void setVariableInterface(VariableInterface variable);

	public BigDecimal asBigDecimal();

	public BigInteger asBigInteger();

	public boolean asBoolean();

	public byte asByte();

	public Date asDate();

	public double asDouble();

	public float asFloat();

	public int asInt();

	public long asLong();

	/**
	 * @return the text as native text.
	 */
	public String asNative();

	public short asShort();

	/**
	 * @return the text, as native or unicode text when the identifier's switch says so.
	 */
	public String asString();

	public Time asTime();

	public Timestamp asTimestamp();

	/**
	 * @return the text as unicode text.
	 */
	public String asUnicode();

}
