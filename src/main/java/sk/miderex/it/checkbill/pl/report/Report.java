/*
 * Renders charging-session data as either an HTML table string or a landscape A4 PDF table, each
 * in a normal variant filtered by contracts and a date range and an error variant over whatever
 * the paginator returns in error mode. Every report method runs the same loop: create a Paginator,
 * tell the CalculateForm how many pages to expect, then for each loaded page add one table row per
 * ChargingSession and pass the page number back for progress. A row combines the session's start
 * position, its peak positions in list order and its end position. Energy readings and times are
 * formatted through the shared LocaleService.
 */
package sk.miderex.it.checkbill.pl.report;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.model.ChargingSession;
import sk.miderex.it.checkbill.model.ErrorTyp;
import sk.miderex.it.checkbill.pl.CalculateForm;
import sk.miderex.it.checkbill.service.LocaleService;
import sk.miderex.it.checkbill.service.LocaleServiceImpl;
import sk.miderex.it.checkbill.util.ConvertUtil;
import sk.miderex.it.checkbill.util.Paginator;
import sk.miderex.it.checkbill.util.StopWatch;

public class Report {
    /**
     * Used to log how long each page took to load and render.
     */
    private Log log = LogFactory.getLog(Report.class);
    /**
     * Formats messages, numbers and times for every report; the constructor sets it to the
     * LocaleServiceImpl singleton, and the setter can replace it afterwards.
     */
    protected LocaleService localeService;
    /**
     * Joins several values inside one HTML cell; the PDF constant below does the same inside a
     * PdfPCell.
     */
    private static final String HTML_NEW_LINE_SEPARATOR = "<br/>";
    private static final String PDF_NEW_LINE_SEPARATOR = "\n";

    /**
     * Passed to calculateValue so that only HTML output turns spaces in times into non-breaking
     * spaces.
     */
    private enum ReportType{
        html,
        pdf
    }

    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    /**
     * Receives progress updates: the page count before the loop and each finished page number.
     */
    private CalculateForm calculateForm;

    public Report(CalculateForm calculateForm) {
        this.calculateForm = calculateForm;
        // A LocaleService is needed before any report method runs, because every header and value
        // goes through it.
        setLocaleService(LocaleServiceImpl.getInstance());

    }

    /**
     * Returns the whole document as one string, so every row of every page is held in memory until
     * the method returns. Each filter argument is passed unchanged to the paginator.
     */
    public String htmlReport(Set<String> filterContractSet, Date filterDateFrom, Date filterDateTo) throws SQLException {
        String text =  "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><body>";
        // Header labels are localized messages inserted without escaping; the six columns here
        // must match the six cells each row appends below.
        text +=	"<table border = '1' ><tr><th>"+localeService.getMessages("msg.report.date")+"</th><th>"+localeService.getMessages("msg.report.contract.id")+
                "</th><th>"+localeService.getMessages("msg.report.charger.point.nr")+"</th><th>"+localeService.getMessages("msg.report.counter.nr")+"</th><th>"
                +localeService.getMessages("msg.report.counter.state.from.to")+"</th><th>"+localeService.getMessages("msg.report.counter.state")+"</th></tr>";

         // The false flag selects the normal, filtered session list; the error reports pass true
         // and no filters.
         Paginator paginator= Paginator.createAndInitPaginator(false, filterContractSet, filterDateFrom, filterDateTo);
        // The page count is sent before any page is loaded so the progress bar has its maximum
        // first.
        calculateForm.updateProgressBar(paginator.getPagesCount());

        // Restarted after each page so that each logged time covers a single page.
        StopWatch stopWatch = new StopWatch();
        // loadNextPage must run before getChargingSessionList, which then returns only that page's
        // sessions.
        while (paginator.hasNextPage()) {
            paginator.loadNextPage();
            for (ChargingSession chargingSession : paginator.getChargingSessionList()) {
                text += "<tr>";
                text += "<td>";
                // The first line takes its time from the end position's start time but its offsets
                // from the start position; the second line uses the end position for both. Spaces
                // become non-breaking so the date and time do not wrap.
                text += getTimeAsText(chargingSession.getEndPosition().getStartTime(), chargingSession.getStartPosition().getLocalOffset(), chargingSession.getStartPosition().getSeasonOffset()).replace(" ", "&nbsp;") + HTML_NEW_LINE_SEPARATOR;
                text += getTimeAsText(chargingSession.getEndPosition().getTime(), chargingSession.getEndPosition().getLocalOffset(), chargingSession.getEndPosition().getSeasonOffset()).replace(" ", "&nbsp;");
                text += "</td>";

                text += "<td>";
                // Text values are escaped because they come from data; start and end positions are
                // dereferenced directly here, so this report needs both to be present.
                text += escapeHtml(chargingSession.getEndPosition().getContractId());
                text += "</td>";

                text += "<td>";
                text += escapeHtml(chargingSession.getStartPosition().getChargePoint().getName());
                text += "</td>";

                text += "<td>";
                text += escapeHtml(chargingSession.getStartPosition().getCounterNr());
                text += "</td>";

                // The meter readings stack vertically: start, then each peak position, then end,
                // one per line, with nowrap keeping each reading on one line.
                text += "<td style=\"white-space:nowrap\">";
                text += calculateValue(chargingSession.getStartPosition(), ReportType.html);
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    text += HTML_NEW_LINE_SEPARATOR + calculateValue(peakChargingPosition, ReportType.html);
                }
                text += HTML_NEW_LINE_SEPARATOR + calculateValue(chargingSession.getEndPosition(), ReportType.html);
                text += "</td>";

                text += "<td>";
                // The cell holds the consumption between the start and end readings, or the
                // placeholder when either is incomplete.
                text += calculateDiffValue(chargingSession, text);
                text += "</td>";

                text += "</tr>";
            }
            // Progress is reported after the page's rows are built; the PDF report sends it
            // before.
            calculateForm.updateControl(paginator.getPageNumber(), null);
            log.info("load page " +paginator.getPageNumber() + " >> " + stopWatch.getElapsedTime());
            stopWatch = new StopWatch();
        }
        text += "</table></body>\n"
                + "</html>";

