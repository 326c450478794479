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

    /**
     * Row 2 of a file header (rows 1 to 3 joined by ROW_SPLITTER), split into
     * label;file signature;public key;public key hex; null when the header is not complete.
     */
    protected static String[] getSignatureRow(String header) {
        String[] rows = header.split(ROW_SPLITTER);
        String[] fields = rows.length < 3 ? new String[0] : rows[1].split(";");
        return fields.length < 4 ? null : fields;
    }

    /**
     * Messages accumulate, joined by "|"; the first one replaces a null or empty value.
     */
    protected static String joinErrorMsg(String errorMsg, String addedErrorMsg) {
        if (errorMsg != null && !errorMsg.equalsIgnoreCase("")) {
            return errorMsg + "|" + addedErrorMsg;
        }
        return addedErrorMsg;
    }

    public static String getMessages(String key) {
        return LocaleServiceImpl.getInstance().getMessages(key);
    }

    public static String getMessages(String key, Object[] params) {
        return LocaleServiceImpl.getInstance().getMessages(key, params);
    }
}
