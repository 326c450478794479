/*
 * Builds charging data and public keys files in a temporary folder by reordering or editing the
 * signed example rows, then checks how sessions are formed and judged. Rows out of place must be
 * gathered into one error entry while the single complete session still reaches the report. A
 * charge point past its valid-to time counts as incorrect only when its certificate date has
 * passed too. An edit to an end row must fail only the second signature.
 */
package sk.miderex.it.checkbill.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.miderex.it.checkbill.CheckRun;
import sk.miderex.it.checkbill.pl.report.Report;

public class SessionRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final LocaleService localeService = LocaleServiceImpl.getInstance();

    /**
     * Reads the example again on each call, so edits to the returned list never reach the example
     * file or another test.
     */
    private List<String> signedRows() throws Exception {
        return Files.readAllLines(CheckRun.example("chargingData_copy.csv").toPath());
    }

    private File write(String name, List<String> rows) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), rows);
        return file;
    }

    /**
     * Counts <tr> pieces minus two, which leaves the data rows below the heading: one heading and
     * one data row give three pieces, so 3 - 2 = 1.
     */
    private static int rows(String html) {
        return html.split("<tr>", -1).length - 2;
    }

    private CheckRun check(File chargingData, File publicKeys) throws Exception {
        return new CheckRun().check(chargingData, publicKeys, CheckRun.example("fileKeys_copy.csv"));
    }

    @Test
    public void strayAndUnfinishedRowsGoToTheErrorSessionAndTheReportStillOpens() throws Exception {
        List<String> signed = signedRows();
        // The first three rows stay in place ahead of any session rows.
        List<String> rows = new ArrayList<String>(signed.subList(0, 3));
        rows.add(signed.get(5));                   // end of session 1 before any start
        rows.addAll(signed.subList(6, 8));         // session 2 cut off by the next start
        rows.addAll(signed.subList(10, 13));       // session 3, complete
        rows.addAll(signed.subList(3, 5));         // session 1 without its end, at the end of the file

        CheckRun run = check(write("chargingData.csv", rows), CheckRun.example("publicKeys_copy.csv"));
        assertTrue(run.getErrorByParse());
        // Only session 3 is whole, so the summary counts one session and no incorrect one, while
        // the stray rows form a single error entry.
        assertTrue(run.messages.contains(localeService.getMessages("msg.update.charging.data", new String[]{"1", "0"})));

        Report report = new Report(run);
        String html = report.htmlReport(null, null, null);
        assertEquals(1, rows(html));
        assertTrue(html.contains("8.6544"));
        String errors = report.htmlErrorReport();
        assertEquals(1, rows(errors));
        assertTrue(errors.contains(localeService.getMessages("msg.error.no.complete.session")));
    }

    @Test
    public void chargePointMustBeValidAtThePositionTimeOrHaveAValidCertificate() throws Exception {
        String publicKeys = new String(Files.readAllBytes(CheckRun.example("publicKeys_copy.csv").toPath()));
        String expired = "CP-002;01.01.2026 00:00:00;01.11.2026 00:00:00;";

        // Only the valid-to field is moved before the sessions. The certificate date after it is
        // left as it was, and the check still accepts all three sessions.
        String validToPassed = publicKeys.replace("CP-002;01.01.2026 00:00:00;31.12.2027 23:59:59;", expired);
        CheckRun run = check(CheckRun.example("chargingData_copy.csv"), write("validTo.csv", Arrays.asList(validToPassed)));
        assertTrue(run.messages.contains(localeService.getMessages("msg.update.charging.data", new String[]{"3", "0"})));

        // This replacement also sets the certificate date to the same past value, so the session
        // at that charge point becomes the one incorrect session.
        String bothPassed = publicKeys.replace("CP-002;01.01.2026 00:00:00;31.12.2027 23:59:59;31.12.2028 23:59:59;", expired + "01.11.2026 00:00:00;");
        run = check(CheckRun.example("chargingData_copy.csv"), write("certificate.csv", Arrays.asList(bothPassed)));
        assertTrue(run.messages.contains(localeService.getMessages("msg.update.charging.data", new String[]{"3", "1"})));
        String errors = new Report(run).htmlErrorReport();
        // The expired charge point is still named, with its counter, and its rows are flagged.
        assertTrue(errors.contains("<td>CP-002</td><td>1EMH0000000002</td>"));
        assertTrue(errors.contains(localeService.getMessages("msg.error.1.O1")));
    }

    @Test
    public void changedEndRowFailsOnlySignatureTwo() throws Exception {
        List<String> rows = signedRows();
        // The contract id is covered by signature 2 alone.
        rows.set(5, rows.get(5).replace("434F4E54524143542D41", "436D3BB47E321CF92C04"));

        // The report must tag the error (6) with the P1 message and show no L1 message, which is
        // the one the changed example yields in the other tests.
        CheckRun run = check(write("chargingData.csv", rows), CheckRun.example("publicKeys_copy.csv"));
        String errors = new Report(run).htmlErrorReport();
        assertTrue(errors.contains("(6)" + localeService.getMessages("msg.error.1.P1")));
        assertFalse(errors.contains(localeService.getMessages("msg.error.1.L1")));
    }
}
