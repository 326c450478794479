/*
 * Declares the locale-dependent helpers the program uses: the active locale, date pattern and
 * formatter, key-based message lookup, and conversion between BigDecimal values and localized
 * text.
 */
package sk.miderex.it.checkbill.service;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public interface LocaleService {

    Locale getLocale();

    DateFormat getDateFormater();
    String getDatePatern();

    String getTimeAsText(Date time, Integer locatlOffset, Integer seasonOffset);


    String getBigDecimalAsText(BigDecimal value);
    String getMessages(String key,Object[] params);
    String getMessages(String key);

    BigDecimal getTextAsBigDecimal(String bigDecimalAsText) throws ParseException;


}
