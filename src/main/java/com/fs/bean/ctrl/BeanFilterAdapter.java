/*
 * Turns the object carried by a BeanEvent into display text. Dates and timestamps go through
 * BeanFormat's date and time formatting. Numbers go through its decimal formatting, with two
 * places for BigDecimal, BigInteger, Double and Float and none for Integer, Long, Short and Byte.
 * Any other object gives its toString text, and a null event or null source gives an empty string.
 * One shared instance is created lazily by a synchronized getInstance.
 */
package com.fs.bean.ctrl;

import com.fs.bean.util.BeanFormat;
import com.fs.dev.version.VersionAdapter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * 对BeanEvent的过滤控制.
 * 将BeanEvent的结果直接转换为BeanEvent中的字符
 */
public class BeanFilterAdapter extends VersionAdapter implements BeanFilterListener {
    /**
     * Each adapter owns its own formatter, so every caller of getInstance formats through the one
     * formatter of the shared instance.
     */
    private BeanFormat formater = new BeanFormat();
    private static BeanFilterAdapter filter = null;

    /**
     * Appends this class name and its revision to the superclass version text, each entry ending
     * in a newline, so the result lists the whole class chain.
     */
    public String fetchVersion() {
        return new StringBuilder(String.valueOf(super.fetchVersion())).append(BeanFilterAdapter.class).append("=$Revision: 1.3 $\n").toString();
    }

    /**转换数据格式*/
    public String filterBean(BeanEvent source) {
        if (source == null)
            return "";
        if (source.getSource() != null) {
            // java.sql.Date and Timestamp both extend java.util.Date without extending each other,
            // so only one of the two date checks can match; a plain java.util.Date matches neither
            // and falls to the last branch, which uses String.valueOf and so toString.
            if (source.getSource() instanceof Date)
                return formater.formatDate((Date) source.getSource());
            else if (source.getSource() instanceof Timestamp)
                return formater.formatTime((Timestamp) source.getSource());
            else if (source.getSource() instanceof BigDecimal)
                return formater.formatDecimal((BigDecimal) source.getSource(), 2);
            else if (source.getSource() instanceof BigInteger)
                return formater.formatDecimal((BigInteger) source.getSource(), 2);
            else if (source.getSource() instanceof Double)
                return formater.formatDecimal(((Double) source.getSource()).doubleValue(), 2);
            else if (source.getSource() instanceof Float)
                return formater.formatDecimal(((Float) source.getSource()).floatValue(), 2);
            else if (source.getSource() instanceof Integer)
                return formater.formatDecimal(((Integer) source.getSource()).intValue(), 0);
            else if (source.getSource() instanceof Long)
                return formater.formatDecimal(((Long) source.getSource()).longValue(), 0);
            else if (source.getSource() instanceof Short)
                return formater.formatDecimal(((Short) source.getSource()).shortValue(), 0);
            else if (source.getSource() instanceof Byte)
                return formater.formatDecimal(((Byte) source.getSource()).byteValue(), 0);
            else
                return new StringBuilder().append(source.getSource()).toString();
        } else
            return "";
    }

    /**获得工作对象*/
    public static synchronized BeanFilterAdapter getInstance() {
        // Because the method is synchronized, two threads calling it for the first time cannot
        // each create an adapter; both get the same one.
        if (filter == null)
            filter = new BeanFilterAdapter();
        return filter;
    }
}
