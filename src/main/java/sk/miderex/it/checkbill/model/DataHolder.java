/*
 * Holds the choices made on the input screens between steps: the paths of the charging data,
 * public keys and file keys files, the contracts to report and the date range. It does no checking
 * of its own; the allContracts and allDate flags have setters only, and each field stays null or
 * false until set.
 */
package sk.miderex.it.checkbill.model;

import java.util.Date;
import java.util.List;

/**
 * What the user entered: the three file paths and the report filters.
 */
public class DataHolder {

    private String chargingDataPath;
    private String publicKeysPath;
    private String fileKeysPath;
    /**
     * Stored as given, not copied, so later changes to the caller's list show here too.
     */
    private List<String> contractList;
    private boolean allContracts;
    private boolean allDate;
    /**
     * Either date may be null when it was never set.
     */
    private Date dateFrom;
    private Date dateTo;

    public String getChargingDataPath() {
        return chargingDataPath;
    }

    public void setChargingDataPath(String chargingDataPath) {
        this.chargingDataPath = chargingDataPath;
    }

    public String getPublicKeysPath() {
        return publicKeysPath;
    }

    public void setPublicKeysPath(String publicKeysPath) {
        this.publicKeysPath = publicKeysPath;
    }

    public String getFileKeysPath() {
        return fileKeysPath;
    }

    public void setFileKeysPath(String fileKeysPath) {
        this.fileKeysPath = fileKeysPath;
    }

    public List<String> getContractList() {
        return contractList;
    }

    public void setContractList(List<String> contractList) {
        this.contractList = contractList;
    }

    public void setAllContracts(boolean allContracts) {
        this.allContracts = allContracts;
    }

    public void setAllDate(boolean allDate) {
        this.allDate = allDate;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }
}
