/*
 * Reads the charging data file header only to check that its signature row is complete, and
 * carries the row count and the set of server ids that callers fill while reading the rows.
 */
package sk.miderex.it.checkbill.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Header of the charging data file and the server ids found in its rows.
 */
public class ChargingData extends Base {

    private ErrorTyp errorTyp = ErrorTyp.none;
    private String errorMsg;
    private int chargingDataRowsCount;
    /**
     * Returned live by getServerIDsSet, so callers add to it directly; a server id seen on many
     * rows is held once.
     */
    private Set<String> serverIDsSet = new HashSet<String>();

    public static ChargingData parseHeader(String header) {
        ChargingData chargingData = new ChargingData();
        if (getSignatureRow(header) == null) {
            chargingData.errorTyp = ErrorTyp.error;
            chargingData.errorMsg = getMessages("msg.error.header");
        }
        return chargingData;
    }

    public Set<String> getServerIDsSet() {
        return serverIDsSet;
    }

    public int getChargingDataRowsCount() {
        return chargingDataRowsCount;
    }

    public void setChargingDataRowsCount(int chargingDataRowsCount) {
        this.chargingDataRowsCount = chargingDataRowsCount;
    }

    public ErrorTyp getErrorTyp() {
        return errorTyp;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
