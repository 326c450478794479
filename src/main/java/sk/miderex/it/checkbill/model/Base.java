package sk.miderex.it.checkbill.model;

import sk.miderex.it.checkbill.service.LocaleServiceImpl;

/**
 * Common parent of the model classes: the separator that joins header rows and the message lookup.
 */
public class Base {

    /**
     * Joins the header rows of a file into one text; parseHeader splits on it again.
     */
    public static final String ROW_SPLITTER = "\n";

    public static String getMessages(String key) {
        return LocaleServiceImpl.getInstance().getMessages(key);
    }

    public static String getMessages(String key, Object[] params) {
        return LocaleServiceImpl.getInstance().getMessages(key, params);
    }
}
