/*
 * Writes a properties file into a fresh temporary folder that points at the changed example
 * charging data and its key files and turns silent mode on, then starts the program's main class
 * in a child JVM on that folder. The check must run with no user action and the process must end
 * on its own. Afterwards exactly one error report named after the charging data must sit in the
 * folder, holding the localized message for the changed value.
 */
package sk.miderex.it.checkbill.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.miderex.it.checkbill.CheckRun;
import sk.miderex.it.checkbill.service.LocaleServiceImpl;

/**
 * Starts the program in a child JVM, which opens its window: needs a screen (Xvfb).
 */
public class SilentModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void silentModeChecksWithoutAClickExitsAndLeavesTheErrorReport() throws Exception {
        File dir = folder.getRoot();
        Properties properties = new Properties();
        properties.setProperty("KEY_CHARGING_DATA_PATH", CheckRun.example("chargingData_copy_changed.csv").getAbsolutePath());
        properties.setProperty("KEY_KEYS_PATH", CheckRun.example("publicKeys_copy.csv").getAbsolutePath());
        properties.setProperty("KEY_FILE_KEYS_PATH", CheckRun.example("fileKeys_copy.csv").getAbsolutePath());
        properties.setProperty("KEY_SILENT_MODE", "1");
        // try-with-resources closes and flushes the file before the child JVM starts, so the child
        // reads the complete settings.
        try (OutputStream stream = new FileOutputStream(new File(dir, "CheckBill.properties"))) {
            properties.store(stream, null);
        }

        // A folder in place of the log file: the program runs without its log.
        new File(dir, "CheckBill.log/old").mkdirs();
        CheckRun.runJava(dir, Main.class.getName());

        File[] reports = dir.listFiles((parent, name) -> name.startsWith("chargingData_copy_changed_error_"));
        assertEquals(1, reports.length);
        String html = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(html.contains("(8)" + LocaleServiceImpl.getInstance().getMessages("msg.error.1.L1")));
    }
}
