/*
 * Implements LocaleService as a singleton whose locale and messages come from ResourcesUtil. Each
 * call builds a new formatter, so callers never share one between threads.
 */
package sk.miderex.it.checkbill.service;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import sk.miderex.it.checkbill.util.ResourcesUtil;

public class LocaleServiceImpl implements LocaleService {

    static LocaleService ourInstance = new LocaleServiceImpl();
    public final static String FORMATER_DATE_TIME_FORMAT = "formater.date.time.format";

    public static LocaleService getInstance() {
        return ourInstance;
    }

    private LocaleServiceImpl() {
    }

    @Override
    public String getMessages(String key, Object[] params) {

        return ResourcesUtil.getValue(key, params);

    }

    @Override
    public String getMessages(String key) {
        return getMessages(key, null);
    }

    @Override
    public Locale getLocale() {
        return ResourcesUtil.LOCALE;

    }

    @Override
    public DateFormat getDateFormater() {
        DateFormat formatter = new SimpleDateFormat(getDatePatern(), getLocale());
        return formatter;
    }

    @Override
    public String getDatePatern() {
        // Gives the MEDIUM date pattern of the current locale.
        return ((SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, getLocale())).toPattern();

    }

    @Override
    public String getTimeAsText(Date time, Integer localOffset, Integer seasonOffset) {

        if (time == null) {
            return "";
        }


        // Both offsets are added as milliseconds to the epoch time, and the result is formatted in
        // UTC, so the text shows the shifted time whatever the JVM time zone is. A localOffset of
        // 3600000 moves the text one hour later.
        Long unixTime = time.getTime();

        if (localOffset != null)
            unixTime += localOffset;

        if (seasonOffset != null)
            unixTime += seasonOffset;


        SimpleDateFormat df = new SimpleDateFormat(getMessages(FORMATER_DATE_TIME_FORMAT));
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(new Date(unixTime));
    }

    @Override
    public String getBigDecimalAsText(BigDecimal value) {
        if (value == null) {
            return "";
        }

        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(getLocale()));
        // Raising the minimum to four also raises the maximum, so 1.5 prints as 1.5000 and 1.23456
        // as 1.2346, using the locale's separators.
        format.setMinimumFractionDigits(4);

        return format.format(value);

    }

    @Override
    public BigDecimal getTextAsBigDecimal(String bigDecimalAsText) throws ParseException {
        if (bigDecimalAsText == null) {
            return null;
        }

        // Text made only of spaces is treated like null.
        if (bigDecimalAsText.replace(" ", "").equals(""))
            return null;


        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(getLocale()));
        format.setMinimumFractionDigits(4);

        // The parsed number passes through a double, so digits beyond double precision are lost.
        return BigDecimal.valueOf(format.parse(bigDecimalAsText).doubleValue());
    }
}
