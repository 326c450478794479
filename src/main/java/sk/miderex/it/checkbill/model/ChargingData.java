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
    private Set<String> serverIDsSet = new HashSet<String>();

    /**
     * The header is rows 1 to 3 joined by ROW_SPLITTER; row 2 must hold
     * label;file signature;public key;public key hex.
     */
    public static ChargingData parseHeader(String header) {
        ChargingData chargingData = new ChargingData();
        String[] rows = header.split(ROW_SPLITTER);
        if (rows.length < 3 || rows[1].split(";").length < 4) {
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
