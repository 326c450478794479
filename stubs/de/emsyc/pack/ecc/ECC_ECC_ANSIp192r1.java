/*
 * STAND-IN: a replacement for the outside ECC library of this class name, which no package
 * registry serves. It does real ECDSA over the ANSI X9.62 prime192v1 (secp192r1) curve through
 * BouncyCastle, with only the members the program calls. The hash bytes are signed as given.
 * Keys: the public key is 0x04 followed by X and Y (49 bytes), the "short" key is X and Y (48
 * bytes). Signatures are r and s, 24 bytes each.
 */
package de.emsyc.pack.ecc;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

public class ECC_ECC_ANSIp192r1 {

    private static final X9ECParameters CURVE = ECNamedCurveTable.getByName("prime192v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private static final int FIELD_SIZE = 24;

    private ECPrivateKeyParameters privateKey;
    private ECPublicKeyParameters publicKey;

    public void createKeys() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        privateKey = (ECPrivateKeyParameters) keyPair.getPrivate();
        publicKey = (ECPublicKeyParameters) keyPair.getPublic();
    }

    public byte[] getPrivateKey() {
        return BigIntegers.asUnsignedByteArray(FIELD_SIZE, privateKey.getD());
    }

    public byte[] getPublicKey() {
        return publicKey.getQ().getEncoded(false);
    }

    public byte[] sign(byte[] hash) {
        ECDSASigner signer = new ECDSASigner();
        signer.init(true, new ParametersWithRandom(privateKey, new SecureRandom()));
        BigInteger[] signature = signer.generateSignature(hash);
        return Arrays.concatenate(BigIntegers.asUnsignedByteArray(FIELD_SIZE, signature[0]),
                BigIntegers.asUnsignedByteArray(FIELD_SIZE, signature[1]));
    }

    /**
     * Checks a signature with this object's own public key.
     */
    public boolean verify(byte[] hash, byte[] signature) {
        return verify(hash, signature, publicKey);
    }

    /**
     * Checks a signature with the given short public key (X and Y).
     */
    public boolean isSigOk(byte[] hash, byte[] signature, byte[] shortPublicKey) {
        byte[] encodedKey = Arrays.prepend(shortPublicKey, (byte) 0x04);
        return verify(hash, signature, new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(encodedKey), DOMAIN));
    }

    private static boolean verify(byte[] hash, byte[] signature, ECPublicKeyParameters key) {
        if (signature == null || signature.length < 2 * FIELD_SIZE) {
            return false;
        }
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, FIELD_SIZE));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, FIELD_SIZE, 2 * FIELD_SIZE));
        ECDSASigner verifier = new ECDSASigner();
        verifier.init(false, key);
        return verifier.verifySignature(hash, r, s);
    }
}
