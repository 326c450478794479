/*
 * Drives whole checks through CheckRun on the signed examples and reads back the localized
 * messages, the parse error flag and the written error report. One test reuses a single CheckRun
 * for a failing and then a passing check to show that no state carries over, and requires that the
 * check releases its input files. The others alter the public keys file or swap in the unsuffixed
 * file keys template, and each expects exactly one of the two hash error messages.
 */
package sk.miderex.it.checkbill.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.miderex.it.checkbill.CheckRun;

public class CheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final LocaleService localeService = LocaleServiceImpl.getInstance();

    /**
     * Builds the summary message from its two numbers, total sessions first and incorrect ones
     * second, e.g. (3, 1) for the changed example.
     */
    private String sessionsMessage(int sessions, int incorrect) {
        return localeService.getMessages("msg.update.charging.data", new String[]{"" + sessions, "" + incorrect});
    }

    @Test
    public void signedExampleChecksWithoutErrorAndANewCheckStartsClean() throws Exception {
        CheckRun run = new CheckRun().checkSignedExample("chargingData_copy_changed.csv");
        assertTrue(run.getErrorByParse());

        // Back, then Next on the correct files: nothing of the first check is left over.
        run.checkSignedExample("chargingData_copy.csv");
        assertFalse(run.getErrorByParse());
        assertTrue(run.messages.toString(), run.messages.contains(sessionsMessage(3, 0)));
        // The expected sum goes through the same locale formatter as the program, so decimal
        // separators match whatever locale is active.
        String sum = localeService.getBigDecimalAsText(new BigDecimal("28.5005")) + "kWh";
        assertTrue(run.messages.contains(localeService.getMessages("msg.report.counter.state.sum", new String[]{sum})));
        // The check leaves none of the files it read open.
        assertEquals(0, CheckRun.openHandles(CheckRun.example("chargingData_copy.csv")));
        assertEquals(0, CheckRun.openHandles(CheckRun.example("publicKeys_copy.csv")));
    }

    @Test
    public void changedValueIsFlaggedAtItsRowAndTheErrorReportIsWritten() throws Exception {
        long before = System.currentTimeMillis();
        CheckRun run = new CheckRun().checkSignedExample("chargingData_copy_changed.csv");
        assertTrue(run.getErrorByParse());
        assertTrue(run.messages.contains(sessionsMessage(3, 1)));
        assertTrue(run.messages.contains(localeService.getMessages("msg.report.saved.automatic.html.report")));

        // Reports land in the working directory, and earlier runs may have left some there, so the
        // newest by modification time is taken.
        File[] reports = new File(".").listFiles((dir, name) -> name.startsWith("chargingData_copy_changed_error_") && name.endsWith(".html"));
        File report = reports[0];
        for (File file : reports) {
            if (file.lastModified() > report.lastModified()) {
                report = file;
            }
        }
        // The one-second slack lets a file timestamp rounded down to whole seconds still count as
        // written by this run.
        assertTrue(report.lastModified() >= before - 1000);
        String html = new String(Files.readAllBytes(report.toPath()));
        assertTrue(html, html.contains("<td>8</td>"));
        assertTrue(html.contains("(8)" + localeService.getMessages("msg.error.1.L1")));
    }

    @Test
    public void publicKeysFileChangedAfterSigningIsFlagged() throws Exception {
        File publicKeys = folder.newFile("publicKeys_copy.csv");
        String text = new String(Files.readAllBytes(CheckRun.example("publicKeys_copy.csv").toPath()));
        // Swapping one counter id changes the file's content after it was signed, so its hash no
        // longer matches.
        Files.write(publicKeys.toPath(), text.replace("1EMH0000000002", "1EMH0000000003").getBytes());

        CheckRun run = new CheckRun().check(CheckRun.example("chargingData_copy.csv"), publicKeys, CheckRun.example("fileKeys_copy.csv"));
        assertTrue(run.messages.contains(localeService.getMessages("msg.error.hash.public.keys")));
        assertFalse(run.messages.contains(localeService.getMessages("msg.error.hash.not.found.public.keys")));
        assertTrue(run.getErrorByParse());
    }

    @Test
    public void publicKeysSignedByAnUnknownKeyAreFlagged() throws Exception {
        File fileKeys = folder.newFile("fileKeys.csv");
        // newFile has already created an empty file, so without REPLACE_EXISTING Files.copy would
        // throw FileAlreadyExistsException.
        Files.copy(CheckRun.example("fileKeys.csv").toPath(), fileKeys.toPath(), StandardCopyOption.REPLACE_EXISTING);

        CheckRun run = new CheckRun().check(CheckRun.example("chargingData_copy.csv"), CheckRun.example("publicKeys_copy.csv"), fileKeys);
        assertTrue(run.messages.contains(localeService.getMessages("msg.error.hash.not.found.public.keys")));
        assertFalse(run.messages.contains(localeService.getMessages("msg.error.hash.public.keys")));
        assertTrue(run.getErrorByParse());
    }
}
