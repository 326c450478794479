/*
 * Groups the positions of one charging session and carries its checking result. A session is
 * created from its start position and row number; the end and peak positions, contract id, times
 * and row number list are set afterwards. Sorting uses the start row number alone. Error messages
 * accumulate through setErrorMsg, while the nested Mapper rebuilds a session from the database
 * without any positions.
 */
package sk.miderex.it.checkbill.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * One charging session: a start position, its peak positions and an end position. Sessions are
 * identified and ordered by the row number of their start.
 */
public class ChargingSession implements Comparable<ChargingSession> {

    private ChargingPosition startPosition;
    private ChargingPosition endPosition;
    /**
     * Filled through the list getPeakPositionList returns; it starts empty, never null.
     */
    private List<ChargingPosition> peakPositionList = new ArrayList<ChargingPosition>();
    private int rowNumber;
    private ErrorTyp errorTyp = ErrorTyp.none;
    private String errorMsg;
    /**
     * Kept as text as the caller builds it; nothing here parses it.
     */
    private String rowsNumbers;
    private String contractId;
    private Date startTime;
    private Date endTime;

    public ChargingSession(ChargingPosition startPosition, int rowNumber) {
        this.startPosition = startPosition;
        this.rowNumber = rowNumber;
    }

    @Override
    public int compareTo(ChargingSession other) {
        // Only the start row decides order: a session starting on row 4 sorts before one starting
        // on row 10, whatever their times.
        return Integer.compare(rowNumber, other.rowNumber);
    }

    public ChargingPosition getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(ChargingPosition startPosition) {
        this.startPosition = startPosition;
    }

    public ChargingPosition getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(ChargingPosition endPosition) {
        this.endPosition = endPosition;
    }

    public List<ChargingPosition> getPeakPositionList() {
        return peakPositionList;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public ErrorTyp getErrorTyp() {
        return errorTyp;
    }

    public void setErrorTyp(ErrorTyp errorTyp) {
        this.errorTyp = errorTyp;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        // Appends instead of replacing: a first call with A gives A, a second with B gives A|B; a
        // null or empty stored message is simply replaced.
        this.errorMsg = Base.joinErrorMsg(this.errorMsg, errorMsg);
    }

    public String getRowsNumbers() {
        return rowsNumbers;
    }

    public void setRowsNumbers(String rowsNumbers) {
        this.rowsNumbers = rowsNumbers;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public static class Mapper implements RowMapper<ChargingSession> {
        @Override
        public ChargingSession mapRow(ResultSet resultSet, int i) throws SQLException {
            // A loaded session has no start, end or peak positions, only the stored results.
            ChargingSession chargingSession = new ChargingSession(null, resultSet.getInt("rowNumber"));
            chargingSession.errorTyp = ErrorTyp.fromLevel(resultSet.getInt("errorTyp"));
            // Set directly, so the stored message is kept as is and not joined to anything.
            chargingSession.errorMsg = resultSet.getString("errorMsg");
            chargingSession.rowsNumbers = resultSet.getString("rowsNumbers");
            chargingSession.contractId = resultSet.getString("contractId");
            chargingSession.startTime = resultSet.getTimestamp("startTime");
            chargingSession.endTime = resultSet.getTimestamp("endTime");
            return chargingSession;
        }
    }
}
