package sk.miderex.it.checkbill.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Reads the program's texts from the messages bundle.
 */
public class ResourcesUtil {

    public static final Locale LOCALE = Locale.getDefault();
    private static final String BUNDLE_NAME = "sk/miderex/it/checkbill/localization/messages";

    /**
     * Fills {0}, {1}, ... with params; without params the text is returned as it stands.
     */
    public static String getValue(String key, Object[] params) {
        String text = ResourceBundle.getBundle(BUNDLE_NAME, LOCALE).getString(key);
        if (params == null) {
            return text;
        }
        return new MessageFormat(text, LOCALE).format(params);
    }
}
