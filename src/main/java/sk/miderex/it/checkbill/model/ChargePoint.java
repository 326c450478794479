/*
 * Turns one semicolon-separated row of the public keys file into a charge point, or loads one back
 * from the database through the nested Mapper. parseRow checks the field count, reads the three
 * dates in UTC and records any failure on the object itself instead of throwing, so the caller
 * keeps the row number for the report and can go on. Only the error type can change after
 * construction, through setErrorTyp.
 */
package sk.miderex.it.checkbill.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.springframework.jdbc.core.RowMapper;

/**
 * One row of the public keys file: serverId;counterNr;name;validFrom;validTo;certificateValidTo;publicKey,
 * the dates as dd.MM.yyyy HH:mm:ss in UTC and the public key as the hex of the short key.
 */
public class ChargePoint extends Base {

    /**
     * Parsed in UTC below, so the same text gives the same instant on any machine.
     */
    private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";
    /**
     * Fields a row must have; any beyond the seventh are ignored.
     */
    private static final int ROW_DATA_LENGTH = 7;

    private String errorMsg;
    private ErrorTyp errorTyp;
    private int rowNumber;
    private String counterNr;
    private String serverId;
    private String name;
    private Date validFrom;
    private Date validTo;
    private Date certificateValidTo;
    private String publicKey;

    public ChargePoint(String errorMsg, ErrorTyp errorTyp, int rowNumber, String counterNr, String serverId, String name,
                       Date validFrom, Date validTo, Date certificateValidTo, String publicKey) {
        this.errorMsg = errorMsg;
        this.errorTyp = errorTyp;
        this.rowNumber = rowNumber;
        this.counterNr = counterNr;
        this.serverId = serverId;
        this.name = name;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.certificateValidTo = certificateValidTo;
        this.publicKey = publicKey;
    }

    /**
     * Never returns null; a short row or an unreadable date comes back with errorTyp error.
     */
    public static ChargePoint parseRow(String row, int rowNumber) {
        // The limit -1 keeps trailing empty fields, so a row ending in ';' still counts seven
        // fields, with an empty public key, instead of six.
        String[] rowData = row.split(";", -1);
        // A short row keeps only its row number and error; every data field stays null.
        if (rowData.length < ROW_DATA_LENGTH) {
            return new ChargePoint("(" + rowNumber + ")" + getMessages("msg.error.charge.point.row"), ErrorTyp.error,
                    rowNumber, null, null, null, null, null, null, null);
        }
        // A new formatter on each call, so no two calls share one; SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date[] dates = new Date[3];
        String errorMsg = null;
        ErrorTyp errorTyp = ErrorTyp.none;
        // Fields 3, 4 and 5 hold validFrom, validTo and certificateValidTo. A date that fails
        // stays null while the others are still read, and the message does not say which one
        // failed: with field 4 unreadable, the dates are validFrom, null and certificateValidTo.
        for (int i = 0; i < dates.length; i++) {
            try {
                dates[i] = dateFormat.parse(rowData[3 + i]);
            } catch (ParseException e) {
                errorTyp = ErrorTyp.error;
                errorMsg = "(" + rowNumber + ")" + getMessages("msg.error.charge.point.row");
            }
        }
        // Field 0 is the server id and field 1 the counter number, in that order in the row but
        // swapped in the constructor's parameters.
        return new ChargePoint(errorMsg, errorTyp, rowNumber, rowData[1], rowData[0], rowData[2],
                dates[0], dates[1], dates[2], rowData[6]);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ErrorTyp getErrorTyp() {
        return errorTyp;
    }

    /**
     * The message stays as parseRow set it even when the type changes here.
     */
    public void setErrorTyp(ErrorTyp errorTyp) {
        this.errorTyp = errorTyp;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public String getCounterNr() {
        return counterNr;
    }

    public String getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public Date getCertificateValidTo() {
        return certificateValidTo;
    }

    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Builds a charge point from a database row by column name; the stored int level goes back
     * through ErrorTyp.fromLevel, so any level above 0 reads as error.
     */
    public static class Mapper implements RowMapper<ChargePoint> {
        @Override
        public ChargePoint mapRow(ResultSet resultSet, int i) throws SQLException {
            // Timestamps are Date subclasses, so these columns fill the Date fields directly; a
            // null column gives a null date.
            return new ChargePoint(
                    resultSet.getString("errorMsg"),
                    ErrorTyp.fromLevel(resultSet.getInt("errorTyp")),
                    resultSet.getInt("rowNumber"),
                    resultSet.getString("counterNr"),
                    resultSet.getString("serverId"),
                    resultSet.getString("name"),
                    resultSet.getTimestamp("validFrom"),
                    resultSet.getTimestamp("validTo"),
                    resultSet.getTimestamp("certificateValidTo"),
                    resultSet.getString("publicKey"));
        }
    }
}
