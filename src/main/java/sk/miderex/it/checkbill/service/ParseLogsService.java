/*
 * Declares access to the shared charging data and to the lists of accepted and rejected sessions,
 * plus lookup of the charge point valid for a position and copying of its details onto it.
 */
package sk.miderex.it.checkbill.service;

import java.util.List;

import sk.miderex.it.checkbill.model.ChargePoint;
import sk.miderex.it.checkbill.model.ChargingData;
import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.model.ChargingSession;

public interface ParseLogsService {

  ChargingData getChargingData();

  void setChargingData(ChargingData chargingData);

  /**
   * Returns the same position it was given, updated in place.
   */
  ChargingPosition actualiseChargingPositionByChargerPointInfo(ChargingPosition chargingPosition, ChargePoint chargePoint);

  ChargePoint getActualChargerPointInfoForChargingPosition(ChargingPosition chargingPosition);

  List<ChargingSession> getErrorChargingSessionList();

  void setErrorChargingSessionList(List<ChargingSession> errorChargingSessionList);

  List<ChargingSession> getOkChargingSessionList();

  void setOkChargingSessionList(List<ChargingSession> chargingSessionList);
}
