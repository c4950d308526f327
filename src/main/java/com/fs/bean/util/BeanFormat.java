/*
 * Turns numbers, dates and reference keys into display strings: pictured decimals, the same
 * decimals with each ASCII digit swapped for a character from a fixed table, an English amount in
 * words ending in BAHT, and a second amount in words built from two tables of stored words. Most
 * public methods are thin overloads that convert the argument, fill in a default picture or
 * decimal count, and hand off to one worker per family: formatDecimal(double,String),
 * formatNativeDecimal(double,String), formatDateTime, formatNumber with findNumber, and
 * formatNativeWording(double,int). Pictured, date and reference results are also left in the
 * Format buffer, so getFormat returns whatever the last such call produced. The English wording
 * keeps the andflag field across its recursive calls, and formatInterDecimal resets it before each
 * conversion.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;
import com.fs.interfaces.RelatableInterface;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds mutable per-instance state in Format and andflag, which formatting calls overwrite;
 * callers sharing one instance share that state.
 */
public class BeanFormat extends VersionAdapter implements Serializable {

    /**
     * Last result of a pictured, date or reference call; setFormat and formatDateTime replace it
     * rather than append to it, and getFormat reads it back.
     */
    private StringBuffer Format                 = new StringBuffer();
    /**
     * Default fraction digits for overloads given no count or picture; 6 yields the picture
     * #,###,##0.000000.
     */
    private int DECIMALS                        = 6;
    /**
     * Divisor for divide(one, scale, ROUND_HALF_UP), which keeps the value but rounds it to scale
     * digits.
     */
    private BigDecimal one                      = new BigDecimal(1);

    /**
     * SimpleDateFormat patterns: day/month/year is the formatDate default, the compact
     * year-month-day form goes into formatRefer keys, and the two time forms are the Time and
     * Timestamp defaults.
     */
    public static final String DMYPICTURE       = "dd/MM/yyyy";
    public static final String YMDPICTURE       = "yyyyMMdd";
    public static final String HMSPICTURE       = "HH:mm:ss";
    public static final String DMY_HMSPICTURE   = "dd/MM/yyyy HH:mm:ss";

    /**
     * Allows a single AND per English conversion: whichever of findNumber or formatNumber inserts
     * it first clears the flag, and only formatInterDecimal sets it back to true.
     */
    boolean andflag                             = true;
    /**
     * Group sizes for the English wording; MILLION and THOUSAND also split the native wording.
     */
    public static final double BILLION          = 1E09;
    public static final double MILLION          = 1E06;
    public static final double THOUSAND         = 1000.0;

    public BeanFormat() { }

    /**
     * Passes relatable to the inherited setRelatable; no other field is set.
     */
    public BeanFormat(RelatableInterface relatable) {
        setRelatable(relatable);
    }  

    /**
     * Supplies the calendar, and so the time zone, for every date format here: the JVM default
     * locale only when the global CUSTOM_LOCALE variable is the string "true", a US-locale
     * calendar otherwise, including when the variable is absent.
     */
    public static Calendar getCalendar() {
        String locale = (String) GlobalVariable.getVariable("CUSTOM_LOCALE");
                
        if ((locale != null) && (locale.equals("true")))
            return Calendar.getInstance();
        else
            return Calendar.getInstance(Locale.US);
    }