        return text;
    }

    /**
     * Takes no filters; the sessions come from the paginator's error mode. Unlike htmlReport,
     * every cell checks for a missing end position or charge point and stays empty in that case.
     */
    public String htmlErrorReport() throws SQLException {
        // Reset before each cell that lists several values, so a separator goes only between
        // entries and never before the first.
        String separator="";

        String text =  "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><body>";
        text +=	"<table border = '1' ><tr><th>"+localeService.getMessages("msg.report.date")+"</th><th>"+localeService.getMessages("msg.report.contract.id")+
                "</th><th>"+localeService.getMessages("msg.report.charger.point.nr")+"</th><th>"+localeService.getMessages("msg.report.counter.nr")+"</th><th>"
                +localeService.getMessages("msg.report.counter.state.from.to")+"</th><th>"+localeService.getMessages("msg.report.row.num")+"</th><th>"
                +localeService.getMessages("msg.report.error.msg")+"</th></tr>";
        Paginator paginator = Paginator.createAndInitPaginator(true, null, null, null);
        calculateForm.updateProgressBar(paginator.getPagesCount());
        StopWatch stopWatch = new StopWatch();
        while (paginator.hasNextPage()) {
            paginator.loadNextPage();
            for (ChargingSession chargingSession : paginator.getChargingSessionList()) {
                text += "<tr>";
                text += "<td>";
                // Both date lines here use the end position's own offsets, because the start
                // position may be absent in error rows.
                if (chargingSession.getEndPosition()!=null){
                    text += getTimeAsText(chargingSession.getEndPosition().getStartTime(), chargingSession.getEndPosition().getLocalOffset(), chargingSession.getEndPosition().getSeasonOffset()).replace(" ", "&nbsp;") + HTML_NEW_LINE_SEPARATOR;
                    text += getTimeAsText(chargingSession.getEndPosition().getTime(), chargingSession.getEndPosition().getLocalOffset(), chargingSession.getEndPosition().getSeasonOffset()).replace(" ", "&nbsp;");
                }
                text += "</td>";

                text += "<td>";
                if (chargingSession.getEndPosition()!=null){
                    text += escapeHtml(chargingSession.getEndPosition().getContractId());
                }
                text += "</td>";

                text += "<td>";
                // When the end position has no matched charge point, the cell shows the raw
                // charger number from the end position followed by a localized note. If that
                // number is missing too, the cell stays empty.
                if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getChargePoint()!=null){
                    text += escapeHtml(chargingSession.getEndPosition().getChargePoint().getName());
                }else{
                    String chargerPointNr="";
                    if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getOrigChargerPointNr()!=null){
                        try {
                            // Only a value that ConvertUtil.isHexadecimal accepts is decoded as
                            // ASCII bytes; otherwise chargerPointNr stays empty and the cell shows
                            // just the note.
                            if (ConvertUtil.isHexadecimal(chargingSession.getEndPosition().getOrigChargerPointNr()))
                                chargerPointNr = new String(ConvertUtil.convertHexToByteArray(chargingSession.getEndPosition().getOrigChargerPointNr()),"US-ASCII");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The decoded number is escaped like any other data value before it is
                        // added.
                        text += escapeHtml(chargerPointNr)+" ("+localeService.getMessages("msg.error.not.in.public.keys")+")";
                    }
                }
                text += "</td>";

                text += "<td>";
                // The counter number comes from the end position's charge point, not from the
                // start position as in the normal report.
                if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getChargePoint()!=null && chargingSession.getEndPosition().getChargePoint().getCounterNr()!=null){
                    text += escapeHtml(chargingSession.getEndPosition().getChargePoint().getCounterNr());
                }
                text += "</td>";

                text += "<td style=\"white-space:nowrap\">";
                // calculateValue returns an empty string for a null position, so a missing start
                // or end leaves an empty segment while the line separators are still added.
                text += calculateValue(chargingSession.getStartPosition(), ReportType.html);
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    text += HTML_NEW_LINE_SEPARATOR + calculateValue(peakChargingPosition, ReportType.html);
                }
                text += HTML_NEW_LINE_SEPARATOR + calculateValue(chargingSession.getEndPosition(), ReportType.html);
                text += "</td>";

                text += "<td>";
                // Row-number cell: lists the row numbers only of positions whose ErrorTyp is
                // error, in start, peak, end order. For example, errors at start row 12 and end
                // row 15 give 12<br/>15.
                separator="";
                if (chargingSession.getStartPosition()!=null && chargingSession.getStartPosition().getErrorTyp() == ErrorTyp.error)
                 {
                     text+= separator+chargingSession.getStartPosition().getRowNumber();
                     separator = HTML_NEW_LINE_SEPARATOR;
                }
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    if (peakChargingPosition!=null && peakChargingPosition.getErrorTyp() == ErrorTyp.error) {
                        text += separator+peakChargingPosition.getRowNumber();
                        separator = HTML_NEW_LINE_SEPARATOR;
                    }
                }
                if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getErrorTyp() == ErrorTyp.error) {
                    text += separator+chargingSession.getEndPosition().getRowNumber();
                    separator = HTML_NEW_LINE_SEPARATOR;
                }
                text += "</td>";

                text += "<td  width='80%'>";
                // Message cell: the session's own message comes first, then the message of every
                // non-null position, whether or not that position is marked as an error.
                separator="";
                if (chargingSession.getErrorMsg() != null) {
                    text+= separator+escapeHtml(chargingSession.getErrorMsg());
                    separator = HTML_NEW_LINE_SEPARATOR;
                }
                // A position whose message is null still adds an entry, since escapeHtml turns
                // null into the text null.
                if (chargingSession.getStartPosition()!=null) {
                    text+= separator+escapeHtml(chargingSession.getStartPosition().getErrorMsg());
                    separator = HTML_NEW_LINE_SEPARATOR;
                }
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    if (peakChargingPosition!=null) {
                        text+= separator+escapeHtml(peakChargingPosition.getErrorMsg());
                        separator = HTML_NEW_LINE_SEPARATOR;
                    }
                }
                if (chargingSession.getEndPosition()!=null) {
                    text+= separator+escapeHtml(chargingSession.getEndPosition().getErrorMsg());
                    separator = HTML_NEW_LINE_SEPARATOR;
                }
                text += "</td>";

                text += "</tr>";
            }
            log.info("load page " +paginator.getPageNumber() + " >> " + stopWatch.getElapsedTime());
            stopWatch = new StopWatch();
            calculateForm.updateControl(paginator.getPageNumber(), null);
        }
        text += "</table></body>\n"
                + "</html>";

        return text;
    }

    /**
     * Computes end reading minus start reading in kWh. Each raw value is scaled by its own unit's
     * power of ten, so the two readings may use different units. For example, start 1000 and end
     * 5500 with scale 0 give 4500, and dividing by 1000 gives 4.5 before locale formatting and the
     * kWh suffix.
     */
    protected String calculateDiffValue(ChargingSession chargingSession, String text) {

        // All six parts must be present; any missing value or unit gives the placeholder instead
        // of a partial result.
        if (chargingSession.getStartPosition()!= null && chargingSession.getStartPosition().getValue() != null && chargingSession.getStartPosition().getUnit() != null
                 && chargingSession.getEndPosition()!= null && chargingSession.getEndPosition().getValue() != null && chargingSession.getEndPosition().getUnit() != null) {
            BigDecimal startPositionValue = chargingSession.getStartPosition().getValue().scaleByPowerOfTen(chargingSession.getStartPosition().getUnit().getScale());
            BigDecimal endPositionValue = chargingSession.getEndPosition().getValue().scaleByPowerOfTen(chargingSession.getEndPosition().getUnit().getScale());

            BigDecimal value = endPositionValue.subtract(startPositionValue);
            // Dividing a BigDecimal by 1000 always terminates, so this divide without a
            // MathContext cannot throw for a non-terminating expansion.
            text = localeService.getBigDecimalAsText(value.divide(new BigDecimal(1000))) + "kWh";
        } else {
            text = "????";
        }
        return text;
    }

    /**
     * Writes the filtered report as a PDF to outputStream and closes that stream when done, so the
     * caller must not reuse it. The reportName becomes the title paragraph above the table.
     */
    public void saveReportAsPdf(Set<String> filterContractSet, Date filterDateFrom, Date filterDateTo, OutputStream outputStream, String reportName) throws IOException, DocumentException, SQLException {

        // Rotating A4 gives a landscape page for the wide table.
        Document reportPdf = new Document(PageSize.A4.rotate());
        // The writer must be attached before open so that everything added to the document is
        // written to the stream.
        PdfWriter.getInstance(reportPdf, outputStream);
        reportPdf.open();

        Paragraph dateParagraph = new Paragraph(reportName);
        reportPdf.add(dateParagraph);

        reportPdf.add(Chunk.NEWLINE);

        // Each row must add exactly six cells, one per column, or the cells shift into the wrong
        // columns.
        PdfPTable table = new PdfPTable(6);

        table.setWidthPercentage(100);
        // The widths are relative, so each column gets its share of the full page width.
        table.setWidths(new int[]{16, 16, 16, 16, 17, 16});

        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.date")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.contract.id")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.charger.point.nr")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.counter.nr")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.counter.state.from.to")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.counter.state")));

        Paginator paginator= Paginator.createAndInitPaginator(false, filterContractSet, filterDateFrom, filterDateTo);
        calculateForm.updateProgressBar(paginator.getPagesCount());
        StopWatch stopWatch = new StopWatch();
        while (paginator.hasNextPage()) {
            paginator.loadNextPage();
            // Progress is reported as soon as a page is loaded, before its rows are added.
            calculateForm.updateControl(paginator.getPageNumber(), null);
            for (ChargingSession chargingSession : paginator.getChargingSessionList()) {
                // Plain spaces are kept here, since PDF cells do not use HTML entities; the offset
                // choice is the same as in htmlReport.
                String text = getTimeAsText(chargingSession.getEndPosition().getStartTime(), chargingSession.getStartPosition().getLocalOffset(), chargingSession.getStartPosition().getSeasonOffset()) + PDF_NEW_LINE_SEPARATOR;
                text += getTimeAsText(chargingSession.getEndPosition().getTime(), chargingSession.getEndPosition().getLocalOffset(), chargingSession.getEndPosition().getSeasonOffset());
                table.addCell(text);

                // Unlike the HTML report, PDF values are added unescaped, and start and end
                // positions are again dereferenced without checks.
                text = chargingSession.getEndPosition().getContractId();
                table.addCell(text);

                text = chargingSession.getStartPosition().getChargePoint().getName();
                table.addCell(text);

                text =chargingSession.getStartPosition().getCounterNr();
                table.addCell(text);

                text = calculateValue(chargingSession.getStartPosition(), ReportType.pdf);
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    text += PDF_NEW_LINE_SEPARATOR + calculateValue(peakChargingPosition, ReportType.pdf);
                }
                text += PDF_NEW_LINE_SEPARATOR + calculateValue(chargingSession.getEndPosition(), ReportType.pdf);
                table.addCell(text);

                // The same kWh difference as the HTML report, in the sixth column.
                text= calculateDiffValue(chargingSession,text);
                table.addCell(text);
            }

            log.info("load page " +paginator.getPageNumber() + " >> " + stopWatch.getElapsedTime());
            stopWatch = new StopWatch();
        }

        // The table is added only after all pages, so the whole PDF table is built in memory
        // before writing.
        reportPdf.add(table);
        // The document is closed before the stream so that the PDF trailer is written first.
        reportPdf.close();
        outputStream.close();
    }
    /**
     * The PDF form of htmlErrorReport with the same seven columns and cell rules, except that
     * values are not escaped and no per-page time is logged. It also closes the stream it is
     * given.
     */
    public void saveErrorReportAsPdf(OutputStream outputStream, String reportName)  throws IOException, DocumentException, SQLException {
        Document reportPdf = new Document(PageSize.A4.rotate());
        PdfWriter.getInstance(reportPdf, outputStream);
        reportPdf.open();

        Paragraph dateParagraph = new Paragraph(reportName);
        reportPdf.add(dateParagraph);

        reportPdf.add(Chunk.NEWLINE);

        // Every branch below adds exactly one cell per column, using an empty cell where data is
        // missing, so the seven columns stay aligned.
        PdfPTable table = new PdfPTable(7);

        table.setWidthPercentage(100);
        // The error message column gets the widest share and the row-number column the narrowest.
        table.setWidths(new int[]{17, 10, 10, 10, 17, 6, 30});

        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.date")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.contract.id")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.charger.point.nr")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.counter.nr")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.counter.state.from.to")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.row.num")));
        table.addCell(createHeaderColumn(localeService.getMessages("msg.report.error.msg")));



        // As in htmlErrorReport, error mode is used with no contract or date filters.
        Paginator paginator = Paginator.createAndInitPaginator(true, null, null, null);
        calculateForm.updateProgressBar(paginator.getPagesCount());
        while (paginator.hasNextPage()) {
            paginator.loadNextPage();
            for (ChargingSession chargingSession : paginator.getChargingSessionList()) {
                String separator="";
                String text=null;
                // Times use the end position's offsets; a missing end position yields an empty
                // date cell.
                if (chargingSession.getEndPosition()!=null){
                    text = getTimeAsText(chargingSession.getEndPosition().getStartTime(), chargingSession.getEndPosition().getLocalOffset(), chargingSession.getEndPosition().getSeasonOffset()) + PDF_NEW_LINE_SEPARATOR;
                    text += getTimeAsText(chargingSession.getEndPosition().getTime(), chargingSession.getEndPosition().getLocalOffset(), chargingSession.getEndPosition().getSeasonOffset());
                    table.addCell(text);
                }else table.addCell("");

                if (chargingSession.getEndPosition()!=null){
                    text = chargingSession.getEndPosition().getContractId();
                    table.addCell(text);
                }else table.addCell("");

               if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getChargePoint()!=null){
                    text = chargingSession.getEndPosition().getChargePoint().getName();
                    table.addCell(text);
                }else{
                   text = "";
                   // The stored charger number is decoded from hex to ASCII and followed by the
                   // localized note; with no number, the cell is empty.
                   if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getOrigChargerPointNr()!=null){
                       String chargerPointNr="";
                       try {
                           chargerPointNr = new String(ConvertUtil.convertHexToByteArray(chargingSession.getEndPosition().getOrigChargerPointNr()),"US-ASCII");
                       } catch (UnsupportedEncodingException e) {
                           e.printStackTrace();
                       }
                       text = chargerPointNr+" ("+localeService.getMessages("msg.error.not.in.public.keys")+")";
                      }
                    table.addCell(text);
                }

                // The counter number is taken from the end position's charge point, with an empty
                // cell when any link in that chain is null.
                if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getChargePoint()!=null && chargingSession.getEndPosition().getChargePoint().getCounterNr()!=null){
                    text =chargingSession.getEndPosition().getChargePoint().getCounterNr();
                    table.addCell(text);
                }else table.addCell("");

                // calculateValue gives an empty segment for a null start or end position, so the
                // cell may begin or end with a bare line break.
                text = calculateValue(chargingSession.getStartPosition(), ReportType.pdf);
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    text += PDF_NEW_LINE_SEPARATOR + calculateValue(peakChargingPosition, ReportType.pdf);
                }
                text += PDF_NEW_LINE_SEPARATOR + calculateValue(chargingSession.getEndPosition(), ReportType.pdf);
                table.addCell(text);

                separator="";
                text="";
                // Only positions marked ErrorTyp.error contribute a row number, in start, peaks,
                // end order, separated by line breaks.
                if (chargingSession.getStartPosition()!=null && chargingSession.getStartPosition().getErrorTyp() == ErrorTyp.error)
                {
                    text+= separator+chargingSession.getStartPosition().getRowNumber();
                    separator = PDF_NEW_LINE_SEPARATOR ;
                }
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    if (peakChargingPosition!=null && peakChargingPosition.getErrorTyp() == ErrorTyp.error) {
                        text += separator+peakChargingPosition.getRowNumber();
                        separator = PDF_NEW_LINE_SEPARATOR ;
                    }
                }
                if (chargingSession.getEndPosition()!=null && chargingSession.getEndPosition().getErrorTyp() == ErrorTyp.error) {
                    text += separator+chargingSession.getEndPosition().getRowNumber();
                    separator = PDF_NEW_LINE_SEPARATOR ;
                }
                table.addCell(text);

                separator="";
                text="";
                 // Session message first, then each non-null position's message; string
                 // concatenation turns a null message into the text null.
                 if (chargingSession.getErrorMsg() != null) {
                    text+= separator+chargingSession.getErrorMsg();
                    separator = PDF_NEW_LINE_SEPARATOR ;
                }
                if (chargingSession.getStartPosition()!=null) {
                    text+= separator+chargingSession.getStartPosition().getErrorMsg();
                    separator = PDF_NEW_LINE_SEPARATOR ;
                }
                for (ChargingPosition peakChargingPosition : chargingSession.getPeakPositionList()) {
                    if (peakChargingPosition!=null) {
                        text += separator+peakChargingPosition.getErrorMsg();
                        separator = PDF_NEW_LINE_SEPARATOR ;
                    }
                }
                if (chargingSession.getEndPosition()!=null) {
                    text += separator+chargingSession.getEndPosition().getErrorMsg();
                    separator = PDF_NEW_LINE_SEPARATOR ;
                }
                table.addCell(text);

            }
            // Progress for this report is sent after the page's rows are added.
            calculateForm.updateControl(paginator.getPageNumber(), null);
        }



        // As in saveReportAsPdf, the completed table is added once and the document is closed
        // before the stream.
        reportPdf.add(table);
        reportPdf.close();
        outputStream.close();
    }
    /**
     * Wraps a header label in a cell with bold 10-point Helvetica; the font is set on the
     * paragraph before the cell is built.
     */
    private PdfPCell createHeaderColumn(String messages) {
        Paragraph header = new Paragraph(messages);
        Font tableHeader = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD);
        header.setFont(tableHeader);
        PdfPCell cell = new PdfPCell(header);

        return cell;
    }

    /**
     * Formats one reading as kWh followed by its local time. For example, value 12345 with unit
     * scale 0 stays 12345 and divides to 12.345 before locale formatting, giving that figure plus
     * kWh and the time. A missing value or unit gives ???? followed by the time, and a null
     * position gives an empty string.
     */
    private String calculateValue(ChargingPosition chargingPosition, ReportType reportType) {
        if (chargingPosition == null) return "";
        String text = "";
        if (chargingPosition.getValue() != null && chargingPosition.getUnit() != null) {
            // The unit's scale turns the raw value into a common base before dividing by 1000;
            // scale 3 with value 5 gives 5000, which is 5 kWh.
            BigDecimal value = chargingPosition.getValue().scaleByPowerOfTen(chargingPosition.getUnit().getScale());
            text = localeService.getBigDecimalAsText(value.divide(new BigDecimal(1000)))+"kWh";
        } else {
            text = "????";
        }
        // Only the HTML variant turns spaces in the time into non-breaking spaces.
        if (reportType == ReportType.html)
            text += " " + getTimeAsText(chargingPosition.getTime(), chargingPosition.getLocalOffset(), chargingPosition.getSeasonOffset()).replace(" ", "&nbsp;");
        else text += " " + getTimeAsText(chargingPosition.getTime(), chargingPosition.getLocalOffset(), chargingPosition.getSeasonOffset());
        return text;
    }

    /**
     * Passes the time and both offsets to the LocaleService, which does the actual formatting.
     */
    private String getTimeAsText(Date time, Integer offset, Integer seasonOffset) {
        return localeService.getTimeAsText(time, offset, seasonOffset);
    }

    /**
     * Replaces the five HTML-special characters with entities so data cannot change the markup.
     * For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
     */
    private static String escapeHtml(Object value) {
        // String.valueOf turns a null argument into the text null rather than throwing.
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
