/*
 * Declares checks of a charging position's first and second signature, each answering true or
 * false.
 */
package sk.miderex.it.checkbill.service;

import sk.miderex.it.checkbill.model.ChargingPosition;

public interface SignatureService {

    boolean validSignature1(ChargingPosition chargingPosition);

    boolean validSignature2(ChargingPosition chargingPosition);
}
