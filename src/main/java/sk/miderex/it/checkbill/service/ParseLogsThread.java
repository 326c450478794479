/*
 * Checks a charging-data file against public-key files on a background thread, in four steps that
 * run in a fixed order. First it stores the first field of each line of the key file in the
 * database. Next it reads the charging-data header and collects the server ids of its rows. Then
 * it checks the public-key file's signature and stores the charge points whose server id is in
 * that set. Last it groups the charging rows into sessions, validates each one and writes them in
 * batches. The CalculateForm gets progress counts and localized messages throughout, and the
 * contracts and date range gathered in the fields during validation at the end.
 */
package sk.miderex.it.checkbill.service;

import de.emsyc.pack.ecc.ECC_ECC_ANSIp192r1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sk.miderex.it.checkbill.model.Base;
import sk.miderex.it.checkbill.model.ChargePoint;
import sk.miderex.it.checkbill.model.ChargingData;
import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.model.ChargingSession;
import sk.miderex.it.checkbill.model.ErrorTyp;
import sk.miderex.it.checkbill.model.PublicKeys;
import sk.miderex.it.checkbill.pl.CalculateForm;
import sk.miderex.it.checkbill.pl.report.Report;
import sk.miderex.it.checkbill.util.CheckBillLogger;
import sk.miderex.it.checkbill.util.ConvertUtil;
import sk.miderex.it.checkbill.util.HashUtil;
import sk.miderex.it.checkbill.util.ReadWriteTextFile;
import sk.miderex.it.checkbill.util.StopWatch;

/**
 * A Thread subclass, so the four steps run when start() is called; the fields usedContractList,
 * minDate and maxDate collect results across the whole run.
 */
public class ParseLogsThread extends Thread {
    
    /**
     * Row number given to the error session that collects positions outside any complete session;
     * real sessions take the number of their start row, which is at least four, so this key never
     * clashes with them.
     */
    public final static int NOT_EXISTING_CHARGING_SESSION_ROWNUM = -1;
    
    private Log log = LogFactory.getLog(ParseLogsThread.class);
    /**
     * Receives progress values, localized messages and the parse error flag from every step.
     */
    private CalculateForm calculateForm;
    private File chargingDataFile;
    private File chargerPointFile;
    private File fileKeysFile;    
    /**
     * Contract ids of all positions in validated sessions, kept in first-seen order without
     * duplicates and handed to the form at the end of run.
     */
    private List<String> usedContractList = new ArrayList<String>();
    /**
     * Earliest and latest start-position times across all validated sessions; each stays null
     * until a start position with a time is seen.
     */
    private Date minDate;
    private Date maxDate;
    /**
     * The public-key file has three header lines that are parsed together and a fourth that is
     * skipped; charge-point rows begin on line five.
     */
    private final static int HEADER_ROWS_COUNT_PUBLIC_KEYS = 4;
    /**
     * Charging-data files have three header lines; the third completes the header text that
     * ChargingData.parseHeader reads.
     */
    private final static int HEADER_ROWS_COUNT_CHARGING_DATA = 3;

    private ParseLogsService parseLogsService;
    private LocaleService localeService;
    private SignatureService signatureService;
    private DatabaseService databaseService;
    
    public void setParseLogsService(ParseLogsService parseLogsService) {
        this.parseLogsService = parseLogsService;
    }

    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    public void setSignatureService(SignatureService signatureService) {
        this.signatureService = signatureService;
    }    

    public void setDatabaseService(DatabaseService databaseService) {
        this.databaseService = databaseService;
    }

    /**
     * Services come from their singletons; the setters can put in others before start(), because
     * run reads them only then.
     */
    public ParseLogsThread(CalculateForm calculateForm, File chargingDataFile, File chargerPointFile, File fileKeysFile) {
        this.setParseLogsService(ParseLogsServiceImpl.getInstance());
        this.setLocaleService(LocaleServiceImpl.getInstance());        
        this.setSignatureService(SignatureServiceImpl.getInstance());        
        this.setDatabaseService(DatabaseService.getInstance());
        this.calculateForm = calculateForm;
        this.chargingDataFile = chargingDataFile;
        this.chargerPointFile = chargerPointFile;        
        this.fileKeysFile = fileKeysFile;        
    }

    /**
     * The order is fixed. The server id set from step two filters the public keys in step three,
     * and parseAndValidate reads the ChargingData stored at 96. Any exception is logged, the
     * contract and date updates after the steps are then skipped, and the form is ended.
     */
    public void run() {
        try {
            // stopWatchAll times the whole run, while stopWatch is replaced before each step so
            // that each log line shows only that step's time.
            StopWatch stopWatchAll = new StopWatch();
            StopWatch stopWatch = new StopWatch(); 
            // ulozi kluce zo suboru klucov do databazy
            createFileKeyList(this.fileKeysFile, this.calculateForm);
            log.info("createFileKeyList >> " + stopWatch.getElapsedTime());

            // vrati iba header charging dat sprasovany a mnozinu jednotlivych server id z charging dat
            stopWatch = new StopWatch();
            parseLogsService.setChargingData(getServersIDsFromChargingData(this.chargingDataFile, this.calculateForm));
            log.info("parse ChargingData logs to get Server ids >> " + stopWatch.getElapsedTime());

            // naparsuje verejne kluce charger pointov a tie, ktorych server id je v charging datach, ulozi do databazy
            stopWatch = new StopWatch();
            parseFileToPublicKeys(this.chargerPointFile, this.calculateForm, parseLogsService.getChargingData().getServerIDsSet());
            log.info("parse public key >> " + stopWatch.getElapsedTime());

            // parsuje charging data a zaroven overuje
            stopWatch = new StopWatch();
            parseAndValidate(this.chargingDataFile, this.calculateForm);
            log.info("parseAndValidate >> " + stopWatch.getElapsedTime());            

            log.info("End controll thread >> " + stopWatchAll.getElapsedTime());
            // These values are filled as a side effect of validataChargingSession during
            // parseAndValidate, so they can only be read after it.
            this.calculateForm.setListContracts(this.usedContractList);
            this.calculateForm.setDateFromTo(this.minDate, this.maxDate);
            this.calculateForm.endControl();

        } catch (Exception e) {
            CheckBillLogger.getInstance().error(e);
            // The form is released, and a silent run ends, also after a failed step.
            this.calculateForm.endControl();
            this.calculateForm.closeIfSilentMode();
        }
    }