    /**
     * Prints one sample per family: digit swapping of a grouped string, the native pictured
     * decimal and native wording of 451235.55 or of the first argument, and the English wording of
     * its double value.
     */
    public static void main(String[] args) {
        try {
            BeanFormat form = new BeanFormat();
        
            String str = "12,350.00";
            String rstr = form.getNativeWording(str);
        
            System.out.println(rstr);
        
            double d = 451235.55;
            // new BigDecimal(double) keeps the exact binary expansion of d, so the "big =" line
            // shows a long tail of digits; the argument form parses the text exactly.
            BigDecimal b = new BigDecimal(d);
        
            if (args.length > 0)
                b = new BigDecimal(args[0]);
        
            String bstr = form.formatNativeDecimal(b);
        
            System.out.println(bstr);
 
            String cstr = form.formatNativeWording(b);
            System.out.println(cstr);

            System.out.println("big = " + b);
            System.out.println("double = " + b.doubleValue());
            System.out.println("inter = " + form.formatInterDecimal(b.doubleValue()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    /**
     * Shared worker for every formatDate and formatTime overload; a new SimpleDateFormat is built
     * per call and given the calendar and zone from getCalendar.
     */
    private String formatDateTime(Object object, String picture) {
        // Clearing Format first makes a null or non-date argument return an empty string instead
        // of the previous result.
        this.Format = new StringBuffer();

        if ((object != null) && ((object instanceof Date) || (object instanceof java.sql.Date) || (object instanceof Time) || (object instanceof Timestamp))) {
            SimpleDateFormat dformat = new SimpleDateFormat(picture);
            Calendar calendar = getCalendar();

            dformat.setTimeZone(calendar.getTimeZone());
            dformat.setCalendar
            (calendar);

            this.setFormat(dformat.format(object));
        }

        return this.getFormat();
    }

    /**
     * Words one group below 1000 in English: hundreds, then a teen or tens, then units, each later
     * word led by a space. Example 345: THREE HUNDRED, then 45 remains so AND is added and andflag
     * cleared, then FORTY, then FIVE, giving THREE HUNDRED AND FORTY FIVE; 17 gives SEVENTEEN and
     * 0 gives an empty string.
     */
    protected String findNumber(double value) {
        StringBuilder result = new StringBuilder();

        // hund and ten record that an earlier word was written, which decides the leading space on
        // later words and whether AND may appear.
        int hund = 0;
        int ten = 0;
        int ival = 0;
        int kval = 0;
        double aval = 0;

        // The switch covers hundreds digits 1 to 9, the range of a group below 1000.
        if (value > 99) {
            aval = value / 100;

            kval = (int) aval;
            value -= kval * 100;

            switch(kval) {
                case 1:
                    result.append("ONE HUNDRED");
                    break;
                case 2:
                    result.append("TWO HUNDRED");
                    break;
                case 3:
                    result.append("THREE HUNDRED");
                    break;
                case 4:
                    result.append("FOUR HUNDRED");
                    break;
                case 5:
                    result.append("FIVE HUNDRED");
                    break;
                case 6:
                    result.append("SIX HUNDRED");
                    break;
                case 7:
                    result.append("SEVEN HUNDRED");
                    break;
                case 8:
                    result.append("EIGHT HUNDRED");
                    break;
                case 9:
                    result.append("NINE HUNDRED");
                    break;
            } // switch

            hund = 1;
        } // if 2

        // ten marks that a word was written here, so a following units word gets its leading
        // space, as in TWENTY ONE.
        if (value > 9) {
            ten = 1;

            aval = value / 10;

            kval = (int) aval;
            value -= kval * 10;

            // AND follows only a hundreds word and appears once per conversion because the flag is
            // cleared; 305 skips this branch and gets its AND in the units branch instead.
            if ((this.andflag) && (hund == 1)) {
                result.append(" AND");

                this.andflag= false;
            } // if andflag

            // The rounded units digit is needed here only to choose the teen word.
            ival = (int) Math.round(value);

            switch(kval) {
                case 1:
                    switch(ival) {
                        case 0:
                            if (hund == 0)
                                result.append("TEN");
                            else
                                result.append(" TEN");
                            break;
                        case 1:
                            if (hund == 0)
                                result.append("ELEVEN");
                            else
                                result.append(" ELEVEN");
                            break;
                        case 2:
                            if (hund == 0)
                                result.append("TWELVE");
                            else
                                result.append(" TWELVE");
                            break;
                        case 3:
                            if (hund == 0)
                                result.append("THIRTEEN");
                            else
                                result.append(" THIRTEEN");
                            break;
                        case 4:
                            if (hund == 0)
                                result.append("FOURTEEN");
                            else
                                result.append(" FOURTEEN");
                            break;
                        case 5:
                            if (hund == 0)
                                result.append("FIFTEEN");
                            else
                                result.append(" FIFTEEN");
                            break;
                        case 6:
                            if (hund == 0)
                                result.append("SIXTEEN");
                            else
                                result.append(" SIXTEEN");
                            break;
                        case 7:
                            if (hund == 0)
                                result.append("SEVENTEEN");
                            else
                                result.append(" SEVENTEEN");
                            break;
                        case 8:
                            if (hund == 0)
                                result.append("EIGHTEEN");
                            else
                                result.append(" EIGHTEEN");
                            break;
                        case 9:
                            if (hund == 0)
                                result.append("NINETEEN");
                            else
                                result.append(" NINETEEN");
                            break;
                    } // switch 3
                    // Zeroing value keeps the units branch from adding a second word after a teen,
                    // so 14 yields FOURTEEN alone.
                    value = 0;
                    break;
                case 2:
                    if (hund == 0)
                        result.append("TWENTY");
                    else
                        result.append(" TWENTY");
                    break;
                case 3:
                    if (hund == 0)
                        result.append("THIRTY");
                    else
                        result.append(" THIRTY");
                    break;
                case 4:
                    if (hund == 0)
                        result.append("FORTY");
                    else
                        result.append(" FORTY");
                    break;
                case 5:
                    if (hund == 0)
                        result.append("FIFTY");
                    else
                        result.append(" FIFTY");
                    break;
                case 6:
                    if (hund == 0)
                        result.append("SIXTY");
                    else
                        result.append(" SIXTY");
                    break;
                case 7:
                    if (hund == 0)
                        result.append("SEVENTY");
                    else
                        result.append(" SEVENTY");
                    break;
                case 8:
                    if (hund == 0)
                        result.append("EIGHTY");
                    else
                        result.append(" EIGHTY");
                    break;
                case 9:
                    if (hund == 0)
                        result.append("NINETY");
                    else
                        result.append(" NINETY");
                    break;
            } // switch 2
        } // if 3

        // The leading space is dropped only when no hundreds or tens word came before. Example
        // 305: THREE HUNDRED, then AND here since the tens branch was skipped, then FIVE.
        if (value > 0) {
            if ((this.andflag) && (hund == 1)) {
                result.append(" AND");

                this.andflag= false;
            } // if andflag

            ival = (int) Math.round(value);

            switch(ival) {
                case 1:
                    if ((hund == 0) && (ten == 0))
                        result.append("ONE");
                    else
                        result.append(" ONE");
                    break;
                case 2:
                    if ((hund == 0) && (ten == 0))
                        result.append("TWO");
                    else
                        result.append(" TWO");
                    break;
                case 3:
                    if ((hund == 0) && (ten == 0))
                        result.append("THREE");
                    else
                        result.append(" THREE");
                    break;
                case 4:
                    if ((hund == 0) && (ten == 0))
                        result.append("FOUR");
                    else
                        result.append(" FOUR");
                    break;
                case 5:
                    if ((hund == 0) && (ten == 0))
                        result.append("FIVE");
                    else
                        result.append(" FIVE");
                    break;
                case 6:
                    if ((hund == 0) && (ten == 0))
                        result.append("SIX");
                    else
                        result.append(" SIX");
                    break;
                case 7:
                    if ((hund == 0) && (ten == 0))
                        result.append("SEVEN");
                    else
                        result.append(" SEVEN");
                    break;
                case 8:
                    if ((hund == 0) && (ten == 0))
                        result.append("EIGHT");
                    else
                        result.append(" EIGHT");
                    break;
                case 9:
                    if ((hund == 0) && (ten == 0))
                        result.append("NINE");
                    else
                        result.append(" NINE");
                    break;
            } // switch 1
        } // if 4

        return result.toString();
    }

    /**
     * Recursive English wording: peels off the largest group among billion, million, thousand and
     * one, words the remainder first with recursive true, then puts the group's words in front.
     * The part below one is handled once at the bottom, so every result ends in BAHT ONLY or a
     * STANG phrase.
     */
    protected String formatNumber(double value, boolean recursive) {
        String result;
        String tempstr;

        int kval;
        double aval;

        if (value >= BeanFormat.BILLION) {
            aval = value / BeanFormat.BILLION;

            kval = (int) aval;
            value -= kval * BeanFormat.BILLION;

            // The remainder is worded before findNumber(kval) runs, so the lowest group gets the
            // first chance at andflag.
            tempstr = this.formatNumber(value, true);

            result = this.findNumber(kval) + " BILLION " + tempstr;

            if ((this.andflag) && (recursive)) {
                result = "AND " + result;

                this.andflag= false;
            } // if andflag

            return result;
        } // if 1

        if (value >= BeanFormat.MILLION) {
            aval = value / BeanFormat.MILLION;

            kval = (int) aval;
            value -= kval * BeanFormat.MILLION;

            tempstr = this.formatNumber(value, true);

            result = this.findNumber(kval) + " MILLION " + tempstr;

            if ((this.andflag) && (recursive)) {
                result = "AND " + result;

                this.andflag= false;
            } // if andflag

            return result;
        } // if 2

        if (value >= BeanFormat.THOUSAND) {
            aval = value / BeanFormat.THOUSAND;

            kval = (int) aval;
            value -= kval * BeanFormat.THOUSAND;

            tempstr = this.formatNumber(value, true);

            result = this.findNumber(kval) + " THOUSAND " + tempstr;

            // The prefix is added only in recursive calls, so the outermost group never starts
            // with AND. Example 1005: the call for 5 returns FIVE BAHT ONLY, gains the prefix and
            // clears the flag, giving ONE THOUSAND AND FIVE BAHT ONLY.
            if ((this.andflag) && (recursive)) {
                result = "AND " + result;

                this.andflag= false;
            } // if andflag

            return result;
        } // if 3

        // Dividing by 1 mirrors the branches above; kval becomes the whole part below 1000 and
        // value keeps only the fraction.
        if (value >= 1) {
            aval = value / 1;

            kval = (int) aval;
            value -= kval * 1;

            // Example 234 left from 1234: findNumber gives TWO HUNDRED AND THIRTY FOUR and clears
            // the flag itself, so no prefix is added and the whole reads ONE THOUSAND TWO HUNDRED
            // AND THIRTY FOUR BAHT ONLY.
            tempstr = this.formatNumber(value, true);

            result = this.findNumber(kval) + " " + tempstr;

            if ((this.andflag) && (recursive)) {
                result = "AND " + result;

                this.andflag= false;
            } // if andflag

            return result;
        } // if 4

        // Only a remainder below 1 reaches here, and it is read as two truncated digits, as the
        // Thai wording does. Example: 0.5 becomes findNumber(50), giving BAHT AND FIFTY STANG.
        if (value > 0) {
            // The 0.000001 nudge keeps binary error from losing a cent: 12.29 leaves about
            // 0.28999999 once the whole part is removed, which truncates to 28 without it and to
            // 29 with it; digits past the second are cut, not rounded.
            aval = (int) ((value + 0.000001) * 100);

            return "BAHT AND " + this.findNumber(aval) + " STANG";
        } // if 5

        // Reached when the remainder is exactly zero, so whole amounts end in BAHT ONLY.
        return "BAHT ONLY";
    }

    /**
     * Empty on a new instance until a pictured, date or reference call stores a result.
     */
    protected String getFormat() {
        return this.Format.toString();
    }

    /**
     * Null is stored as an empty string, since new StringBuffer(null) would throw.
     */
    protected void setFormat(String format) {
        if (format == null)
            format = "";

        this.Format = new StringBuffer(format);
    }

    @Override
    public String fetchVersion() {
        // Appends this class's own entry, ending in a newline, to the text the superclass returns.
        return super.fetchVersion() + BeanFormat.class + "=$Revision: 1.12 $\n";
    }

    public String formatDate(java.sql.Date value) {
        return this.formatDate(value, BeanFormat.DMYPICTURE);
    }

    public String formatDate(java.sql.Date value, String picture) {
        return this.formatDateTime(value, picture);
    }

    /**
     * Only the Calendar's instant is used; the text comes out in the zone from getCalendar, not in
     * the zone of the Calendar passed in. A null Calendar throws at getTime.
     */
    public String formatDate(Calendar value) {
        return this.formatDate(value.getTime(), BeanFormat.DMYPICTURE);
    }

    public String formatDate(Calendar value, String picture) {
        return this.formatDate(value.getTime(), picture);
    }

    public String formatDate(Date value) {
        return this.formatDate(value, BeanFormat.DMYPICTURE);
    }

    public String formatDate(Date value, String picture) {
        return this.formatDateTime(value, picture);
    }

    /**
     * Uses DECIMALS, so 1234.5 prints as 1,234.500000.
     */
    public String formatDecimal(double value) {
        return this.formatDecimal(value, this.DECIMALS);
    }

    /**
     * Builds #,###,##0 plus a point and one zero per decimal; zero or a negative count gives a
     * grouped whole-number picture. Example decimal 2: #,###,##0.00.
     */
    public String formatDecimal(double value, int decimal) {
        StringBuffer picture = new StringBuffer("#,###,##0");

        if (decimal > 0) {
            picture.append(".");

            for (int i = 0; i < decimal; i ++)
                picture.append("0");
        } // if decimal

        return this.formatDecimal(value, picture.toString());
    }

    /**
     * Rounds half up to the picture's fraction digits with BigDecimal before DecimalFormat, whose
     * own default is half-even. Example 0.125 with 0.00: HALF_UP gives 0.13, where DecimalFormat
     * alone would print 0.12. A null picture returns an empty string and leaves Format untouched.
     */
    public String formatDecimal(double value, String picture) {
        if (picture == null)
            return "";

        // Scale counts every character after the first point; a picture with no point, or one
        // beginning with a point, keeps scale 1, and DecimalFormat then rounds to the picture
        // itself.
        int index = picture.indexOf(".");
        int scale = 1;

        if (index > 0)
            scale = picture.substring(index + 1).length();

        // Ties are judged on the exact binary value: 2.675 is stored just below the tie, so it
        // still rounds to 2.67.
        BigDecimal a = new BigDecimal(value);
        BigDecimal b = a.divide(this.one, scale, BigDecimal.ROUND_HALF_UP);

        DecimalFormat form = new DecimalFormat(picture);

        this.setFormat(form.format(b.doubleValue()));

        return this.getFormat();
    }

    /**
     * Integers need no pre-rounding, so the picture goes straight to DecimalFormat.
     */
    public String formatDecimal(int value, String picture) {
        DecimalFormat form = new DecimalFormat(picture);

        this.setFormat(form.format(value));

        return this.getFormat();
    }

    public String formatDecimal(BigDecimal value) {
        return this.formatDecimal(value, this.DECIMALS);
    }

    /**
     * BigDecimal and BigInteger arguments pass through doubleValue, so they carry only double
     * precision; a null argument throws there.
     */
    public String formatDecimal(BigDecimal value, int decimal) {
        return this.formatDecimal(value.doubleValue(), decimal);
    }

    public String formatDecimal(BigDecimal value, String picture) {
        return this.formatDecimal(value.doubleValue(), picture);
    }

    public String formatDecimal(BigInteger value) {
        return this.formatDecimal(value.doubleValue(), this.DECIMALS);
    }

    public String formatDecimal(BigInteger value, int decimal) {
        return this.formatDecimal(value.doubleValue(), decimal);
    }

    public String formatDecimal(BigInteger value, String picture) {
        return this.formatDecimal(value.doubleValue(), picture);
    }

    /**
     * The long stays a long through DecimalFormat, so no digits are lost to a double conversion.
     */
    public String formatDecimal(long value) {
        return this.formatDecimal(value, this.DECIMALS);
    }

    public String formatDecimal(long value, int decimal) {
        StringBuffer picture = new StringBuffer("#,###,##0");

        if (decimal > 0) {
            picture.append(".");

            for (int i = 0; i < decimal; i ++)
                picture.append("0");
        } // if decimal

        return this.formatDecimal(value, picture.toString());
    }

    public String formatDecimal(long value, String picture) {
        if (picture == null)
            return "";

        DecimalFormat form = new DecimalFormat(picture);

        this.setFormat(form.format(value));

        return this.getFormat();
    }

    /**
     * English amount in words; zero or negative input returns an empty string. Resetting andflag
     * lets each call insert its one AND afresh. Example 12.5: TWELVE BAHT AND FIFTY STANG.
     */
    public String formatInterDecimal(double value) {
        if (value <= 0)
            return "";

        this.andflag = true;

        return this.formatNumber(value, false);
    }

    /**
     * Null gives an empty string, matching the zero case.
     */
    public String formatInterDecimal(BigDecimal value) {
        if (value == null)
            return "";

        return this.formatInterDecimal(value.doubleValue());
    }

    public String formatInterDecimal(BigInteger value) {
        if (value == null)
            return "";

        return this.formatInterDecimal(value.doubleValue());
    }

    /**
     * Same pictures and rounding as formatDecimal, after which getNativeWording swaps every ASCII
     * digit while grouping commas and the point stay as they are.
     */
    public String formatNativeDecimal(double value) {
        return this.formatNativeDecimal(value, this.DECIMALS);
    }

    public String formatNativeDecimal(double value, int decimal) {
        StringBuffer picture = new StringBuffer("#,###,##0");

        if (decimal > 0) {
            picture.append(".");

            for (int i = 0; i < decimal; i ++)
                picture.append("0");
        } // if decimal

        return this.formatNativeDecimal(value, picture.toString());
    }

    public String formatNativeDecimal(double value, String picture) {
        if (picture == null)
            return "";

        int index = picture.indexOf(".");
        int scale = 1;

        if (index > 0)
            scale = picture.substring(index + 1).length();

        BigDecimal a = new BigDecimal(value);
        BigDecimal b = a.divide(this.one, scale, BigDecimal.ROUND_HALF_UP);

        DecimalFormat form = new DecimalFormat(picture);

        // Rounding and DecimalFormat work on ASCII digits first; the swap applies last, to the
        // finished text.
        this.setFormat(this.getNativeWording(form.format(b.doubleValue())));

        return this.getFormat();
    }

    public String formatNativeDecimal(int value, String picture) {
        DecimalFormat form = new DecimalFormat(picture);

        this.setFormat(this.getNativeWording(form.format(value)));

        return this.getFormat();
    }

    public String formatNativeDecimal(BigDecimal value) {
        return this.formatNativeDecimal(value, this.DECIMALS);
    }

    public String formatNativeDecimal(BigDecimal value, int decimal) {
        return this.formatNativeDecimal(value.doubleValue(), decimal);
    }

    public String formatNativeDecimal(BigDecimal value, String picture) {
        return this.formatNativeDecimal(value.doubleValue(), picture);
    }

    public String formatNativeDecimal(BigInteger value) {
        return this.formatNativeDecimal(value.doubleValue(), this.DECIMALS);
    }

    public String formatNativeDecimal(BigInteger value, int decimal) {
        return this.formatNativeDecimal(value.doubleValue(), decimal);
    }

    public String formatNativeDecimal(BigInteger value, String picture) {
        return this.formatNativeDecimal(value.doubleValue(), picture);
    }

    public String formatNativeDecimal(long value) {
        return this.formatNativeDecimal(value, this.DECIMALS);
    }

    public String formatNativeDecimal(long value, int decimal) {
        StringBuffer picture = new StringBuffer("#,###,##0");

        if (decimal > 0) {
            picture.append(".");

            for (int i = 0; i < decimal; i ++)
                picture.append("0");
        } // if decimal

        return this.formatNativeDecimal(value, picture.toString());
    }

    public String formatNativeDecimal(long value, String picture) {
        if (picture == null)
            return "";

        DecimalFormat form = new DecimalFormat(picture);

        this.setFormat(this.getNativeWording(form.format(value)));

        return this.getFormat();
    }

    /**
     * fn_flag 0 marks a top-level call, the only kind that appends t_bath and the closing words.
     */
    public String formatNativeWording(double value) {
        return this.formatNativeWording(value,0);
    }

    /**
     * Words an amount from stored tables: the whole part by place (millions, hundred thousands,
     * ten thousands, thousands, hundreds, tens, units), then two fraction digits. Places are
     * worded by recursive calls with fn_flag 1, which return bare words without t_bath. Neither
     * Format nor andflag is touched.
     */
    public String formatNativeWording(double value, int fn_flag) {
        double oval = 0;
        double kval = 0;
        int i = 0;

        String t_bath = "\u0e1a\u0e32\u0e17";
        String t_only = "\u0e16\u0e49\u0e27\u0e19";

        String result = "";
        String tresult = null;
        // channel[1][d] holds the word for digit d and channel[2][k] the place and other words
        // chosen by index below; row 0 and column 0 stay null and are never read.
        String[][] channel = new String[3][10];

        channel[1][1] = "\u0e2b\u0e19\u0e36\u0e48\u0e07";
        channel[1][2] = "\u0e2a\u0e2d\u0e07";
        channel[1][3] = "\u0e2a\u0e32\u0e21";
        channel[1][4] = "\u0e2a\u0e35\u0e48";
        channel[1][5] = "\u0e2b\u0e49\u0e32";
        channel[1][6] = "\u0e2b\u0e01";
        channel[1][7] = "\u0e40\u0e08\u0e47\u0e14";
        channel[1][8] = "\u0e41\u0e1b\u0e14";
        channel[1][9] = "\u0e40\u0e01\u0e49\u0e32";
            
        channel[2][1] = "\u0e40\u0e2d\u0e47\u0e14";
        channel[2][2] = "\u0e22\u0e35\u0e48";
        channel[2][3] = "\u0e2a\u0e34\u0e1a";
        channel[2][4] = "\u0e23\u0e49\u0e2d\u0e22";
        channel[2][5] = "\u0e1e\u0e31\u0e19";
        channel[2][6] = "\u0e2b\u0e21\u0e37\u0e48\u0e19";
        channel[2][7] = "\u0e41\u0e2a\u0e19";
        channel[2][8] = "\u0e25\u0e49\u0e32\u0e19";
        channel[2][9] = "\u0e2a\u0e15\u0e32\u0e07\u0e04\u0e4c";

        // oval keeps this call's whole input for the units rule below.
        oval = value;
        kval = 0;

        // The millions count is worded in full by recursion, so it may itself hold millions.
        // Example 2,500,000: the count 2 is worded, channel[2][8] follows, and 500,000 is left for
        // the next branch.
        if (value >= BeanFormat.MILLION) {
            i    = (int) (value / BeanFormat.MILLION);
            kval = i;

            tresult = this.formatNativeWording(kval,1);
            result = result.trim() + tresult;

            result = result.trim() + channel[2][8];
            value  -= kval * BeanFormat.MILLION;
        }

        // Below a million every place holds one digit, so these recursive calls only ever word a
        // single digit 1 to 9.
        if (value >= 100000) {
            i = (int) (value / 100000.0);
            kval = i;

            tresult   = this.formatNativeWording(kval,1);
            result = result.trim() + tresult;

            result = result.trim() + channel[2][7];
            value     -= kval * 100000;
        } // if value
            
        if (value >= 10000) {
            i    = (int) (value / 10000.0);
            kval = i;

            tresult   = this.formatNativeWording(kval,1);
            result = result.trim() + tresult;

            result = result.trim() + channel[2][6];
            value     -= kval * 10000;
        } // if value

        if (value >= THOUSAND) {
            i    = (int) (value / THOUSAND);
            kval = i;

            tresult = this.formatNativeWording(kval,1);
            result = result.trim() + tresult;
                
            result = result.trim() + channel[2][5];
            value  -= kval * THOUSAND;
        } // if value
        
        if (value >= 100) {
            i = (int) (value / 100);
            kval = i;

            tresult = this.formatNativeWording(kval,1);
            result = result.trim() + tresult;

            result = result.trim() + channel[2][4];
            value  -= kval * 100;
        } // if value

        // Tens take three forms: 1 gives channel[2][3] alone, 2 gives channel[2][2] then
        // channel[2][3], and 3 to 9 give the digit word then channel[2][3]. Example 25:
        // channel[2][2], channel[2][3], then channel[1][5] for the units.
        if (value >= 10) {
            i = (int) (value / 10);
            kval = i;

            if (kval != 1) {
                if (kval == 2) {
                    result = result.trim() + channel[2][2];
                    result = result.trim() + channel[2][3];
                } else {
                    tresult = this.formatNativeWording(kval,1);
                    result = result.trim() + tresult;
                    result = result.trim() + channel[2][3];
                } // if kval
            } else
                result = result.trim() + channel[2][3];

            value -= kval * 10;
        } // if value

        // Entered when a units digit or a fraction remains.
        if (value > 0) {
            i = (int) value;
            kval = i;

            // A units 1 in any input above 10 takes channel[2][1] instead of the digit word, so 11
            // and 101 use it while 1 alone uses channel[1][1]; a recursive call for the digit 1
            // has oval 1 and so takes channel[1][1].
            if ((kval == 1) && (oval > 10)) 
                result = result.trim() + channel[2][1];
            else if (kval != 0) {
                i = (int) kval;
                result = result.trim() + channel[1][i];
            } // if kval

            value -= kval;

            // Recursive calls receive whole numbers, so only the top call has a fraction to word.
            if (fn_flag == 0) {
                if (value > 0) {
                    // Two fraction digits with the same 0.000001 nudge as formatNumber, cut beyond
                    // that: the 0.29 left from 12.29 becomes 29.
                    i = (int) ((value + 0.000001) * 100);
                    kval = i;

                    // With no whole part, as for 0.5, the text is the fraction words and
                    // channel[2][9] without t_bath; otherwise t_bath sits between the whole and
                    // fraction words.
                    if (result.equals("")) {
                        tresult = this.formatNativeWording(kval,1);
                        result = tresult.trim() + channel[2][9];
                    } else {
                        result = result.trim() + t_bath;                       
                        tresult = this.formatNativeWording(kval,1);
                        result = result.trim() + tresult;
                        result = result.trim() + channel[2][9];
                    } // if result
                } else {
                    result = result.trim() + t_bath;
                    result = result.trim() + t_only;
                } // if value
            } // if fn_flag
        } else if (fn_flag == 0) {
            if (result.equals(""))
                result = "\u0e28\u0e39\u0e19\u0e22\u0e4c";
                    
            result = result.trim() + t_bath;
            result = result.trim() + t_only;
        } // if value
        

        return result;
    }

    /**
     * Widening keeps the float's binary error: 0.1f becomes about 0.1000000015, which the fraction
     * step still cuts to 10.
     */
    public String formatNativeWording(float value) {
        return this.formatNativeWording((double) value);
    }

    /**
     * Null returns null here, unlike formatInterDecimal, which returns an empty string.
     */
    public String formatNativeWording(BigDecimal value) {
        if (value == null)
            return null;

        return this.formatNativeWording(value.doubleValue());
    }

    public String formatNativeWording(BigInteger value) {
        if (value == null)
            return null;

        return this.formatNativeWording(value.doubleValue());
    }

    public String formatNativeWording(long value) {
        return this.formatNativeWording((double) value);
    }

    /**
     * Builds reftype-yyyyMMdd-refno, or an empty string when refdate is null; either result also
     * replaces Format. A null reftype or refno is appended as the text null.
     */
    public String formatRefer(String reftype, java.sql.Date refdate, String refno) {
        StringBuffer buffer = new StringBuffer();

        if (refdate != null) {
            buffer.append(reftype);
            buffer.append("-");
            // formatDate rewrites Format as a side effect; setFormat below then overwrites it with
            // the whole key.
            buffer.append(this.formatDate(refdate, YMDPICTURE));
            buffer.append("-");
            buffer.append(refno);
        } // if refdate

        this.setFormat(buffer.toString());

        return this.getFormat();
    }

    /**
     * Same key layout as the java.sql.Date overload, for a java.util.Date.
     */
    public String formatRefer(String reftype, Date refdate, String refno) {
        StringBuffer buffer = new StringBuffer();

        if (refdate != null) {
            buffer.append(reftype);
            buffer.append("-");
            buffer.append(this.formatDate(refdate, YMDPICTURE));
            buffer.append("-");
            buffer.append(refno);
        } // if refdate

        this.setFormat(buffer.toString());

        return this.getFormat();
    }

    /**
     * Time defaults to hours, minutes and seconds only.
     */
    public String formatTime(Time value) {
        return this.formatDateTime(value, HMSPICTURE);
    }

    public String formatTime(Time value, String picture) {
        return this.formatDateTime(value, picture);
    }

    /**
     * Timestamp defaults to day/month/year followed by the time.
     */
    public String formatTime(Timestamp value) {
        return this.formatDateTime(value, DMY_HMSPICTURE);
    }

    public String formatTime(Timestamp value, String picture) {
        return this.formatDateTime(value, picture);
    }

    /**
     * These overloads return the same text as formatNativeWording; the English wording comes from
     * formatInterDecimal.
     */
    public String formatWording(double value) {
        return this.formatWording(value, 0);
    }

    public String formatWording(double value, int fn_flag) {
        return this.formatNativeWording(value, fn_flag);
    }

    public String formatWording(float value) {
        return this.formatWording((double) value);
    }

    public String formatWording(BigDecimal value) {
        if (value == null)
            return null;

        return this.formatWording(value.doubleValue());
    }

    public String formatWording(BigInteger value) {
        if (value == null)
            return null;

        return this.formatWording(value.doubleValue());
    }

    public String formatWording(long value) {
        return this.formatWording((double) value);
    }

    /**
     * Null and empty input come back unchanged; otherwise each character '0' to '9' becomes the
     * character at channel[d], code points U+0E50 to U+0E59 in order, and every other character is
     * copied. Example "12,350.00" keeps its comma and point and swaps its seven digits.
     */
    public String getNativeWording(String values) {
        if (values == null)
            return values;

        if (values.length() > 0) {
            String[] channel  = new String[10];

            channel[ 0 ] = "\u0e50";
            channel[ 1 ] = "\u0e51";
            channel[ 2 ] = "\u0e52";
            channel[ 3 ] = "\u0e53";
            channel[ 4 ] = "\u0e54";
            channel[ 5 ] = "\u0e55";
            channel[ 6 ] = "\u0e56";
            channel[ 7 ] = "\u0e57";
            channel[ 8 ] = "\u0e58";
            channel[ 9 ] = "\u0e59";

            // Output length equals input length, since each table entry is a single char.
            char[] chars = new char[values.length()];

            for (int i = 0; i < values.length(); i++) {
                switch(values.charAt(i)) {
                    case '0':
                        chars [ i ] = channel [ 0 ].charAt(0);
                        break;

                    case '1':
                        chars [ i ] = channel [ 1 ].charAt(0);
                        break;

                    case '2':
                        chars [ i ] = channel [ 2 ].charAt(0);
                        break;

                    case '3':
                        chars [ i ] = channel [ 3 ].charAt(0);
                        break;

                    case '4':
                        chars [ i ] = channel [ 4 ].charAt(0);
                        break;

                    case '5':
                        chars [ i ] = channel [ 5 ].charAt(0);
                        break;

                    case '6':
                        chars [ i ] = channel [ 6 ].charAt(0);
                        break;

                    case '7':
                        chars [ i ] = channel [ 7 ].charAt(0);
                        break;

                    case '8':
                        chars [ i ] = channel [ 8 ].charAt(0);
                        break;

                    case '9':
                        chars [ i ] = channel [ 9 ].charAt(0);
                        break;

                    default:
                        chars [i] = values.charAt(i);
                        break;
                } // switch
            } // for i

            return new String(chars);
        } else
            return values;
    }

}
