package com.fs.bean.gener;

import com.fs.bean.util.BeanFormat;
import com.fs.bean.util.BeanUtility;
import com.fs.bean.util.GlobalVariable;
import com.fs.dev.version.VersionAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Converts the text of a bean field. Numbers may carry grouping commas and dates and times are
 * read as dd/MM/yyyy [HH:mm:ss] (the forms BeanFilterAdapter writes) or in JDBC escape form. A
 * missing or blank text is first offered to the variable interface (by factor, then by target
 * class); with no default the typed result is null, or zero/false for a primitive.
 */
public class BeanConvert extends VersionAdapter implements BeanConvertInterface {
	private static BeanConvert instance = null;

	private String value = null;
	private String identifier = null;
	private String factor = null;
	private transient VariableInterface variable = null;

	public BeanConvert() {
		super();
	}

	public BeanConvert(String value, String identifier, String factor) {
		super();
		this.value = value;
		this.identifier = identifier;
		this.factor = factor;
	}

	/**
	 * @return the shared converter, which holds no text.
	 */
	public static synchronized BeanConvert getInstance() {
		if (instance == null)
			instance = new BeanConvert();
		return instance;
	}

	/**
	 * Parses dd/MM/yyyy HH:mm:ss, dd/MM/yyyy (in BeanFormat's calendar), yyyy-mm-dd hh:mm:ss[.f]
	 * or yyyy-mm-dd; null when the text is none of them.
	 */
	public static Timestamp parseTimestamp(String text) {
		if (text == null)
			return null;
		text = text.trim();
		String[] pictures = { BeanFormat.DMY_HMSPICTURE, BeanFormat.DMYPICTURE };
		for (int i = 0; i < pictures.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(pictures[i]);
			format.setCalendar(BeanFormat.getCalendar());
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			java.util.Date date = format.parse(text, pos);
			if (date != null && pos.getIndex() == text.length())
				return new Timestamp(date.getTime());
		}
		try {
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException ex) {
		}
		try {
			return new Timestamp(Date.valueOf(text).getTime());
		} catch (IllegalArgumentException ex) {
		}
		return null;
	}

	/**
	 * The text, or the default the variable interface gives for it.
	 */
	private Object resolve(Class target, boolean blankIsNull) {
		String source = value;
		if (blankIsNull && source != null && source.trim().length() == 0)
			source = null;
		if (variable == null)
			return source;
		return variable.parseVariable(new VariableEvent(source, factor, target));
	}

	private BigDecimal decimal(Class target) {
		Object object = resolve(target, true);
		if (object == null)
			return null;
		if (object instanceof BigDecimal)
			return (BigDecimal) object;
		return new BigDecimal(object.toString().trim().replace(",", ""));
	}

	private Timestamp time(Class target) {
		Object object = resolve(target, true);
		if (object == null)
			return null;
		if (object instanceof java.util.Date)
			return new Timestamp(((java.util.Date) object).getTime());
		Timestamp result = parseTimestamp(object.toString());
		if (result == null)
			throw new IllegalArgumentException("'" + object + "' is not a date (" + factor + ")");
		return result;
	}

	public BigDecimal asBigDecimal() {
		return decimal(BigDecimal.class);
	}

	public BigInteger asBigInteger() {
		BigDecimal result = decimal(BigInteger.class);
		return (result == null) ? null : result.toBigInteger();
	}

	/**
	 * true, t, y, yes, on and 1 (any case) are true.
	 */
	public boolean asBoolean() {
		Object object = resolve(Boolean.class, true);
		if (object instanceof Boolean)
			return ((Boolean) object).booleanValue();
		if (object == null)
			return false;
		String text = object.toString().trim();
		return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("y")
				|| text.equalsIgnoreCase("yes") || text.equalsIgnoreCase("on") || text.equals("1");
	}

	public byte asByte() {
		BigDecimal result = decimal(Byte.class);
		return (result == null) ? 0 : result.byteValue();
	}

	public Date asDate() {
		Timestamp result = time(Date.class);
		return (result == null) ? null : new Date(result.getTime());
	}

	public double asDouble() {
		BigDecimal result = decimal(Double.class);
		return (result == null) ? 0 : result.doubleValue();
	}

	public float asFloat() {
		BigDecimal result = decimal(Float.class);
		return (result == null) ? 0 : result.floatValue();
	}

	public int asInt() {
		BigDecimal result = decimal(Integer.class);
		return (result == null) ? 0 : result.intValue();
	}

	public long asLong() {
		BigDecimal result = decimal(Long.class);
		return (result == null) ? 0 : result.longValue();
	}

	public String asNative() {
		Object object = resolve(String.class, false);
		return (object == null) ? null : BeanUtility.unicodeToNative(object.toString());
	}

	public short asShort() {
		BigDecimal result = decimal(Short.class);
		return (result == null) ? 0 : result.shortValue();
	}

	/**
	 * When the global variable named by the identifier is "true" the text is given as unicode,
	 * when it is "false" as native, otherwise as it is.
	 */
	public String asString() {
		Object object = resolve(String.class, false);
		if (object == null)
			return null;
		Object target = (identifier == null) ? null : GlobalVariable.getVariable(identifier);
		if (target != null && "true".equalsIgnoreCase(target.toString()))
			return BeanUtility.nativeToUnicode(object.toString());
		if (target != null && "false".equalsIgnoreCase(target.toString()))
			return BeanUtility.unicodeToNative(object.toString());
		return object.toString();
	}

	/**
	 * Reads hh:mm:ss, or the time of a date and time.
	 */
	public Time asTime() {
		Object object = resolve(Time.class, true);
		if (object != null && !(object instanceof java.util.Date)) {
			try {
				return Time.valueOf(object.toString().trim());
			} catch (IllegalArgumentException ex) {
			}
		}
		Timestamp result = time(Time.class);
		return (result == null) ? null : new Time(result.getTime());
	}

	public Timestamp asTimestamp() {
		return time(Timestamp.class);
	}

	public String asUnicode() {
		Object object = resolve(String.class, false);
		return (object == null) ? null : BeanUtility.nativeToUnicode(object.toString());
	}

	public void assign(String value) {
		this.value = value;
	}

	public String fetchVersion() {
		return super.fetchVersion() + BeanConvert.class + "=$Revision: 1.0 $\n";
	}

	public String getIdentify() {
		return identifier;
	}

	public void identify(String identifier) {
		this.identifier = identifier;
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}

	public void setVariableInterface(VariableInterface variable) {
		this.variable = variable;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
