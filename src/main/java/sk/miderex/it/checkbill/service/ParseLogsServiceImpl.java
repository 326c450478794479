/*
 * Keeps one shared instance holding the current charging data and the lists of accepted and
 * rejected sessions. Getters hand out the held lists themselves, and setters replace them. For a
 * charging position, one method looks up the charge points stored for the position's server id and
 * picks the entry valid at the position's time. The other copies that entry's meter number onto
 * the position, and marks the position as an error when no entry was found or the entry itself is
 * flagged, using a localized message.
 */
package sk.miderex.it.checkbill.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sk.miderex.it.checkbill.model.ChargePoint;
import sk.miderex.it.checkbill.model.ChargingData;
import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.model.ChargingSession;
import sk.miderex.it.checkbill.model.ErrorTyp;

public class ParseLogsServiceImpl implements ParseLogsService {

  /**
   * Created when the class loads; the private constructor wires in the shared locale service that
   * supplies the error messages.
   */
  private static ParseLogsService ourInstance = new ParseLogsServiceImpl();
  private LocaleService localeService;
  private ChargingData chargingData;
  private List<ChargingSession> errorChargingSessionList = new ArrayList<>();
  private List<ChargingSession> okChargingSessionList = new ArrayList<>();

  public static ParseLogsService getInstance() {
    return ourInstance;
  }

  private ParseLogsServiceImpl() {
    setLocaleService(LocaleServiceImpl.getInstance());
  }

  public void setLocaleService(LocaleService localeService) {
    this.localeService = localeService;
  }

  @Override
  public ChargingData getChargingData() {
    return chargingData;
  }

  @Override
  public void setChargingData(ChargingData chargingData) {
    this.chargingData = chargingData;
  }

  @Override
  public List<ChargingSession> getErrorChargingSessionList() {
    return errorChargingSessionList;
  }

  @Override
  public void setErrorChargingSessionList(List<ChargingSession> errorChargingSessionList) {
    this.errorChargingSessionList = errorChargingSessionList;
  }

  @Override
  public List<ChargingSession> getOkChargingSessionList() {
    return okChargingSessionList;
  }

  @Override
  public void setOkChargingSessionList(List<ChargingSession> okChargingSessionList) {
    this.okChargingSessionList = okChargingSessionList;
  }


  @Override
  public ChargingPosition actualiseChargingPositionByChargerPointInfo(ChargingPosition chargingPosition, ChargePoint chargePoint) {

    if (chargingPosition == null) {
      return chargingPosition;
    }

    // A missing charge point and an error-flagged one both set the same error type and message;
    // only the flagged case still copies the meter number and charge point.
    if (chargePoint == null) {
      chargingPosition.setErrorTyp(ErrorTyp.error);
      chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.O1"));
    } else if (chargePoint.getErrorTyp() == ErrorTyp.error) {
      chargingPosition.setCounterNr(chargePoint.getCounterNr());
      chargingPosition.setChargePoint(chargePoint);
      chargingPosition.setErrorTyp(ErrorTyp.error);
      chargingPosition.setErrorMsg(localeService.getMessages("msg.error.1.O1"));
    } else {
      chargingPosition.setCounterNr(chargePoint.getCounterNr());
      chargingPosition.setChargePoint(chargePoint);
    }

    return chargingPosition;
  }

  /**
   * pozrie do zoznamu wallboxov a vrati wallbox platny v case pozicie.
   */
  @Override
  public ChargePoint getActualChargerPointInfoForChargingPosition(ChargingPosition chargingPosition) {

    if (chargingPosition == null) {
      return null;
    }

    ChargePoint chargePointInfo = null;
    ChargePoint chargePointInfoTmp;
    List<ChargePoint> chargePointInfoValidOnlyCertificateList = new ArrayList<>();
    List<ChargePoint> chargePointInfoDateInvalidList = new ArrayList<>();
    Boolean isValidFrom;
    Boolean isValidTo;
    Boolean isCertificateValid;
    DatabaseService databaseService = DatabaseService.getInstance();

    // Only entries whose server id equals the position's, ignoring case, are considered; an entry
    // with a null server id is skipped.
    for (Iterator<ChargePoint> it = databaseService.getChargePointPublicKeyList(chargingPosition.getOrigServerId()).iterator(); it.hasNext(); ) {
      chargePointInfoTmp = it.next();
      isValidFrom = false;
      isValidTo = false;
      isCertificateValid = false;
      if (chargePointInfoTmp.getServerId() != null && chargePointInfoTmp.getServerId().equalsIgnoreCase(chargingPosition.getOrigServerId())) {

        // A position without a time leaves all three flags false, so nothing is selected and null
        // is returned.
        if (chargingPosition.getTime() != null) {
          if (chargePointInfoTmp.getValidFrom() != null) {
            // All three bounds are inclusive, so a time equal to validFrom, validTo or the
            // certificate end still counts as valid; a missing bound counts as not met.
            if (!chargingPosition.getTime().before(chargePointInfoTmp.getValidFrom())) {
              isValidFrom = true;
            }
          }
          if (chargePointInfoTmp.getValidTo() != null) {
            if (!chargingPosition.getTime().after(chargePointInfoTmp.getValidTo())) {
              isValidTo = true;
            }
          }
          if (chargePointInfoTmp.getCertificateValidTo() != null) {
            if (!chargingPosition.getTime().after(chargePointInfoTmp.getCertificateValidTo())) {
              isCertificateValid = true;
            }
          }
        }

        // An entry not yet valid at the position's time is dropped whatever its certificate says.
        // Among fully valid entries the last one iterated wins, since each overwrites the
        // previous. For example, at 10:00 an entry valid from 9:00 to 9:30 with its certificate to
        // 11:00 goes to the certificate list, while one valid from 9:00 to 12:00 is chosen
        // outright.
        if (isValidFrom) {
          if (isValidTo) {
            chargePointInfo = chargePointInfoTmp;
          } else {
            if (isCertificateValid) {
              // certificate je platny, ale platnost do uz nie
              chargePointInfoValidOnlyCertificateList.add(chargePointInfoTmp);
            } else {
              // neplatny ani certificate
              chargePointInfoDateInvalidList.add(chargePointInfoTmp);
            }
          }
        }
      }
    }

    // With no fully valid entry, the first one whose validTo has passed but whose certificate is
    // still valid is used; failing that, the first one with neither, flagged as an error.
    if (chargePointInfo == null && chargePointInfoValidOnlyCertificateList.size() != 0) {
      // certificate ok, ale platnost do uz nie
      chargePointInfo = chargePointInfoValidOnlyCertificateList.get(0);
    }
    // nastav chybu
    if (chargePointInfo == null && chargePointInfoDateInvalidList.size() != 0) {
      chargePointInfo = chargePointInfoDateInvalidList.get(0);
      // The flag is set on the chosen entry itself, so passing the result to
      // actualiseChargingPositionByChargerPointInfo marks the position as an error.
      chargePointInfo.setErrorTyp(ErrorTyp.error);
    }

    return chargePointInfo;
  }
}
