/*
 * Verifies a charging position's first or second signature against its charge point's public key,
 * using the library's ECC verifier for the p192r1 curve. Both public methods return false for a
 * null position or a null or empty signature; otherwise they share one routine whose flag picks
 * the signed byte array and hex signature. That routine also gives false for a missing charge
 * point or key, a non-hex signature or any thrown exception.
 */
package sk.miderex.it.checkbill.service;

import de.emsyc.pack.ecc.ECC_ECC_ANSIp192r1;

import java.util.Arrays;

import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.util.CheckBillLogger;
import sk.miderex.it.checkbill.util.ConvertUtil;

public class SignatureServiceImpl implements SignatureService {

  private static SignatureServiceImpl ourInstance = new SignatureServiceImpl();

  public static SignatureServiceImpl getInstance() {
    return ourInstance;
  }

  private SignatureServiceImpl() {
  }

  @Override
  public boolean validSignature1(ChargingPosition chargingPosition) {
    if (chargingPosition != null) {
      if (chargingPosition.getOrigSignature1() != null &&
              !chargingPosition.getOrigSignature1().equalsIgnoreCase("")) {
        return validSignature(chargingPosition, true);
      }
    }
    return false;
  }

  @Override
  public boolean validSignature2(ChargingPosition chargingPosition) {
    if (chargingPosition != null) {
      if (chargingPosition.getOrigSignature2() != null &&
              !chargingPosition.getOrigSignature2().equalsIgnoreCase("")) {
        return validSignature(chargingPosition, false);
      }
    }
    return false;
  }

  /**
   * Exceptions from conversion or verification are logged and leave the result false, so a caller
   * cannot tell a bad signature from a failed check.
   */
  private boolean validSignature(ChargingPosition chargingPosition, Boolean isSignature1) {
    boolean isSignatureOK = false;
    if (chargingPosition.getChargePoint() != null) {
      if (chargingPosition.getChargePoint().getPublicKey() != null) {
        try {
          byte[] encKey; // public key
          byte dataHash[];
          byte[] sigToVerify;
          if (isSignature1) {
            dataHash = chargingPosition.getPositionAsByteArrayForSignature1();
            // prevod z hexa na reálne číslo/bajt
            if (ConvertUtil.isHexadecimal(chargingPosition.getOrigSignature1())) {
              // Arrays.copyOf in the next step pads with zero bytes if the decoded signature is
              // shorter than 48 and drops anything past that length.
              sigToVerify = ConvertUtil.convertHexToByteArray(chargingPosition.getOrigSignature1(), 50);
              // budem mat 48 bytov
              sigToVerify = Arrays.copyOf(sigToVerify, 48);
            } else {
              // zle data, nie je to hexadecimal
              return false;
            }
          } else {
            dataHash = chargingPosition.getPositionAsByteArrayForSignature2();
            // prevod z hexa na reálne číslo/bajt
            if (ConvertUtil.isHexadecimal(chargingPosition.getOrigSignature2())) {
              sigToVerify = ConvertUtil.convertHexToByteArray(chargingPosition.getOrigSignature2(), 50);
              // budem mat 48 bytov
              sigToVerify = Arrays.copyOf(sigToVerify, 48);
            } else {
              // zle data, nie je to hexadecimal
              return false;
            }
          }
          // prevod z hexa na reálne číslo/bajt
          encKey = ConvertUtil.convertHexToByteArray(chargingPosition.getChargePoint().getPublicKey());
          // verifikuj
          ECC_ECC_ANSIp192r1 ecc_ecc_ansIp192r1 = new ECC_ECC_ANSIp192r1();
          // Returns the verifier's verdict for the position's byte array, the 48-byte signature
          // and the hex-decoded key.
          isSignatureOK = ecc_ecc_ansIp192r1.isSigOk(dataHash, sigToVerify, encKey);
        } catch (Exception e) {
          CheckBillLogger.getInstance().error(e);
        }
        return isSignatureOK;
      }
    }
    return false;
  }


}
