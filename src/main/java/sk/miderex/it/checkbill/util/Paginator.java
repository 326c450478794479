/*
 * Holds the filter (error-report flag, contract set and date range) and the paging state for
 * browsing charging sessions 50 rows at a time, and hands itself to DatabaseService.
 * createAndInitPaginator builds the object and passes it to the service's count method. After
 * that, loadNextPage and loadPrevPage move pageNumber by one and pass the same object to the
 * service's page loader. The loaded sessions are then read through getChargingSessionList.
 */
package sk.miderex.it.checkbill.util;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import sk.miderex.it.checkbill.model.ChargingSession;
import sk.miderex.it.checkbill.service.DatabaseService;

public class Paginator {

    /**
     * An Integer, so it stays null until setRowCount is called.
     */
    private Integer rowCount;
    private int pagesCount;
    private int pageNumber;
    private final int pageSize = 50;
    private boolean errorReport;
    private Set<String> filterContractSet;
    private Date filterDateFrom;
    private Date filterDateTo;
    List<ChargingSession> chargingSessionList;
    /**
     * Taken from the shared DatabaseService instance when the object is made.
     */
    DatabaseService databaseService = DatabaseService.getInstance();

    public Integer getRowCount() {
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isErrorReport() {
        return errorReport;
    }

    /**
     * The filter getters return Object, so callers must cast to read the set or the dates.
     */
    public Object getFilterContractSet() {
        return filterContractSet;
    }

    public Object getFilterDateFrom() {
        return filterDateFrom;
    }

    public Object getFilterDateTo() {
        return filterDateTo;
    }

    public List<ChargingSession> getChargingSessionList() {
        return chargingSessionList;
    }

    public void setChargingSessionList(List<ChargingSession> chargingSessionList) {
        this.chargingSessionList = chargingSessionList;
    }

    /**
     * Private so that instances come only from createAndInitPaginator, which runs the count before
     * returning the object.
     */
    private Paginator(boolean errorReport, Set<String> filterContractSet, Date filterDateFrom, Date filterDateTo) {
        this.errorReport = errorReport;
        this.filterContractSet = filterContractSet;
        this.filterDateFrom = filterDateFrom;
        this.filterDateTo = filterDateTo;
    }

    public static Paginator createAndInitPaginator(boolean errorReport, Set<String> filterContractSet, Date filterDateFrom, Date filterDateTo) throws SQLException {
        Paginator paginator = new Paginator(errorReport, filterContractSet, filterDateFrom, filterDateTo);
        paginator.databaseService.countChargingSessionPageAndSetPaginator(paginator);
        return paginator;
    }

    /**
     * pageNumber starts at 0 and loadNextPage increments it before loading, so the first call asks
     * for page 1; with pagesCount 3 the number goes 0, 1, 2, 3, and then this returns false.
     */
    public boolean hasNextPage() {
        return pageNumber < pagesCount;
    }

    /**
     * Going back can bring pageNumber down to 0, the value it has before any page is loaded.
     */
    public boolean hasPrevPage() {
        return pageNumber > 0;
    }

    /**
     * Moving past the last page throws a RuntimeException, not an SQLException; the number changes
     * before the load, so if the load fails pageNumber already points to the new page.
     */
    public void loadNextPage() throws SQLException {
        if (!hasNextPage()) throw new RuntimeException("no next page!");
        pageNumber++;
        databaseService.loadChargingSessionPage(this);
    }

    public void loadPrevPage() throws SQLException {
        if (!hasPrevPage()) throw new RuntimeException("no next page!");
        pageNumber--;
        databaseService.loadChargingSessionPage(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Paginator{");
        sb.append("rowCount=").append(rowCount);
        sb.append(", pagesCount=").append(pagesCount);
        sb.append(", pageNumber=").append(pageNumber);
        sb.append(", pageSize=").append(pageSize);
        sb.append(", errorReport=").append(errorReport);
        sb.append(", filterContractSet=").append(filterContractSet);
        sb.append(", filterDateFrom=").append(filterDateFrom);
        sb.append(", filterDateTo=").append(filterDateTo);
        // Shows only the list size, or null when no list has been set.
        sb.append(", chargingSessionList size=").append(chargingSessionList == null ? null : chargingSessionList.size());
        sb.append('}');
        return sb.toString();
    }

}
