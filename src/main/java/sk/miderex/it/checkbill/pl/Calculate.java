/*
 * Runs the log check and shows its result. startControl clears the parse service's session lists
 * and every result widget, then starts a ParseLogsThread on the three paths from Main's data
 * holder and passes it this form. Progress arrives through updateControl and updateProgressBar,
 * which queue their Swing changes onto the event thread. setDateFromTo, setListContracts and
 * setErrorByParse store the log's date span, its contracts and the error state. Each contract and
 * date filter switches between an "all" panel and a chooser panel, and setFilterValues turns the
 * chooser fields into a contract set and a date range for Report. Each report is built on a worker
 * thread, shown in a modal dialog with a PDF save button, and the report buttons stay disabled
 * until endControl enables them again.
 */
package sk.miderex.it.checkbill.pl;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sk.miderex.it.checkbill.pl.component.CustomFileChooser;
import sk.miderex.it.checkbill.pl.component.ExtensionFileFilter;
import sk.miderex.it.checkbill.pl.component.ImagePanel;
import sk.miderex.it.checkbill.pl.component.datepicker.DatePicker;
import sk.miderex.it.checkbill.pl.report.Report;
import sk.miderex.it.checkbill.service.ParseLogsService;
import sk.miderex.it.checkbill.service.ParseLogsServiceImpl;
import sk.miderex.it.checkbill.service.ParseLogsThread;
import sk.miderex.it.checkbill.util.CheckBillLogger;
import sk.miderex.it.checkbill.util.PropertiesUtil;

public class Calculate extends BaseForm implements CalculateForm {
    private Log log;
    private Main main;
    private JPanel jPanelTop;
    private JButton btnSchowErrorReport;
    private JButton btnBack;
    private JProgressBar progressBar;
    private JTextPane textPaneMessage;
    private JPanel contentPanel;
    private JPanel bottomPanel;
    private JPanel progressPanel;
    private JPanel messagePanel;
    private JPanel labelPanel;
    private JButton btnShowReport;
    private JPanel infoPanel;
    private ParseLogsService parseLogsService;
    private JCheckBox checkBoxAllContracts;
    private JPanel panelContractSwitch;
    private JPanel panelAllContracts;
    private JPanel panelChooseContract;
    private JCheckBox checkBoxAllDate;
    private JPanel panelDateSwitch;
    private JPanel panelAllDate;
    private JPanel panelChooseDate;
    private JTextField textContractId;
    private JButton btnAddContract;
    private JList listContracts;
    private JButton btnRemoveContract;
    private JTextField textFieldDateFrom;
    private JButton btnDateFrom;
    private JTextField textFieldDateTo;
    private JButton btnTo;
    private JPanel filterPanel;
    private ImagePanel imagePanel;
    private JLabel lblEndMessage;
    /**
     * Final, because the two date pickers built in the constructor keep these observers for the
     * form's whole life.
     */
    private final ObservingTextField dateFromObserver;
    private final ObservingTextField dateToObserver;
    private final DatePicker dpFrom;
    private final DatePicker dpTo;
    /**
     * Message log built up by updateControl and shown whole in textPaneMessage each time.
     * startControl resets it to empty.
     */
    private String fullMessages;
    /**
     * Earliest and latest dates given to setDateFromTo, kept as Date values for the report titles
     * used when all dates are selected.
     */
    private Date minDateInLog;
    private Date maxDateInLog;
    private Report report;
    private JButton btnSaveReportAsPdf;
    private JButton btnSaveErrorReportAsPdf;
    /**
     * Title of the report dialog opened last. The PDF save listeners pass it on as the PDF's name.
     */
    private String reportName;
    /**
     * Filter values made by setFilterValues. Each one is null when its "all" checkbox is selected,
     * and the date bounds are also null when their text can't be parsed.
     */
    private Set<String> filterContractSet;
    private Date filterDateFrom;
    private Date filterDateTo;
    /**
     * Set by setErrorByParse and cleared by startControl. endControl reads it to decide whether
     * the error report button is enabled.
     */
    private boolean isError;
    private PropertiesUtil propertiesUtil;

