/*
 * Contract for a calculation screen: progress and message updates, completion, contract and
 * date-range input, and a parse-error flag its caller sets and reads.
 */
package sk.miderex.it.checkbill.pl;

import java.util.Date;
import java.util.List;

public interface CalculateForm {

    public void updateControl(int percent, String message);
    public void updateProgressBar(int percent);
    public void endControl();

    public void setListContracts(List<String> contractList);
    public void setDateFromTo(Date dateFrom, Date dateTo);
    public void setErrorByParse(boolean errorByParse);
    public boolean getErrorByParse();

    void closeIfSilentMode();
}
