/*
 * Builds Report objects from checks of the signed examples and inspects their HTML and PDF output.
 * HTML rows are counted from table tags, and PDF text is pulled page by page with
 * PdfTextExtractor, so both formats are held to the same values. The correct data gives one row
 * per session and honours contract and time filters. The changed data gives one error row for the
 * altered session.
 */
package sk.miderex.it.checkbill.pl.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import sk.miderex.it.checkbill.CheckRun;
import sk.miderex.it.checkbill.service.LocaleServiceImpl;

public class ReportTest {

    /**
     * Counts the <tr> tags and takes away one more for the heading row. A heading and three data
     * rows split into five pieces, so 5 - 2 = 3. The -1 limit keeps trailing empty pieces, so a
     * tag at the very end still counts.
     */
    private static int rows(String html) {
        return html.split("<tr>", -1).length - 2;
    }

    private static String pdfText(ByteArrayOutputStream pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf.toByteArray());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, so the loop runs up to and including the page count.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page));
        }
        return text.toString();
    }

    @Test
    public void reportHoldsEachCorrectSessionOnceAndHonoursTheFilters() throws Exception {
        CheckRun run = new CheckRun().checkSignedExample("chargingData_copy.csv");
        Report report = new Report(run);

        String all = report.htmlReport(null, null, null);
        assertEquals(3, rows(all));
        assertTrue(all.contains("CONTRACT-A") && all.contains("CP-002") && all.contains("12.3456") && all.contains("8.6544"));

        String contractA = report.htmlReport(Collections.singleton("CONTRACT-A"), null, null);
        assertEquals(1, rows(contractA));
        assertTrue(contractA.contains("CONTRACT-A"));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Fixing the zone to UTC makes the one-day window the same on every machine.
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String fifth = report.htmlReport(null, day.parse("2026-11-05 00:00"), day.parse("2026-11-06 00:00"));
        assertEquals(1, rows(fifth));
        assertTrue(fifth.contains("CP-002"));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        report.saveReportAsPdf(null, null, null, pdf, "report");
        String text = pdfText(pdf);
        assertTrue(text, text.contains("CONTRACT-A") && text.contains("CP-002") && text.contains("12.3456"));
    }

    @Test
    public void errorReportHoldsTheChangedSessionOnScreenAndInThePdf() throws Exception {
        CheckRun run = new CheckRun().checkSignedExample("chargingData_copy_changed.csv");
        Report report = new Report(run);
        String message = "(8)" + LocaleServiceImpl.getInstance().getMessages("msg.error.1.L1");

        String html = report.htmlErrorReport();
        assertEquals(1, rows(html));
        assertTrue(html.contains("<td>8</td>") && html.contains(message) && html.contains("CP-002"));
        // The message already carries its (8) prefix, so this guards against the prefix being
        // added twice.
        assertFalse(html, html.contains("(8)" + message));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        report.saveErrorReportAsPdf(pdf, "error report");
        String text = pdfText(pdf);
        assertTrue(text, text.contains(message) && text.contains("CP-002"));
        assertFalse(text.contains("CP-001") || text.contains("(8)" + message));
    }
}
