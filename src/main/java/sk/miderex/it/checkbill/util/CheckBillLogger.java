/*
 * Sets up one shared logger that writes to a fresh CheckBill.log in the working directory, and
 * passes each error on to Main once setMain has supplied it. The single instance is built when the
 * class loads, so the log file is reset at that point. error(Exception) logs a full stack trace,
 * while error(String) logs the text and also prints it. Until setMain is called, errors reach only
 * the logger.
 */
package sk.miderex.it.checkbill.util;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import sk.miderex.it.checkbill.pl.Main;

public class CheckBillLogger {

    private static CheckBillLogger ourInstance = new CheckBillLogger();

    private FileHandler fileHandler;
    private Logger logger;
    private File logFile;
    private Main main;

    public static CheckBillLogger getInstance() {
        return ourInstance;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    /**
     * Deleting the previous log and its lock file before creating the file lets each run start
     * with an empty log.
     */
    private CheckBillLogger() {
        logger = Logger.getLogger("log_file");
        try {
            logFile = new File("CheckBill.log");
            if (logFile.exists()) {
                File lockFile = new File("CheckBill.log.lck");
                lockFile.delete();
                logFile.delete();
            }
            logFile.createNewFile();
            fileHandler = new FileHandler(logFile.getPath());
            logger.addHandler(fileHandler);
        } catch (Exception e) {
            // Without the log file the logger still writes to the console.
            logger.warning(getStackTraceAsString(e));
            if (main != null) {
                main.setErrorMsg(getStackTraceAsString(e));
            }
        }
    }

    private String getStackTraceAsString(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Writes the stack trace at WARNING level; if logging itself throws, the original exception's
     * trace is still passed to main.
     */
    public void error(Exception e) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            logger.warning(sw.toString());
            if (main != null) {
                main.setErrorMsg(getStackTraceAsString(e));
            }
        } catch (Exception exc){
            if (main != null) {
                main.setErrorMsg(getStackTraceAsString(e));
            }
        }
    }

    /**
     * Prints the message to standard output as well as logging it; if that fails, main gets the
     * stack trace of the failure rather than the message.
     */
    public void error(String message) {
        try {
            System.out.println(message);
            logger.warning(message);
            if (main != null) {
                main.setErrorMsg(message);
            }
        } catch (Exception e) {
            if (main != null) {
                main.setErrorMsg(getStackTraceAsString(e));
            }
        }
    }
}