    /**
     * Order matters. $$$setupUI$$$ must run first because it creates every component field used
     * below. Several listeners call main, so setMain must be called before any of them can fire.
     */
    public Calculate() {
        $$$setupUI$$$();
        //log
        this.log = LogFactory.getLog(Calculate.class);
        // Starts empty rather than null, so the first updateControl appends to "" and not to the
        // text "null".
        fullMessages = "";
        propertiesUtil = PropertiesUtil.getInstance();
        //report
        this.report = new Report(this);

        //set size for AllContracts
        Dimension dimension = panelChooseContract.getPreferredSize();
        // Gives the "all contracts" panel the chooser's preferred size, so swapping the two panels
        // doesn't change the size of the surrounding layout.
        panelAllContracts.setPreferredSize(dimension);

        // Starts in "all contracts" mode. Setup put the "all" panel at EAST and the chooser at
        // CENTER. Removing the chooser and adding the "all" panel again at CENTER moves it there
        // and leaves one visible child.
        checkBoxAllContracts.setSelected(true);
        panelContractSwitch.remove(panelChooseContract);
        panelContractSwitch.add(panelAllContracts, BorderLayout.CENTER);

        // Same swap for the date filter: the "all dates" panel moves from EAST to CENTER and the
        // date chooser is removed.
        checkBoxAllDate.setSelected(true);
        panelDateSwitch.remove(panelChooseDate);
        panelDateSwitch.add(panelAllDate, BorderLayout.CENTER);

        //SaveAsPdf button
        btnSaveReportAsPdf = new JButton(localeService.getMessages("btn.save.report.as.pdf"));
        btnSaveErrorReportAsPdf = new JButton(localeService.getMessages("btn.save.report.as.pdf"));

        //date fields
        textFieldDateFrom.setDisabledTextColor(Color.black);
        textFieldDateFrom.setEnabled(false);

        textFieldDateTo.setDisabledTextColor(Color.black);
        textFieldDateTo.setEnabled(false);

        // Each picker gets an ObservingTextField that wraps its date field, plus the locale from
        // localeService.
        dateFromObserver = new ObservingTextField(textFieldDateFrom);
        dateToObserver = new ObservingTextField(textFieldDateTo);

        dpFrom = new DatePicker(dateFromObserver, localeService.getLocale());
        dpTo = new DatePicker(dateToObserver, localeService.getLocale());

        btnDateFrom.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Parses the field's current text with the picker and sets it as the picker's
                // selected date, then calls start with the same field.
                Date selectedDate = dpFrom.parseDate(textFieldDateFrom.getText());
                dpFrom.setSelectedDate(selectedDate);
                dpFrom.start(textFieldDateFrom);
            }
        });

        btnTo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Date selectedDate = dpTo.parseDate(textFieldDateTo.getText());
                dpTo.setSelectedDate(selectedDate);
                dpTo.start(textFieldDateTo);
            }
        });

        //AllContracts button
        checkBoxAllContracts.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateFormByCheckBoxAllContracts();
            }
        });

        //AllDate button
        checkBoxAllDate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateFormByCheckBoxAllDate();
            }
        });

        //contract list add
        btnAddContract.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty field is ignored. The text isn't trimmed, and the same id can be added
                // more than once. setFilterValues later reduces the entries to a set.
                if (!textContractId.getText().equalsIgnoreCase("")) {
                    ((DefaultListModel) listContracts.getModel()).addElement(textContractId.getText());
                    textContractId.setText("");
                    // Recomputes the list's preferred height so the new row fits.
                    listResize();
                }

            }
        });
        //contract list remove
        btnRemoveContract.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each selected value removes the first entry equal to it. If two equal ids are
                // both selected, both are removed.
                for (Object o : listContracts.getSelectedValues()) {
                    ((DefaultListModel) listContracts.getModel()).removeElement(o);
                }
                // Shrinks the list's preferred height to the remaining row count.
                listResize();
            }
        });

        btnSaveReportAsPdf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // true selects the normal filtered report. The error report button's listener
                // passes false.
                Boolean isReport = true;
                saveReportAsPdf(isReport);
            }
        });

        btnSaveErrorReportAsPdf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Boolean isReport = false;
                saveReportAsPdf(isReport);
            }
        });


        // Installs the shared service instance. startControl resets its charging data and session
        // lists before every run.
        setParseLogsService(ParseLogsServiceImpl.getInstance());
        messagePanel.setBorder(BorderFactory.createLineBorder(Color.black));

        //set actionListener for button back
        btnBack.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Hands control back to Main's input screen. endControl re-enables this button and
                // startControl disables it during a parse.
                main.goToInput();

            }
        });

        //set actionListener for button showReport
        btnShowReport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    // showReport only sets up the dialog and starts its worker. Failures while
                    // building the report are handled inside the worker, so this catch only covers
                    // the checked exception in the signature.
                    showReport();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.report.create"), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        //set actionListener for button showErrorReport
        btnSchowErrorReport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    // Same pattern as the normal report: this catch covers only the declared
                    // exception, and worker failures are shown by the worker.
                    showErrorReport();
                } catch (SQLException e1) {
                    JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.errorreport.create"), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    /**
     * Replaces the service the constructor installed. startControl and the parse run use whichever
     * service was set last.
     */
    public void setParseLogsService(ParseLogsService parseLogsService) {
        this.parseLogsService = parseLogsService;
    }

    private void createUIComponents() {

        // Runs first inside $$$setupUI$$$, because that method reuses these two instances instead
        // of creating its own. The list's model is then replaced there by another
        // DefaultListModel, and every later cast works on that model.
        listContracts = new JList<>(new DefaultListModel());
        // The blank image is the neutral state. setErrorByParse later swaps in the OK or stop
        // image.
        URL imgURL = getClass().getResource("/images/empty.gif");
        ImageIcon icon = new ImageIcon(imgURL, null);
        imagePanel = new ImagePanel(icon.getImage());
    }

    /**
     * * resize for list of contracts
     */
    private void listResize() {
        // 18 pixels per row plus 5 of padding, so 4 contracts give 77 and an empty list gives 5.
        // Only the height changes. The list sits in a JScrollPane, so a taller preferred size is
        // what lets it scroll.
        int h = 18 * (listContracts.getModel().getSize()) + 5;
        Dimension dimension = new Dimension(listContracts.getPreferredSize());
        dimension.height = h;
        listContracts.setPreferredSize(dimension);
    }

    /**
     * update form for chose all contracts
     */
    private void updateFormByCheckBoxAllContracts() {
        // Exactly one of the two panels stays in panelContractSwitch, at CENTER. validate and
        // repaint on the frame lay out and draw the changed children. This needs main to be set.
        if (checkBoxAllContracts.isSelected()) {
            panelContractSwitch.remove(panelChooseContract);
            panelContractSwitch.add(panelAllContracts, BorderLayout.CENTER);
        } else {
            panelContractSwitch.remove(panelAllContracts);
            panelContractSwitch.add(panelChooseContract, BorderLayout.CENTER);
        }
        main.getFrame().validate();
        main.getFrame().repaint();
    }

    /**
     * update form for chose all dates
     */
    private void updateFormByCheckBoxAllDate() {
        // Same single-child swap for the date filter, followed by a relayout of the main frame.
        if (checkBoxAllDate.isSelected()) {
            panelDateSwitch.remove(panelChooseDate);
            panelDateSwitch.add(panelAllDate, BorderLayout.CENTER);
        } else {
            panelDateSwitch.remove(panelAllDate);
            panelDateSwitch.add(panelChooseDate, BorderLayout.CENTER);
        }
        main.getFrame().validate();
        main.getFrame().repaint();
    }

    /**
     * Function for create and show normal report
     */
    private void showReport() throws SQLException {
        // With all dates selected, the title uses the log's full date span. Otherwise it uses the
        // field texts, which show the chosen end day and not the bound moved by setFilterValues.
        if (checkBoxAllDate.isSelected()) {
            reportName = localeService.getMessages("msg.report.name", new String[]{localeService.getTimeAsText(minDateInLog, null, null), localeService.getTimeAsText(maxDateInLog, null, null)});
        } else {
            reportName = localeService.getMessages("msg.report.name", new String[]{textFieldDateFrom.getText(), textFieldDateTo.getText()});
        }
        // The dialog is modal, owned by the main frame and disposed on close, so each click builds
        // a new dialog.
        final JDialog dialog = new JDialog(main.getFrame(), reportName, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(780, 600);
        dialog.setLocationRelativeTo(main.getFrame());

        // Filters are read here on the event thread before the worker starts, so the worker only
        // reads the stored fields.
        setFilterValues();
        // Both report buttons stay off until endControl runs, either after an error or after the
        // dialog is closed.
        btnShowReport.setEnabled(false);
        btnSchowErrorReport.setEnabled(false);

        Thread worker = new Thread() {
            String text = null;

            @Override
            public void run() {
                try {
                    // The HTML is built off the event thread. Any exception is logged, then shown
                    // on the event thread, where endControl re-enables the buttons.
                    text = report.htmlReport(filterContractSet, filterDateFrom, filterDateTo);
                } catch (Exception e) {
                    CheckBillLogger.getInstance().error(e);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.report.create"), "Error", JOptionPane.ERROR_MESSAGE);
                            endControl();
                        }
                    });
                    return;
                }
                // The dialog is assembled on the event thread. setVisible on a modal dialog blocks
                // until the dialog is closed, so endControl, and with it the re-enabled buttons,
                // only runs after the user closes the report.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JEditorPane jEditorPane = new JEditorPane("text/html", text);
                        jEditorPane.setEditable(false);
                        jEditorPane.setBackground(Color.WHITE);
                        JScrollPane scrollPanel = new JScrollPane(jEditorPane);
                        scrollPanel.setPreferredSize(dialog.getSize());
                        JPanel panel = new JPanel();
                        panel.setLayout(new BorderLayout());
                        // The shared save button goes above the report. Its listener writes the
                        // PDF under reportName, which still holds this dialog's title.
                        panel.add(btnSaveReportAsPdf, BorderLayout.NORTH);
                        panel.add(scrollPanel, BorderLayout.CENTER);
                        dialog.add(panel);
                        dialog.setVisible(true);
                        endControl();
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Function for create and show error report
     */
    private void showErrorReport() throws SQLException {
        // The error report is always titled with the log's full date span, whatever the date
        // filter says. It is built without any filter values.
        reportName = localeService.getMessages("msg.error.report.name", new String[]{localeService.getTimeAsText(minDateInLog, null, null), localeService.getTimeAsText(maxDateInLog, null, null)});
        final JDialog dialog = new JDialog(main.getFrame(), reportName, true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(780, 600);
        dialog.setLocationRelativeTo(main.getFrame());

        btnShowReport.setEnabled(false);
        btnSchowErrorReport.setEnabled(false);

        Thread worker = new Thread() {
            String text = null;

            @Override
            public void run() {
                try {
                    // Same worker pattern as showReport: the HTML is built off the event thread,
                    // and the error dialog, report dialog and endControl run on the event thread.
                    text = report.htmlErrorReport();
                } catch (Exception e) {
                    CheckBillLogger.getInstance().error(e);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.report.create"), "Error", JOptionPane.ERROR_MESSAGE);
                            endControl();
                        }
                    });
                    return;
                }

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        JEditorPane jEditorPane = new JEditorPane("text/html", text);
                        jEditorPane.setEditable(false);
                        jEditorPane.setBackground(Color.WHITE);
                        JScrollPane errorReportScrollPanel = new JScrollPane(jEditorPane);
                        errorReportScrollPanel.setPreferredSize(dialog.getSize());
                        JPanel panel = new JPanel();
                        panel.setLayout(new BorderLayout());
                        panel.add(btnSaveErrorReportAsPdf, BorderLayout.NORTH);
                        panel.add(errorReportScrollPanel, BorderLayout.CENTER);
                        dialog.add(panel);
                        dialog.setVisible(true);
                        endControl();
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Set filter values from input fields
     */
    private void setFilterValues() {

        // Resets all three first, so an "all" choice, or a date that fails to parse, leaves a
        // filter null rather than holding a value from an earlier call.
        filterContractSet = null;
        filterDateFrom = null;
        filterDateTo = null;

        if (!checkBoxAllContracts.isSelected()) {
            // The set takes the text still in the id field, even if it was never added with the
            // plus button, plus every list entry. Being a set, it drops duplicate ids. With
            // nothing entered it stays empty, not null.
            filterContractSet = new HashSet<>();
            if (textContractId.getText() != null && !textContractId.getText().isEmpty()) {
                filterContractSet.add(textContractId.getText());
            }
            for (int i = 0; i < ((DefaultListModel) listContracts.getModel()).size(); i++) {
                filterContractSet.add(((DefaultListModel) listContracts.getModel()).get(i).toString());
            }
        }

        if (!checkBoxAllDate.isSelected()) {
            if (textFieldDateFrom.getText() != null && !textFieldDateFrom.getText().isEmpty()) {
                try {
                    // A parse failure only prints the stack trace, so this bound stays null.
                    filterDateFrom = localeService.getDateFormater().parse(textFieldDateFrom.getText());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (textFieldDateTo.getText() != null && !textFieldDateTo.getText().isEmpty()) {
                try {
                    // One calendar day is added to the parsed end date. If the field parses to
                    // midnight of day D, the bound becomes midnight of day D+1, so events later on
                    // day D still come before it.
                    Date date = localeService.getDateFormater().parse(textFieldDateTo.getText());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    filterDateTo = calendar.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needed before getContent or any listener runs, since they call main.getFrame, main.goToInput
     * or main.getDataHolder.
     */
    public void setMain(Main main) {
        this.main = main;
    }

    /**
     * Brings the visible filter panels in line with the checkbox states each time the form is
     * fetched.
     */
    public JPanel getContent() {
        contentPanel.setVisible(true);
        updateFormByCheckBoxAllContracts();
        updateFormByCheckBoxAllDate();
        return contentPanel;
    }

    /**
     * Returns the row holding the back button and the two report buttons.
     */
    public JPanel getBottom() {
        bottomPanel.setVisible(true);
        return bottomPanel;
    }

    /**
     * Order matters. The service's charging data and both session lists are cleared, and every
     * result widget is reset, before control starts the next parse, so nothing from an earlier run
     * carries over. Any exception is only logged.
     */
    public void startControl() {
        try {
            parseLogsService.setChargingData(null);
            parseLogsService.setOkChargingSessionList(new ArrayList<>());
            parseLogsService.setErrorChargingSessionList(new ArrayList<>());
            isError = false;
            textPaneMessage.setText("");
            progressBar.setValue(0);

            btnBack.setEnabled(false);
            btnSchowErrorReport.setEnabled(false);
            btnShowReport.setEnabled(false);
            // Cleared so that updateControl starts a fresh message log for this run.
            fullMessages = "";

            //set background imagePanel
            URL imgURL = getClass().getResource("/images/empty.gif");
            lblEndMessage.setText("");
            ImageIcon icon = new ImageIcon(imgURL, null);
            // Shows the blank image again until setErrorByParse reports the outcome.
            imagePanel.setImage(icon.getImage());
            imagePanel.repaint();

            control();
        } catch (Exception e) {
            CheckBillLogger.getInstance().error(e);
        }
    }

    /**
     * Start parsing of the input files in a background thread
     */
    private void control() {

        // The three input files come from Main's data holder. The parse runs on its own thread,
        // which gets this form as its first argument, so the event thread stays free.
        File fileChargingData = new File(main.getDataHolder().getChargingDataPath());
        File fileChargerPoint = new File(main.getDataHolder().getPublicKeysPath());
        File fileFileKeys = new File(main.getDataHolder().getFileKeysPath());
        ParseLogsThread chargingSessionThread = new ParseLogsThread(this, fileChargingData, fileChargerPoint, fileFileKeys);
        chargingSessionThread.start();
    }

    /**
     * Update ProgressBar and Message
     */
    @Override
    public void updateControl(final int rowCount, final String message) {
        // The change is queued with invokeLater because Swing components must be changed on the
        // event thread. A null message only moves the progress bar. Otherwise the message is
        // appended with a newline and the whole text is set again.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (message != null) {
                    fullMessages += message + "\n";
                    textPaneMessage.setText(fullMessages);
                }
                progressBar.setValue(rowCount);
            }
        });
    }


    /**
     * Check mode if silent mode is set than application close
     */
    @Override
    public void closeIfSilentMode() {
        // Exits the JVM with status 0 only when the silent-mode property exists and equals "1",
        // ignoring case. Otherwise it returns and the window stays open.
        if (propertiesUtil.getProperty(PropertiesUtil.KEY_SILENT_MODE) != null && propertiesUtil.getProperty(PropertiesUtil.KEY_SILENT_MODE).equalsIgnoreCase("1")) {
            System.exit(0);
        }
    }

    /**
     * Set list of all possible contracts in list
     *
     * @param contractList list of all possible contracts in list
     */
    @Override
    public void setListContracts(List<String> contractList) {
        ((DefaultListModel) listContracts.getModel()).removeAllElements();
        // The model was emptied just above, so the list holds exactly the given ids afterwards. A
        // null list leaves it empty. The height is recomputed in both cases.
        if (contractList != null) {
            for (String contractId : contractList) {
                ((DefaultListModel) listContracts.getModel()).addElement(contractId);
            }
        }
        listResize();
    }

    /**
     * set date from to from and to input field
     *
     * @param dateFrom first date
     * @param dateTo   last date
     */
    @Override
    public void setDateFromTo(Date dateFrom, Date dateTo) {
        // The raw dates are kept for the report titles used in "all dates" mode. A null date
        // leaves its text field unchanged.
        minDateInLog = dateFrom;
        maxDateInLog = dateTo;
        if (dateFrom != null) {
            textFieldDateFrom.setText(localeService.getDateFormater().format(dateFrom));
        }
        if (dateTo != null) {
            textFieldDateTo.setText(localeService.getDateFormater().format(dateTo));
        }
    }

    @Override
    public void setErrorByParse(boolean isError) {
        // Stores the flag that endControl reads, then switches the result image and the end label
        // between the stop and OK states.
        this.isError = isError;

        //set background imagePanel
        URL imgURL;
        if (this.isError) {
            imgURL = getClass().getResource("/images/stop.gif");
            lblEndMessage.setText("    " + localeService.getMessages("msg.end.parsing.error"));
        } else {
            imgURL = getClass().getResource("/images/OK.gif");
            lblEndMessage.setText("    " + localeService.getMessages("msg.end.parsing.OK"));
        }
        ImageIcon icon = new ImageIcon(imgURL, null);
        imagePanel.setImage(icon.getImage());
        imagePanel.repaint();

    }

    @Override
    public boolean getErrorByParse() {
        // Returns the value last set by setErrorByParse, or false after startControl.
        return this.isError;
    }

    @Override
    public void updateProgressBar(final int size) {
        // Sets the progress bar maximum on the event thread. updateControl's row counts are
        // measured against it, so with a maximum of 200 a row count of 50 fills a quarter of the
        // bar.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                progressBar.setMaximum(size);
            }
        });
    }

    @Override
    public void endControl() {
        // The back and normal report buttons are always enabled again. The error report button is
        // enabled only when the error flag is set.
        if (this.isError) {
            btnSchowErrorReport.setEnabled(true);
        } else {
            btnSchowErrorReport.setEnabled(false);
        }
        btnBack.setEnabled(true);
        btnShowReport.setEnabled(true);
    }

    /**
     * save report as pdf
     *
     * @param isReport true for the normal report, false for the error report
     */
    private void saveReportAsPdf(Boolean isReport) {

        // The chooser opens in the charging data path, shows only pdf files and has no parent
        // component.
        final CustomFileChooser chooser = new CustomFileChooser();
        chooser.setCurrentDirectory(new File(main.getDataHolder().getChargingDataPath()));
        FileFilter fileFilter = new ExtensionFileFilter("pdf", new String[]{"pdf"});
        chooser.setFileFilter(fileFilter);
        final int returnVal = chooser.showSaveDialog(null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getAbsolutePath();
            // The check is case-sensitive. A name typed as report.PDF becomes report.PDF.pdf,
            // while report.pdf is kept as it is.
            if (!path.endsWith(".pdf")) {
                path = path + ".pdf";
            }
            File fileHelp = new File(path);
            try {
                // Any IOException from creating the file is passed over. Opening the stream below
                // is what decides whether writing can go ahead.
                fileHelp.createNewFile();
            } catch (IOException e) {

            }
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(fileHelp);
            } catch (FileNotFoundException e) {
                // An unwritable path shows a localized error and returns before any report is
                // built.
                JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.cannot.open.file.for.write"), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                // The normal report reads the filters again, so the PDF uses the form's current
                // filter fields. Both branches pass reportName, the title of the dialog the button
                // sits in.
                if (isReport) {
                    setFilterValues();
                    report.saveReportAsPdf(filterContractSet, filterDateFrom, filterDateTo, outputStream, reportName);
                    JOptionPane.showMessageDialog(main.getFrame(), "OK", "Info", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    report.saveErrorReportAsPdf(outputStream, reportName);
                    JOptionPane.showMessageDialog(main.getFrame(), "OK", "Info", JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (Exception e) {
                // Any failure while writing is logged and shown as the report creation error.
                CheckBillLogger.getInstance().error(e);
                JOptionPane.showMessageDialog(main.getFrame(), localeService.getMessages("msg.error.report.create"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Builds the component tree of the form.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // createUIComponents must run first, because listContracts and imagePanel are placed
        // further down in this method.
        createUIComponents();
        // jPanelTop is the root returned by $$$getRootComponent$$$. bottomPanel goes at SOUTH and
        // contentPanel at CENTER.
        final JPanel panel1 = new JPanel();
        jPanelTop = panel1;
        panel1.setLayout(new BorderLayout(0, 0));
        panel1.setOpaque(false);
        // bottomPanel holds the back button on the left and the two report buttons grouped on the
        // right.
        final JPanel panel2 = new JPanel();
        bottomPanel = panel2;
        panel2.setLayout(new BorderLayout(0, 0));
        panel2.setOpaque(false);
        panel1.add(panel2, BorderLayout.SOUTH);
        final JButton button1 = new JButton();
        btnBack = button1;
        button1.setEnabled(true);
        this.$$$loadButtonText$$$(button1, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("btn.back"));
        button1.setOpaque(false);
        panel2.add(button1, BorderLayout.WEST);
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new BorderLayout(0, 0));
        panel3.setOpaque(false);
        panel2.add(panel3, BorderLayout.EAST);
        final JButton button2 = new JButton();
        btnSchowErrorReport = button2;
        button2.setEnabled(true);
        button2.setHideActionText(true);
        this.$$$loadButtonText$$$(button2, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("btn.show.error.report"));
        button2.setHorizontalAlignment(0);
        button2.setOpaque(false);
        panel3.add(button2, BorderLayout.CENTER);
        final JButton button3 = new JButton();
        btnShowReport = button3;
        this.$$$loadButtonText$$$(button3, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("btn.show.report"));
        button3.setOpaque(false);
        panel3.add(button3, BorderLayout.EAST);
        // contentPanel has three rows: infoPanel at NORTH, filterPanel at CENTER and the result
        // image with its label at SOUTH.
        final JPanel panel4 = new JPanel();
        contentPanel = panel4;
        panel4.setLayout(new BorderLayout(0, 0));
        panel4.setOpaque(false);
        panel1.add(panel4, BorderLayout.CENTER);
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        // infoPanel holds the caption on the left, the message pane in the middle and the progress
        // bar below them.
        final JPanel panel5 = new JPanel();
        infoPanel = panel5;
        panel5.setLayout(new BorderLayout(0, 0));
        panel5.setOpaque(false);
        panel4.add(panel5, BorderLayout.NORTH);
        final JPanel panel6 = new JPanel();
        labelPanel = panel6;
        panel6.setLayout(new BorderLayout(0, 0));
        panel6.setOpaque(false);
        panel5.add(panel6, BorderLayout.WEST);
        panel6.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        this.$$$loadLabelText$$$(label1, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("lbl.message"));
        panel6.add(label1, BorderLayout.CENTER);
        final JPanel panel7 = new JPanel();
        messagePanel = panel7;
        panel7.setLayout(new BorderLayout(0, 0));
        panel7.setOpaque(false);
        panel5.add(panel7, BorderLayout.CENTER);
        panel7.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JTextPane textPane1 = new JTextPane();
        textPaneMessage = textPane1;
        panel7.add(textPane1, BorderLayout.CENTER);
        final JPanel panel8 = new JPanel();
        progressPanel = panel8;
        panel8.setLayout(new BorderLayout(0, 0));
        panel8.setOpaque(false);
        panel5.add(panel8, BorderLayout.SOUTH);
        panel8.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JProgressBar progressBar1 = new JProgressBar();
        progressBar = progressBar1;
        panel8.add(progressBar1, BorderLayout.CENTER);
        // filterPanel holds the contract and date switch panels on the WEST side and the two "all"
        // checkboxes on the EAST side.
        final JPanel panel9 = new JPanel();
        filterPanel = panel9;
        panel9.setLayout(new BorderLayout(0, 0));
        panel9.setOpaque(false);
        panel4.add(panel9, BorderLayout.CENTER);
        final JPanel panel10 = new JPanel();
        panel10.setLayout(new BorderLayout(0, 0));
        panel10.setOpaque(false);
        panel9.add(panel10, BorderLayout.WEST);
        final JPanel panel11 = new JPanel();
        panel11.setLayout(new BorderLayout(0, 0));
        panel11.setBackground(new Color(-6684775));
        panel11.setOpaque(false);
        panel10.add(panel11, BorderLayout.SOUTH);
        // panelDateSwitch gets both the "all dates" panel and the date chooser. The constructor
        // and updateFormByCheckBoxAllDate keep only one of them.
        final JPanel panel12 = new JPanel();
        panelDateSwitch = panel12;
        panel12.setLayout(new BorderLayout(0, 0));
        panel12.setOpaque(false);
        panel11.add(panel12, BorderLayout.CENTER);
        final JPanel panel13 = new JPanel();
        panelAllDate = panel13;
        panel13.setLayout(new BorderLayout(0, 0));
        panel13.setOpaque(false);
        panel12.add(panel13, BorderLayout.EAST);
        final JLabel label2 = new JLabel();
        label2.setRequestFocusEnabled(false);
        this.$$$loadLabelText$$$(label2, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("lbl.date.choose"));
        panel13.add(label2, BorderLayout.CENTER);
        final JPanel panel14 = new JPanel();
        panelChooseDate = panel14;
        panel14.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1));
        panel14.setOpaque(false);
        panel12.add(panel14, BorderLayout.CENTER);
        final JPanel panel15 = new JPanel();
        panel15.setLayout(new BorderLayout(0, 0));
        panel15.setOpaque(false);
        panel14.add(panel15, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Container container1 = new JPanel();
        container1.setLayout(new BorderLayout(0, 0));
        panel15.add(container1, BorderLayout.WEST);
        final Container container2 = new JPanel();
        container2.setLayout(new BorderLayout(0, 0));
        panel15.add(container2, BorderLayout.EAST);
        final JPanel panel16 = new JPanel();
        // One row and five columns: caption, from field, its picker button, to field, its picker
        // button.
        panel16.setLayout(new GridLayoutManager(1, 5, new Insets(0, 0, 0, 0), -1, -1));
        panel16.setOpaque(false);
        panel15.add(panel16, BorderLayout.CENTER);
        final JLabel label3 = new JLabel();
        this.$$$loadLabelText$$$(label3, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("lbl.date"));
        panel16.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField1 = new JTextField();
        textFieldDateFrom = textField1;
        // Both date fields get an 80-pixel minimum and preferred width.
        panel16.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(80, -1), new Dimension(80, -1), null));
        final JButton button4 = new JButton();
        btnDateFrom = button4;
        button4.setText("..");
        button4.setOpaque(false);
        panel16.add(button4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JTextField textField2 = new JTextField();
        textFieldDateTo = textField2;
        panel16.add(textField2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, new Dimension(80, -1), new Dimension(80, -1), null));
        final JButton button5 = new JButton();
        btnTo = button5;
        button5.setText("..");
        button5.setOpaque(false);
        panel16.add(button5, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // panelContractSwitch works like panelDateSwitch: it holds the "all contracts" panel and
        // the chooser, one at a time once the constructor has run.
        final JPanel panel17 = new JPanel();
        panelContractSwitch = panel17;
        panel17.setLayout(new BorderLayout(0, 0));
        panel17.setMaximumSize(new Dimension(2147483647, 2147483647));
        panel17.setOpaque(false);
        panel17.setPreferredSize(new Dimension(370, 150));
        panel17.setMinimumSize(new Dimension(181, 140));
        panel10.add(panel17, BorderLayout.NORTH);
        final JPanel panel18 = new JPanel();
        panelAllContracts = panel18;
        panel18.setLayout(new BorderLayout(0, 0));
        panel18.setBackground(new Color(-65383));
        panel18.setOpaque(false);
        panel17.add(panel18, BorderLayout.EAST);
        final JLabel label4 = new JLabel();
        label4.setBackground(new Color(-3355393));
        this.$$$loadLabelText$$$(label4, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("lbl.contract.choose"));
        label4.setVisible(true);
        label4.setOpaque(false);
        panel18.add(label4, BorderLayout.CENTER);
        // panelChooseContract holds the scrollable contract list with its remove button at the
        // top, and the id field with its add button at the bottom.
        final JPanel panel19 = new JPanel();
        panelChooseContract = panel19;
        panel19.setLayout(new BorderLayout(0, 0));
        panel19.setBackground(new Color(-16737895));
        panel19.setOpaque(false);
        panel19.setPreferredSize(new Dimension(270, 150));
        panel19.setMinimumSize(new Dimension(300, 200));
        panel17.add(panel19, BorderLayout.CENTER);
        panel19.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JPanel panel20 = new JPanel();
        panel20.setLayout(new BorderLayout(0, 0));
        panel20.setMaximumSize(new Dimension(-1, -1));
        panel20.setOpaque(false);
        panel20.setPreferredSize(new Dimension(100, 100));
        panel20.setMinimumSize(new Dimension(-1, -1));
        panel19.add(panel20, BorderLayout.NORTH);
        final JPanel panel21 = new JPanel();
        panel21.setLayout(new BorderLayout(0, 0));
        panel21.setMaximumSize(new Dimension(-1, -1));
        panel21.setOpaque(false);
        panel21.setPreferredSize(new Dimension(100, 100));
        panel21.setMinimumSize(new Dimension(-1, -1));
        panel20.add(panel21, BorderLayout.NORTH);
        final JPanel panel22 = new JPanel();
        panel22.setLayout(new BorderLayout(0, 0));
        panel22.setOpaque(false);
        panel21.add(panel22, BorderLayout.CENTER);
        final JButton button6 = new JButton();
        btnRemoveContract = button6;
        button6.setText("-");
        button6.setOpaque(false);
        panel22.add(button6, BorderLayout.EAST);
        final JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setMinimumSize(new Dimension(200, 100));
        scrollPane1.setPreferredSize(new Dimension(200, 100));
        scrollPane1.setVerticalScrollBarPolicy(20);
        scrollPane1.setMaximumSize(new Dimension(2147483647, 2147483647));
        scrollPane1.setVerifyInputWhenFocusTarget(false);
        panel22.add(scrollPane1, BorderLayout.CENTER);
        // The list from createUIComponents is reused, but its model is replaced here, and every
        // DefaultListModel cast elsewhere works on this model. Its preferred height of 90 is
        // overwritten whenever listResize runs.
        final JList list1 = listContracts;
        list1.setLayoutOrientation(0);
        final DefaultListModel defaultListModel1 = new DefaultListModel();
        list1.setModel(defaultListModel1);
        list1.setMaximumSize(new Dimension(2147483647, 2147483647));
        list1.setMinimumSize(new Dimension(-1, -1));
        list1.setPreferredSize(new Dimension(200, 90));
        scrollPane1.setViewportView(list1);
        final JPanel panel23 = new JPanel();
        panel23.setLayout(new BorderLayout(0, 0));
        panel23.setMaximumSize(new Dimension(-1, -1));
        panel23.setOpaque(false);
        panel23.setPreferredSize(new Dimension(100, 30));
        panel23.setMinimumSize(new Dimension(-1, -1));
        panel19.add(panel23, BorderLayout.SOUTH);
        final JLabel label5 = new JLabel();
        label5.setMinimumSize(new Dimension(-1, -1));
        this.$$$loadLabelText$$$(label5, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("lbl.contract.id"));
        label5.setPreferredSize(new Dimension(80, 10));
        label5.setMaximumSize(new Dimension(-1, -1));
        label5.setOpaque(false);
        panel23.add(label5, BorderLayout.WEST);
        final JTextField textField3 = new JTextField();
        textContractId = textField3;
        textField3.setPreferredSize(new Dimension(100, 10));
        textField3.setMaximumSize(new Dimension(100, 10));
        textField3.setMinimumSize(new Dimension(100, 10));
        textField3.setOpaque(true);
        panel23.add(textField3, BorderLayout.CENTER);
        final JButton button7 = new JButton();
        btnAddContract = button7;
        button7.setText("+");
        button7.setOpaque(false);
        panel23.add(button7, BorderLayout.EAST);
        // Right-hand column: the "all contracts" checkbox at NORTH and the "all dates" checkbox at
        // SOUTH. Both start selected, matching the panels the constructor shows.
        final JPanel panel24 = new JPanel();
        panel24.setLayout(new BorderLayout(0, 0));
        panel24.setOpaque(false);
        panel24.setPreferredSize(new Dimension(140, 182));
        panel24.setMinimumSize(new Dimension(0, 100));
        panel9.add(panel24, BorderLayout.EAST);
        final JPanel panel25 = new JPanel();
        panel25.setLayout(new BorderLayout(0, 0));
        panel25.setOpaque(false);
        panel24.add(panel25, BorderLayout.SOUTH);
        final JCheckBox checkBox1 = new JCheckBox();
        checkBoxAllDate = checkBox1;
        checkBox1.setOpaque(false);
        checkBox1.setMinimumSize(new Dimension(-1, -1));
        checkBox1.setMaximumSize(new Dimension(-1, -1));
        checkBox1.setPreferredSize(new Dimension(116, 32));
        this.$$$loadButtonText$$$(checkBox1, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("checkBox.all.date"));
        checkBox1.setSelected(true);
        panel25.add(checkBox1, BorderLayout.CENTER);
        final JPanel panel26 = new JPanel();
        panel26.setLayout(new BorderLayout(0, 0));
        panel26.setBackground(new Color(-16724788));
        panel26.setMaximumSize(new Dimension(-1, 100));
        panel26.setOpaque(false);
        panel26.setPreferredSize(new Dimension(-1, 150));
        panel26.setMinimumSize(new Dimension(-1, 100));
        panel24.add(panel26, BorderLayout.NORTH);
        final JCheckBox checkBox2 = new JCheckBox();
        checkBoxAllContracts = checkBox2;
        checkBox2.setOpaque(false);
        checkBox2.setBackground(new Color(-16777012));
        this.$$$loadButtonText$$$(checkBox2, ResourceBundle.getBundle("sk/miderex/it/checkbill/localization/messages").getString("checkBox.all.contracts"));
        checkBox2.setSelected(true);
        panel26.add(checkBox2, BorderLayout.CENTER);
        // Bottom row of contentPanel: the result image with lblEndMessage to its right.
        final JPanel panel27 = new JPanel();
        panel27.setLayout(new BorderLayout(0, 0));
        panel27.setOpaque(false);
        panel4.add(panel27, BorderLayout.SOUTH);
        final JPanel panel28 = new JPanel();
        panel28.setLayout(new BorderLayout(0, 0));
        panel28.setOpaque(false);
        panel27.add(panel28, BorderLayout.WEST);
        final JPanel panel29 = new JPanel();
        panel29.setLayout(new BorderLayout(0, 0));
        panel29.setOpaque(false);
        panel27.add(panel29, BorderLayout.EAST);
        final JComponent component1 = imagePanel;
        component1.setOpaque(false);
        component1.setPreferredSize(new Dimension(50, 50));
        panel29.add(component1, BorderLayout.WEST);
        final JPanel panel30 = new JPanel();
        panel30.setLayout(new BorderLayout(0, 0));
        panel30.setOpaque(false);
        panel29.add(panel30, BorderLayout.EAST);
        final JLabel label6 = new JLabel();
        lblEndMessage = label6;
        // Placeholder text. startControl clears it and setErrorByParse replaces it.
        label6.setText("Label");
        label6.setOpaque(false);
        panel30.add(label6, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns jPanelTop, the root that holds both contentPanel and bottomPanel.
        return jPanelTop;
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadLabelText$$$(JLabel component, String text) {
        // Removes the ampersand markers from the localized text and takes the first marked
        // character as the displayed mnemonic. A doubled ampersand gives one literal ampersand, a
        // lone one at the end is dropped, and later markers only lose their ampersand. For
        // example, Save && &Exit becomes Save & Exit with mnemonic E at index 7.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            // Skips the marker and looks at the next character. The break handles a marker at the
            // very end of the text.
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index is taken before the character is appended, so it points at the
                    // mnemonic's position in the cleaned text.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setDisplayedMnemonic(mnemonic);
            // The index is set explicitly so the marked occurrence is underlined, even if the same
            // letter appears earlier in the text.
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * @noinspection ALL
     */
    private void $$$loadButtonText$$$(AbstractButton component, String text) {
        // Same parsing as $$$loadLabelText$$$, but the mnemonic is set with setMnemonic, which
        // makes it a keyboard mnemonic for the button. For example, &OK gives the text OK with
        // mnemonic O at index 0.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        component.setText(result.toString());
        if (haveMnemonic) {
            component.setMnemonic(mnemonic);
            // Underlines the marked position rather than the first matching letter in the text.
            component.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
