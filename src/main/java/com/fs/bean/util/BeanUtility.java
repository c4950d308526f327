package com.fs.bean.util;

import com.fs.dom.DOMWriter;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * Text helpers shared by the beans: native (TIS-620 code points carried in a
 * String, 0xA1-0xFB) and unicode Thai text, XML escape, messages and dates.
 */
public class BeanUtility
{
	/** the distance from a native Thai character to its unicode one. */
	private static final int THAI_OFFSET = 0x0E01 - 0xA1;

	public BeanUtility()
	{
		super();
	}

	public static String nativeToUnicode(String text)
	{
		if (text == null) return null;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] >= 0xA1 && chars[i] <= 0xFB) chars[i] = (char) (chars[i] + THAI_OFFSET);
		}
		return new String(chars);
	}

	public static String unicodeToNative(String text)
	{
		if (text == null) return null;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			if (chars[i] >= 0x0E01 && chars[i] <= 0x0E5B) chars[i] = (char) (chars[i] - THAI_OFFSET);
		}
		return new String(chars);
	}

	/**
	 * escapes the XML special characters, null gives an empty string.
	 */
	public static String preserveXML(String text)
	{
		return DOMWriter.parseXML(text);
	}

	/**
	 * puts arguments[i] in place of each {i} of the message; a null message gives defaultMessage.
	 */
	public static String replaceMessage(String message, String[] arguments, String defaultMessage)
	{
		if (message == null) return defaultMessage;
		if (arguments == null) return message;
		for (int i = 0; i < arguments.length; i++)
		{
			message = message.replace("{" + i + "}", arguments[i] == null ? "" : arguments[i]);
		}
		return message;
	}

	/**
	 * makes a message fit in a quoted script string: quotes and backslashes are escaped,
	 * line breaks become \n.
	 */
	public static String parseMessage(String message)
	{
		if (message == null) return "";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < message.length(); i++)
		{
			char c = message.charAt(i);
			if (c == '"' || c == '\'' || c == '\\') buf.append('\\').append(c);
			else
			if (c == '\n') buf.append("\\n");
			else
			if (c != '\r') buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * splits text at the delimiters, trimming each part; null text gives null.
	 */
	public static String[] split(String text, String delimiters)
	{
		if (text == null) return null;
		StringTokenizer token = new StringTokenizer(text, delimiters);
		String[] result = new String[token.countTokens()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = token.nextToken().trim();
		}
		return result;
	}

	/**
	 * parses a dd/MM/yyyy date, null when the text is not one.
	 */
	public Date parseSQLDate(String text)
	{
		if (text == null) return null;
		try
		{
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			format.setLenient(false);
			return new Date(format.parse(text.trim()).getTime());
		}
		catch (Exception ex)
		{
			return null;
		}
	}

}
