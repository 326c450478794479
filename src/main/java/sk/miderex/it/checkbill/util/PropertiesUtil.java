/*
 * Keeps the application's settings in a Properties object backed by CheckBill.properties in the
 * working directory, loaded once when the single instance is built. Each set call rewrites the
 * whole file, and list values are stored as one string joined with semicolons. Load and save
 * failures go to CheckBillLogger and leave the in-memory settings as they were.
 */
package sk.miderex.it.checkbill.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class PropertiesUtil {

    private static PropertiesUtil instance = new PropertiesUtil();
    private Properties properties;
    private File propertiesFile = new File("CheckBill.properties");
    private static final String SPLITTER = ";";

    public static final String KEY_CHARGING_DATA_PATH = "KEY_CHARGING_DATA_PATH";
    /**
     * Stored under the text KEY_KEYS_PATH, which differs from the constant's name.
     */
    public static final String KEY_PUBLIC_KEYS_PATH = "KEY_KEYS_PATH";
    public static final String KEY_FILE_KEYS_PATH = "KEY_FILE_KEYS_PATH";
    public static final String KEY_CONTRACT_LIST = "KEY_CONTRACT_LIST";
    public static final String KEY_DATE_FROM = "KEY_DATE_FROM";
    public static final String KEY_DATE_TO = "KEY_DATE_TO";
    public static final String KEY_ALL_CONTRACTS_SELECTED = "KEY_ALL_CONTRACTS_SELECTED";
    public static final String KEY_ALL_DATE_SELECTED = "KEY_ALL_DATE_SELECTED";
    public static final String KEY_SILENT_MODE = "KEY_SILENT_MODE";

    public static PropertiesUtil getInstance() {
        return instance;
    }

    /**
     * A missing file is first created empty, so a first run loads no settings instead of failing.
     */
    private PropertiesUtil(){
        properties = new Properties();
        try {
            if (!propertiesFile.exists()) {
                propertiesFile.createNewFile();
            }
            try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(propertiesFile))) {
                properties.load(stream);
            }
        } catch (FileNotFoundException e) {
            CheckBillLogger.getInstance().error(e);
        } catch (IOException e) {
            CheckBillLogger.getInstance().error(e);
        }
    }

    private void saveProperties(){
        try (BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(propertiesFile))) {
            properties.store(stream, null);
        } catch (FileNotFoundException e) {
            CheckBillLogger.getInstance().error(e);
        } catch (IOException e) {
            CheckBillLogger.getInstance().error(e);
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * Saves right away, so n calls mean n writes of the whole file.
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
        saveProperties();
    }

    /**
     * Splits on semicolons into a fixed-size list; a stored empty string comes back as a list
     * holding one empty item, and a key that was never set gives null.
     */
    public List<String> getPropertyAsList(String key) {
        if (properties.getProperty(key) != null) {
            return Arrays.asList(properties.getProperty(key).split(SPLITTER));
        }
        return null;
    }

    /**
     * Puts a semicolon only between items, e.g. [a, b] becomes "a;b"; a null list stores an empty
     * string, and an item that itself contains a semicolon reads back as two items.
     */
    public void setPropertyAsList(String key, List<String> values) {
        String value = "";
        String splitter = "";
        if (values != null) {
            for (String item : values) {
                value += splitter + item;
                splitter = SPLITTER;
            }
        }
        properties.setProperty(key, value);
        saveProperties();
    }

}