    /**
     * Streams the key file and stores the first semicolon-separated field of each line, from line
     * three on, through bulkInsertFileKey in batches. parseFileToPublicKeys later checks the
     * public-key header against these stored values. Read and database errors are logged and end
     * the loop without being passed on, so run goes on with whatever was already stored.
     */
    private void createFileKeyList(File publicKeysFile, CalculateForm calculateForm) {
        int rowCount = 0;
        try {
            BufferedReader input = new BufferedReader(new FileReader(publicKeysFile));
            try {
                List<String> fileKeysList = new ArrayList<String>();
                int serverIdsFound = 0;
                String line;
                while ((line = input.readLine()) != null) {
                    rowCount++;
                    // Lines one and two are skipped; a line without a semicolon still yields the
                    // whole line as its first field.
                    if (rowCount >= HEADER_ROWS_COUNT_CHARGING_DATA) {
                        String[] arr = line.split(";");
                        fileKeysList.add(arr[0]);
                    }

                    // A batch is written once it passes 1000 entries, so each full insert carries
                    // 1001 values and memory stays bounded on large files.
                    if (fileKeysList.size() > 1000) {
                        databaseService.bulkInsertFileKey(fileKeysList);
                        fileKeysList.clear();
                    }
                    calculateForm.updateControl(serverIdsFound, null);
                }

                // Writes the remainder that did not fill a batch; an empty list is not sent.
                if (fileKeysList.size() > 0) {
                    databaseService.bulkInsertFileKey(fileKeysList);
                }

            } catch (Exception e) {
                CheckBillLogger.getInstance().error(e);
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            CheckBillLogger.getInstance().error(ex);
        }
        // Reached both on success and after a logged error.
        calculateForm.updateControl(1, "");
    }

    /**
     * First pass over the charging-data file. It builds the header object from the first three
     * lines and adds the original server id of each data row to the header's server id set, which
     * the public-key step then uses as its filter. The total line count becomes the progress
     * maximum and is also stored in the header object for the progress bar of parseAndValidate.
     */
    private ChargingData getServersIDsFromChargingData(File chargingDataFile, CalculateForm calculateForm) throws SQLException, IOException {
        log.info("getServersIDsFromChargingData");
        ChargingData chargingData = null;
        int rowCount = 0;
        int allRowsCount = ReadWriteTextFile.countLines(chargingDataFile);
        calculateForm.updateProgressBar(allRowsCount);
        String header = "";
        String message = "";
        BufferedReader bufferedReader = new BufferedReader(new FileReader(chargingDataFile));
        String row;
        while ((row = bufferedReader.readLine()) != null) {            
            rowCount++;

            // Lines one and two are only joined with Base.ROW_SPLITTER; parsing waits until the
            // third line has been added.
            if (rowCount < HEADER_ROWS_COUNT_CHARGING_DATA) {
                header = header + row + Base.ROW_SPLITTER;
                continue;
            }
            
            if (rowCount == HEADER_ROWS_COUNT_CHARGING_DATA) {
                header = header + row + Base.ROW_SPLITTER;
                chargingData = ChargingData.parseHeader(header);
                chargingData.setChargingDataRowsCount(allRowsCount);
            }            
            
            // Rows before HashUtil.CHARGING_DATA_START_ROW are not read as positions; rows without
            // an original server id add nothing, and the set keeps each id only once.
            if (rowCount >= HashUtil.CHARGING_DATA_START_ROW) {
                ChargingPosition chargingPosition = ChargingPosition.parseRow(row, rowCount);
                if ((chargingData != null) && (chargingPosition.getOrigServerId() != null)) {
                    chargingData.getServerIDsSet().add(chargingPosition.getOrigServerId());
                }
                calculateForm.updateControl(rowCount, null);
            }
        }
        bufferedReader.close();
        if (chargingData != null && chargingData.getErrorTyp() == ErrorTyp.none) {
            // Number of data rows after the three header lines; for example, 103 lines give 100
            // positions.
            int posCount = (rowCount > 0) ? rowCount - (HEADER_ROWS_COUNT_CHARGING_DATA) : 0;
            message = localeService.getMessages("msg.parse.charging.data.position", new String[]{"" + posCount});
            calculateForm.updateControl(rowCount, message);
            return chargingData;
        }

        // napisem chybu z hladiska chybnej hlavicky
        if (chargingData != null) {
            // A header error is reported, but the object is still returned, so run goes on to the
            // next steps with it.
            message = localeService.getMessages("msg.parse.charging.data.keys.header", new String[]{chargingData.getErrorMsg()});
        } else {
            message = localeService.getMessages("msg.parse.charging.data.keys.header", new String[]{""});
        }
        calculateForm.updateControl(rowCount, message);

        // May be null, for example when the file has fewer than three lines.
        return chargingData;
    }
    
    /**
     * Second pass, over the public-key file. At line three it parses the header and checks two
     * things: that the header's public key was stored from the key file, and that the signature
     * over the file hash verifies. From line five on it stores each valid charge point whose
     * server id is in serverIDs, 100 per insert. A failed check marks the form with
     * setErrorByParse(true) but does not stop the reading of charge points, and read and database
     * errors are logged, not thrown.
     */
    private void parseFileToPublicKeys(File publicKeysFile, CalculateForm calculateForm, Set<String> serverIDs) {
        PublicKeys publicKeys = null;
        int rowCount = 0;
        // The progress maximum is the number of wanted server ids, and each row reports how many
        // matching charge points have been found so far.
        calculateForm.updateProgressBar(serverIDs.size());
        String header = "";
        String message = "";
        List<ChargePoint> chargePointPublicKeyList = new ArrayList<ChargePoint>();
        try {
            BufferedReader input = new BufferedReader(new FileReader(publicKeysFile));
            try {
                int serverIdsFound = 0;
                String line;
                while ((line = input.readLine()) != null) {
                    rowCount++;
                    // Every line is appended to header, but only the text up to line three is
                    // parsed.
                    header = header + line + Base.ROW_SPLITTER;
                    if (rowCount == HEADER_ROWS_COUNT_PUBLIC_KEYS -1 ) {
                        publicKeys = PublicKeys.parseHeader(header);
                        byte[] hash = null;
                        try {
                            // The hash covers the file from HashUtil.PUBLIC_KEY_START_ROW on;
                            // after an exception it stays null, and the signature check below then
                            // fails.
                            hash = HashUtil.getFileHashForSignature(publicKeysFile, HashUtil.PUBLIC_KEY_START_ROW);
                        } catch (IOException e) {
                            CheckBillLogger.getInstance().error(e);
                        } catch (NoSuchAlgorithmException e) {
                            CheckBillLogger.getInstance().error(e);
                        }
                                
                        // The header key must be one of the values stored by createFileKeyList,
                        // which is why that step runs first.
                        if ( publicKeys.getPublicKey()==null || !databaseService.fileKeysContains(publicKeys.getPublicKey()) ){
                            message = localeService.getMessages("msg.error.hash.not.found.public.keys");
                            calculateForm.updateControl(rowCount, message);
                            calculateForm.setErrorByParse(true);
                            
                        }
                        // isOk starts false and stays false if verification throws, for example
                        // when the hash is null after a read error at 229 or the header has no
                        // public key. A thrown exception is therefore reported the same way as a
                        // bad signature.
                        Boolean isOk = false;
                        try{
                            // verejny kluc bez prveho bajtu pre overenie podpisu
                            byte[] publicKeyShort = new byte[ConvertUtil.convertHexToByteArray(publicKeys.getPublicKey()).length - 1];
                            System.arraycopy(ConvertUtil.convertHexToByteArray(publicKeys.getPublicKey()), 1, publicKeyShort, 0, publicKeyShort.length);
                            ECC_ECC_ANSIp192r1 keyobject = new ECC_ECC_ANSIp192r1();
                            isOk = keyobject.isSigOk(hash,ConvertUtil.convertHexToByteArray(publicKeys.getSignature()), publicKeyShort);
                        } catch (Exception e) {
                            CheckBillLogger.getInstance().error(e);
                        }
                        if(!isOk){
                            calculateForm.updateControl(rowCount, localeService.getMessages("msg.error.hash.public.keys"));
                            calculateForm.setErrorByParse(true);
                        }
                        // Errors in the header fields get their own message, in addition to any
                        // key or signature message.
                        if (publicKeys.getErrorTyp() != ErrorTyp.none) {
                            message = localeService.getMessages("msg.parse.public.keys.header", new String[]{publicKeys.getErrorMsg()});
                            calculateForm.updateControl(rowCount, message);
                        } 
                    }
                    // Line four is header text that is not parsed; continue also skips the
                    // progress update for this line.
                    if (rowCount == HEADER_ROWS_COUNT_PUBLIC_KEYS) {
                        continue;
                    }

                    if (rowCount >= HEADER_ROWS_COUNT_PUBLIC_KEYS +1 ) {
                        ChargePoint chargePointPublicKey = ChargePoint.parseRow(line, rowCount);
                        // If parseHeader or ChargePoint.parseRow returned null, the row is
                        // reported as a header problem and is not stored.
                        if ((publicKeys == null) || (chargePointPublicKey == null)) {
                            message = localeService.getMessages("msg.parse.public.keys.header", new String[]{""});
                            calculateForm.updateControl(rowCount, message);
                            log.error("publicKeys is null !!!!!");
                        } else {
                            if (chargePointPublicKey.getErrorTyp() == ErrorTyp.none) {
                                // Rows with errors, or whose server id does not occur in the
                                // charging data, are dropped without a message.
                                if (serverIDs.contains(chargePointPublicKey.getServerId())) {
                                    serverIdsFound++;
                                    chargePointPublicKeyList.add(chargePointPublicKey);
                                    // The list grows by one entry at a time, so it is written at
                                    // exactly 100 entries and never holds more.
                                    if (chargePointPublicKeyList.size() == 100) {
                                        databaseService.bulkInsertChargePointPublicKeys(chargePointPublicKeyList);
                                        chargePointPublicKeyList.clear();
                                    }
                                }
                            }
                        }
                    }
                    calculateForm.updateControl(serverIdsFound, null);
                }
                // Writes the remainder after the last full batch.
                if (chargePointPublicKeyList.size() > 0) {
                    databaseService.bulkInsertChargePointPublicKeys(chargePointPublicKeyList);
                }

            } catch (Exception e) {
                CheckBillLogger.getInstance().error(e);
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            CheckBillLogger.getInstance().error(ex);
        }
        // Reports the number of rows after the four header lines, for example 54 lines give 50,
        // whether or not those rows were stored.
        int posCount = (rowCount > 0) ? rowCount - HEADER_ROWS_COUNT_PUBLIC_KEYS : 0;
        message = localeService.getMessages("msg.parse.public.keys.position", new String[]{"" + posCount});
        calculateForm.updateControl(serverIDs.size(), message);
    }    

    /**
     * Funkcia parsuje jednotlive zaznamy a okamzite validuje,
     * validovane session uklada po davkach do databazy.
     *
     * @throws SQLException
     * @throws IOException
     * @throws ParseException
     */
    private void parseAndValidate(File chargingDataFile, CalculateForm calculateForm) throws SQLException, IOException, ParseException {
        // Third pass over the charging-data file. A start row opens a session, peak rows join the
        // open session, and an end row closes the session and validates it. Positions that fit no
        // session go into one error session, which is added to the list only once, after the loop.
        log.info("startParse and Validate");
        List<ChargingSession> chargingSessionList = new ArrayList<ChargingSession>();
        int rowCount = 0;
        int errorCount = 0;
        int okSessionCount = 0;
        int sessionCount = 0;
        int positionWithoutTyp = 0;
        String message = "";
        // Stored in parseLogsService by run from getServersIDsFromChargingData; its row count sets
        // the progress maximum.
        ChargingData chargingData = parseLogsService.getChargingData();
        calculateForm.updateProgressBar(chargingData.getChargingDataRowsCount());
        ChargingSession chargingSession = null;
        // Created without a start position and marked as an error from the outset, so every
        // position added to it counts against the file.
        ChargingSession errorChargingSession = new ChargingSession(null, NOT_EXISTING_CHARGING_SESSION_ROWNUM);
        errorChargingSession.setErrorTyp(ErrorTyp.error);
        // Sum of end value minus start value over the sessions that pass validation, reported
        // later in kWh.
        BigDecimal sumValue = new BigDecimal(0); // sucasny stav 
        BufferedReader bufferedReader = new BufferedReader(new FileReader(chargingDataFile));
        String row;
        StopWatch stopWatch = new StopWatch();
        while ((row = bufferedReader.readLine()) != null) {
            rowCount++;
            // Lines one to three are the header, already read by the first pass.
            if (rowCount <= HEADER_ROWS_COUNT_CHARGING_DATA) {
                continue;
            }

            // naparsuje jednotlivy zaznam
            ChargingPosition chargingPosition = ChargingPosition.parseRow(row, rowCount);
            if (chargingPosition.getTyp() == null) {
                // nemam typ zaznamu, dalej ho neanalyzujem
                positionWithoutTyp++;
                errorCount++;
                // ulozim to tam ako peak v Error-session aj ked to tam nepatri
                chargingPosition.setTyp(ChargingPosition.Typ.peak);
                chargingPosition.setFkRowNumberChargingSession(errorChargingSession.getRowNumber());
                errorChargingSession.getPeakPositionList().add(chargingPosition);
                continue;
            }

            // start pozicia zacina novu session
            if (chargingPosition.getTyp() == ChargingPosition.Typ.start) {
                // A start while another session is open: the earlier session is unfinished and
                // goes to the error session, as at the end of the file.
                if (chargingSession != null) {
                    // Each unfinished session adds one to errorCount but not to sessionCount, so
                    // it does not appear in the session totals of the summary.
                    errorCount++;
                    moveUnfinishedSessionToErrorSession(chargingSession, errorChargingSession, chargingSessionList);
                }
                // The session is keyed by the number of its start row, and its positions store
                // that number as their session key.
                chargingSession = new ChargingSession(chargingPosition, rowCount);
                chargingPosition.setFkRowNumberChargingSession(chargingSession.getRowNumber());
                // The session joins the batch list as soon as it opens;
                // moveUnfinishedSessionToErrorSession takes it out again if no end follows. At
                // most one session is open at a time, so the list holds at most 100 entries when
                // its size is checked below.
                chargingSessionList.add(chargingSession);
            }

            // peak pozicia patri do aktualnej session
            if (chargingPosition.getTyp() == ChargingPosition.Typ.peak) {
                // Without an open session, the peak has no session to join.
                if (chargingSession == null) {
                    // session este nezacala, pozicia patri do error session
                    errorCount++;
                    chargingPosition.setFkRowNumberChargingSession(errorChargingSession.getRowNumber());
                    errorChargingSession.getPeakPositionList().add(chargingPosition);
                } else {
                    chargingPosition.setFkRowNumberChargingSession(chargingSession.getRowNumber());
                    chargingSession.getPeakPositionList().add(chargingPosition);
                }
            }

            if (chargingPosition.getTyp() == ChargingPosition.Typ.end) {
                if (chargingSession == null) {
                    // session este nezacala, pozicia patri do error session
                    errorCount++;

                    chargingPosition.setFkRowNumberChargingSession(errorChargingSession.getRowNumber());
                    errorChargingSession.getPeakPositionList().add(chargingPosition);
                    errorChargingSession.setErrorMsg(localeService.getMessages("msg.error.no.complete.session"));
                } else {
                    // sessionCount counts each end that closes an open session, whatever the
                    // result of validation.
                    sessionCount++;
                    chargingPosition.setFkRowNumberChargingSession(chargingSession.getRowNumber());
                    chargingSession.setEndPosition(chargingPosition);

                    // validacia ukoncenej session
                    chargingSession = validataChargingSession(chargingSession);
                    if (chargingSession.getErrorTyp() == ErrorTyp.error) {
                        errorCount++;
                    } else {
                        okSessionCount++;
                        // vypocitam si hodnotu pre tuto session
                        BigDecimal tmpValue = chargingSession.getEndPosition().getValue().subtract(chargingSession.getStartPosition().getValue());
                        sumValue = sumValue.add(tmpValue);
                    }

                    // With the session closed, a following peak or end without a new start goes to
                    // the error session.
                    chargingSession = null;
                    // The list is written only right after a session closes, so it never holds an
                    // open session when it is stored.
                    if (chargingSessionList.size() == 100) {
                        databaseService.bulkInsertChargingData(chargingSessionList);
                        chargingSessionList.clear();
                        log.info(rowCount + ">>" + stopWatch.getElapsedTime());
                    }
                }
            }
            calculateForm.updateControl(rowCount, null);
        }
        bufferedReader.close();

        // A session still open at the end of the file has no end position, and it is moved to the
        // error session.
        if ( chargingSession != null ) {
            // ak zostala rozpracovana session
            // co znamena, ze nebola uzavreta, dam to do errorSession
            // a obnovim statistiku o chyby
            errorCount++;
            moveUnfinishedSessionToErrorSession(chargingSession, errorChargingSession, chargingSessionList);
        }
        // ak sa v error sessione zdrzuju data tak ich tam ulozim
        if ( errorChargingSession.getPeakPositionList().size() > 0 ) {
            // Builds a comma-separated list of the error positions' row numbers in the order they
            // were added; for example, rows 5, 9 and 12 give 5,9,12.
            String rowsNum = "";
            String separator = "";
            for (ChargingPosition position : errorChargingSession.getPeakPositionList()) {
                if (position != null) {
                    rowsNum = rowsNum + separator + position.getRowNumber();
                    errorChargingSession.setRowsNumbers(rowsNum);
                    separator = ",";
                }
            }
            errorChargingSession.setRowsNumbers(rowsNum);
            // The error session joins the last batch, so it is written once with all of its
            // positions.
            chargingSessionList.add(errorChargingSession);
        }
        
        // vypis statistiku
        int incorrect = sessionCount - okSessionCount;
        // incorrect counts the closed sessions that failed validation; unfinished sessions and
        // stray rows are in neither number.
        message = localeService.getMessages("msg.update.charging.data", new String[]{"" + sessionCount, "" + incorrect});
        if (chargingSessionList.size() > 0) {
            databaseService.bulkInsertChargingData(chargingSessionList);
            chargingSessionList.clear();
        }
        calculateForm.updateControl(rowCount, message);
        
        // vypis sucasny stav pocitadiel
        message = localeService.getBigDecimalAsText(sumValue.divide(new BigDecimal(1000))) + "kWh";
        // The sum was divided by 1000 before it was formatted, and a division by 1000 always has
        // an exact decimal result, so divide without a rounding mode does not throw; for example,
        // 2500 becomes 2.5 kWh.
        message = localeService.getMessages("msg.report.counter.state.sum", new String[]{message});
        calculateForm.updateControl(rowCount, message);
        
        // ak existuju chyby 
        if ( errorCount > 0 ){
            // Any error in this pass marks the form, while a mark set earlier by the public-key
            // step stays in place when this pass finds none.
            calculateForm.setErrorByParse(true);
        } else if ( !calculateForm.getErrorByParse() ){
            calculateForm.setErrorByParse(false);
        }
        
        // pri chybach sa automaticky vytvori html report
        if (errorCount > 0) {
            // The progress bar is reset to a 0 to 100 scale for the report stage.
            calculateForm.updateProgressBar(100);
            calculateForm.updateControl(0, localeService.getMessages("msg.report.create.automatic.html.report"));
            // The sessions for the report come from parseLogsService, not from the lists built
            // here, and are sorted in place by the natural order of ChargingSession.
            List<ChargingSession> errorReportChargingSessionList = parseLogsService.getErrorChargingSessionList();
            Collections.sort(errorReportChargingSessionList);
            Report report = new Report(calculateForm);

            String text = report.htmlErrorReport();            
            try {
                // The report name is the charging-data file name without its last extension, then
                // _error_, a yyyyMMdd_HHmm timestamp of the current time and .html; the relative
                // name puts the file in the working directory.
                String reportName = this.chargingDataFile.getName();
                // A name without a dot is used whole.
                if (reportName.lastIndexOf(".") >= 0) {
                    reportName = reportName.substring(0, reportName.lastIndexOf("."));
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
                reportName = reportName + "_error_" +simpleDateFormat.format(new Date()) + ".html";
                File file = new File(reportName);
                file.createNewFile();
                ReadWriteTextFile.writeContents(file, text);
            } catch (Exception e) {
                calculateForm.updateControl(0, localeService.getMessages("msg.error.cannot.open.file.for.write"));
                // If writing fails, the method returns before closeIfSilentMode, and run then goes
                // on to endControl.
                return;
            }
            calculateForm.updateControl(100, localeService.getMessages("msg.report.saved.automatic.html.report"));            
        }
        
        // Called before run passes the contracts and date range to the form and calls endControl.
        calculateForm.closeIfSilentMode();
    }    

    /**
     * The positions of an unfinished session go to the error session; the session itself leaves
     * the list, so only the error session stores them.
     */
    private void moveUnfinishedSessionToErrorSession(ChargingSession chargingSession, ChargingSession errorChargingSession, List<ChargingSession> chargingSessionList) {
        // Removal uses equals, and a session that is not in the list leaves the list unchanged.
        chargingSessionList.remove(chargingSession);
        if ( chargingSession.getStartPosition() != null ) {
            // The error session's peak list receives the start position first, then the end, then
            // the peaks.
            errorChargingSession.getPeakPositionList().add(chargingSession.getStartPosition());
        }
        if ( chargingSession.getEndPosition() != null ) {
            errorChargingSession.getPeakPositionList().add(chargingSession.getEndPosition());
        }
        if ( chargingSession.getPeakPositionList().size() > 0 ) {
            errorChargingSession.getPeakPositionList().addAll(chargingSession.getPeakPositionList());
        }
        // Every position in the error session gets the error key, including those already there,
        // so the moved positions no longer point to the removed session's row.
        for (ChargingPosition position : errorChargingSession.getPeakPositionList()) {
            position.setFkRowNumberChargingSession(errorChargingSession.getRowNumber());
        }
        // The message is set again on each move, so the text is the same however many sessions are
        // moved.
        errorChargingSession.setErrorMsg(localeService.getMessages("msg.error.no.complete.session"));
    }

    /**
     * Validates the charging session and updates its positions with the
     * charge point data.
     * @param chargingSession session to validate
     * @return the validated session
     */
    private ChargingSession validataChargingSession(ChargingSession chargingSession) {

        // session musi mat start aj end poziciu
        if ( (chargingSession.getStartPosition() == null) || (chargingSession.getEndPosition() == null)  ) {
            // The session is marked but validation goes on, so the steps below still update
            // whichever positions exist and collect their rows.
            chargingSession.setErrorTyp(ErrorTyp.error);
            chargingSession.setErrorMsg(localeService.getMessages("msg.error.no.complete.session"));
        }
        
        // start pozicia aktualizovana podla charge pointu
        ChargingPosition chargingPosition = chargingSession.getStartPosition();
        // parseLogsService matches each position to charge-point data before its signature is
        // checked, and the returned position replaces the local reference.
        ChargePoint chargePoint = parseLogsService.getActualChargerPointInfoForChargingPosition(chargingPosition);
        chargingPosition = parseLogsService.actualiseChargingPositionByChargerPointInfo(chargingPosition, chargePoint);

        // cas zaciatku session podla start pozicie
        chargingSession.setStartTime(chargingPosition.getTime());
        
        // === N1 CH1 L1 = 1.1   start session
        if ( (chargingPosition != null) && !signatureService.validSignature1(chargingPosition)) {
            // A failing first signature marks the position, with L1 when a signature was present
            // and L2 when it was empty or missing; the position's error level later raises the
            // session's level.
            chargingPosition.setErrorTyp(ErrorTyp.error);
            if ( (chargingPosition.getOrigSignature1() != null) && (!chargingPosition.getOrigSignature1().equalsIgnoreCase("")) )  {
                chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.L1"));
            } else {
                chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.L2"));
            }
        }
        
        // v charging session musim mat uz rovno spravnu start poziciu
        // N2 B1 - chyba, ak je cas start pozicie mensi ako start cas koncovej pozicie
        if ((chargingPosition != null) && chargingSession.getErrorTyp() == ErrorTyp.none ) {
            // Runs only for sessions still without error, which means both the start and the end
            // position exist before getStartTime is read.
            if ( (chargingPosition.getTime() != null) &&
                    (chargingSession.getEndPosition().getStartTime() != null) &&
                    chargingPosition.getTime().before(chargingSession.getEndPosition().getStartTime()) ) {
                chargingSession.setErrorTyp(ErrorTyp.error);
                chargingSession.setErrorMsg(localeService.getMessages("msg.error.1.N1-N2"));
            }
        }

        // peak pozicie aktualizovane podla charge pointu
        if(chargingSession.getPeakPositionList() != null){
            // Each peak is updated and written back to the list at the same index, because the
            // update may return a different object.
            for(int i=0; i<chargingSession.getPeakPositionList().size(); i++) {
                chargingPosition = chargingSession.getPeakPositionList().get(i);
                chargePoint = parseLogsService.getActualChargerPointInfoForChargingPosition(chargingPosition);
                chargingPosition = parseLogsService.actualiseChargingPositionByChargerPointInfo(chargingPosition, chargePoint);
                chargingSession.getPeakPositionList().set(i, chargingPosition);
                if ( (chargingPosition != null) && !signatureService.validSignature1(chargingPosition)) {
                    chargingPosition.setErrorTyp(ErrorTyp.error);
                    if ( (chargingPosition.getOrigSignature1() != null) && (!chargingPosition.getOrigSignature1().equalsIgnoreCase("")) )  {
                        chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.L1"));
                    } else {
                        chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.L2"));
                    }
                }
            }
        }


        // koncova pozicia aktualizovana podla charge pointu
        chargingPosition = chargingSession.getEndPosition();
        // Only the end position is checked against both signatures; for the second one, P1 means a
        // signature was present and P2 that it was empty or missing.
        chargePoint = parseLogsService.getActualChargerPointInfoForChargingPosition(chargingPosition);
        chargingPosition = parseLogsService.actualiseChargingPositionByChargerPointInfo(chargingPosition, chargePoint);

        // === N1 CH1 L1 = 1.1 Alebo 1.2 koncova session
        if ( (chargingPosition != null) && !signatureService.validSignature1(chargingPosition)) {
            chargingPosition.setErrorTyp(ErrorTyp.error);
            if ( (chargingPosition.getOrigSignature1() != null) && (!chargingPosition.getOrigSignature1().equalsIgnoreCase("")) )  {
                chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.L1"));
            } else {
                chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.L2"));
            }
        }

        if ((chargingPosition != null) && !signatureService.validSignature2(chargingPosition)) {
            // ak zlyha podpis v End Session, so to chyba
            chargingPosition.setErrorTyp(ErrorTyp.error);
            if ( (chargingPosition.getOrigSignature2() != null) && (!chargingPosition.getOrigSignature2().equalsIgnoreCase("")) )  {
                chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.P1"));
            } else {
                chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.P2"));
            }
        }

        // The contract and the end time come from the updated end position.
        chargingSession.setContractId(chargingPosition.getContractId());
        chargingSession.setEndTime(chargingPosition.getTime());


        // All positions in file order: the start, the peaks in the order they were read, then the
        // end; a missing start or end stays in the list as a null entry.
        List<ChargingPosition> allPositions = new ArrayList<ChargingPosition>();
        // vsetky pozicie session
        allPositions.add(chargingSession.getStartPosition());
        allPositions.addAll(chargingSession.getPeakPositionList());
        allPositions.add(chargingSession.getEndPosition());

        // errorTyp starts from whatever the checks above set on the session and only ever rises;
        // it is copied back to the session only when it reaches ErrorTyp.error.
        ErrorTyp errorTyp = chargingSession.getErrorTyp();

        // pomocne premenne pre kontroly
        String serverId="";
        // These hold values from earlier positions, so each check compares a position with the one
        // before it that had the same field.
        BigDecimal value = null;
        Date time = null;
        String logBookIndex = "";
        Integer localOffset = 0;
        Integer seasonOffset = null;

        // Flags limit the local offset, server id, time, value and log book checks to one message
        // each per session; the season offset, name and charge point checks have no flag, and
        // whichever check fails last leaves its message on the session.
        Boolean isLogBookIndexErrAlready = false;
        Boolean isServerChangedErrAlready = false;
        Boolean isLocalOffsetErrAlready = false;
        Boolean isValueNotAscAlready = false;
        Boolean isTimeNotAscAlready = false;
        Boolean isFirstPosition = true;
        // Counts season offset changes between neighbouring positions; one change is allowed.
        int seasonOffsetChangeCount = 0;
        String rowsNum = "";
        String separator = "";

        for (ChargingPosition position : allPositions){
            if ( position != null ){

                // cisla riadkov vsetkych pozicii session
                rowsNum = rowsNum + separator + position.getRowNumber();
                // Rewritten after each position, ending as a comma-separated list such as
                // 10,11,12.
                chargingSession.setRowsNumbers(rowsNum);
                separator = ",";

                // localOffset sa v session nesmie zmenit
                Integer controlLocalOffset = (position.getLocalOffset() == null) ?  0 : position.getLocalOffset().intValue();
                // A missing local offset counts as 0, so a position without one differs from a
                // neighbour that has a non-zero offset.
                if ( !isFirstPosition && !localOffset.equals(controlLocalOffset) && !isLocalOffsetErrAlready ){
                    // B3
                    isLocalOffsetErrAlready = true;
                    errorTyp = ErrorTyp.error;
                    chargingSession.setErrorMsg(localeService.getMessages("msg.error.local.offset.changed.in.session"));
                }
                localOffset = controlLocalOffset;

                // zmena seasonOffset je akceptovatelna najviac raz v session
                Integer controlSeasonOffset = (position.getSeasonOffset() == null) ?  0 : position.getSeasonOffset().intValue();
                // isFirstPosition guards the comparison because seasonOffset is null until the
                // first position sets it. For example, offsets 0, 1, 1, 0 contain two changes and
                // fail, while 0, 1, 1 contain one and pass.
                if ( !isFirstPosition && !seasonOffset.equals(controlSeasonOffset) ){ // B4
                    seasonOffsetChangeCount++;
                }
                // po druhej zmene chyba
                if ( seasonOffsetChangeCount > 1 ){
                    errorTyp = ErrorTyp.error;
                    chargingSession.setErrorMsg(localeService.getMessages("msg.error.season.offset.changed.in.session"));
                }
                seasonOffset = controlSeasonOffset;

                // kontrola zhody nazvu charger pointu pri konci session
                if (position.getTyp() == ChargingPosition.Typ.end){

                    // The end position's charger point number must equal the charge point name,
                    // ignoring case, so CP1 and cp1 match; an empty value on either side fails.
                    String chargerPointNameFromPosition = (position.getChargerPointNr() == null) ?  "" : position.getChargerPointNr();
                    String chargerPointNameFromPublivKey =  ( (position.getChargePoint() != null) && (position.getChargePoint().getName() !=null)  )  ?  position.getChargePoint().getName() : "";
                    if ( chargerPointNameFromPosition.equalsIgnoreCase("") ||
                            chargerPointNameFromPublivKey.equalsIgnoreCase("") ||
                            !chargerPointNameFromPosition.equalsIgnoreCase(chargerPointNameFromPublivKey)    ){
                        errorTyp = ErrorTyp.error;
                        chargingSession.setErrorMsg(localeService.getMessages("msg.error.charger.point.name"));
                    }
                }

                // B5 B1
                String controlServerId = (position.getOrigServerId() == null) ?  "" : position.getOrigServerId();
                // The first non-empty server id becomes the reference, and a later position with a
                // different or empty id fails, for example A, A, then no id. An empty id also
                // resets the reference, so the next position is not compared.
                if ( !serverId.equalsIgnoreCase("") && !serverId.equalsIgnoreCase(controlServerId) && !isServerChangedErrAlready ){
                    isServerChangedErrAlready = true;
                    errorTyp = ErrorTyp.error;
                    chargingSession.setErrorMsg(localeService.getMessages("msg.error.1.B1-B5"));
                }
                serverId = controlServerId;
                
                // casy musia byt vzostupne
                if (position != null && position.getTime() != null && !isTimeNotAscAlready) {
                    // A position without a time is skipped and leaves the previous time in place
                    // for the next comparison.
                    Date testTime = position.getTime();
                    if (time != null && testTime.before(time)) {
                        isTimeNotAscAlready = true;
                        errorTyp = ErrorTyp.error;
                        chargingSession.setErrorMsg(localeService.getMessages("msg.error.1.date.not.asc"));
                    }
                    time = testTime;
                }
                
                // J1 - J4
                if (position != null && position.getValue() != null && position.getUnit() != null && !isValueNotAscAlready) {
                    // Values are compared after scaling by the unit's power of ten, so 1.5 with
                    // scale 3 becomes 1500, and values in different units are compared on one
                    // scale; equal values pass.
                    BigDecimal testValue = position.getValue().scaleByPowerOfTen(position.getUnit().getScale());
                    if (value != null && testValue.compareTo(value) < 0) {
                        isValueNotAscAlready = true;
                        errorTyp = ErrorTyp.error;
                        chargingSession.setErrorMsg(localeService.getMessages("msg.error.1.J1-J4"));
                    }
                    value = testValue;
                }
                
                // K1
                String  testLogBookIndex = (position.getOrigLogBookIndex() == null) ?  "" : position.getOrigLogBookIndex();
                // Same pattern as the server id: the first non-empty log book index is the
                // reference, and a different or empty value fails once.
                if ( !logBookIndex.equalsIgnoreCase("") && !logBookIndex.equalsIgnoreCase(testLogBookIndex) && !isLogBookIndexErrAlready  ){
                    isLogBookIndexErrAlready = true;
                    errorTyp = ErrorTyp.error;
                    chargingSession.setErrorMsg(localeService.getMessages("msg.error.1.K1"));
                }
                logBookIndex = testLogBookIndex;

                // === 1.12 O1 - pozicia musi mat priradeny charge point
                if ( position.getChargePoint() == null ) {
                    // O1 marks the position itself as well as the session.
                    errorTyp = ErrorTyp.error;
                    position.setErrorTyp(ErrorTyp.error);
                    position.setErrorMsg(localeService.getMessages("msg.error.1.O1"));
                }

                isFirstPosition = false;
            }

            // A null entry, meaning a missing start or end, makes the session an error even though
            // the checks above skipped it.
            if(position == null){
                errorTyp = ErrorTyp.error;
            } else{
                // Keeps the higher of the running level and the position's level, so a position
                // marked by the signature checks raises the session's level.
                if (errorTyp.getLevel() < position.getErrorTyp().getLevel()) {
                    errorTyp = position.getErrorTyp();
                }
            }
            
            // najmensi a najvacsi datum kvoli statistike reportu
            if (position != null && position.getTyp() == ChargingPosition.Typ.start) {
                // Only start positions take part in the range, and minDate and maxDate persist
                // across all sessions of the run.
                if (position.getTime() != null && ( minDate == null || minDate.after(position.getTime()))) {
                    minDate = position.getTime();
                }
                if (position.getTime() != null && ( maxDate == null || maxDate.before(position.getTime()))) {
                    maxDate = position.getTime();
                }
            }
            
            // zoznam pouzitych zmluv
            if ( position != null && position.getContractId() != null && !usedContractList.contains(position.getContractId()) ){
                // contains scans the whole list, so the cost for each position grows with the
                // number of distinct contracts.
                usedContractList.add(position.getContractId());
            }
            
            // Applied inside the loop, so the session turns to error as soon as any position does;
            // a lower level that is not none is never written back.
            if (errorTyp == ErrorTyp.error ) {
                chargingSession.setErrorTyp(errorTyp);
            }
        }
        // The same object that was passed in, now updated.
        return chargingSession;
    }
    
}
