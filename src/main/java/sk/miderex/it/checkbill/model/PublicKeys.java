/*
 * Reads the public keys file header: when row 2 has all four fields, the file signature and the
 * public key hex are kept; otherwise the object carries the header error and both stay null.
 */
package sk.miderex.it.checkbill.model;

/**
 * Header of the public keys file: the file signature and the public key that made it.
 */
public class PublicKeys extends Base {

    private ErrorTyp errorTyp = ErrorTyp.none;
    private String errorMsg;
    private String signature;
    private String publicKey;

    public static PublicKeys parseHeader(String header) {
        PublicKeys publicKeys = new PublicKeys();
        String[] fields = getSignatureRow(header);
        if (fields == null) {
            publicKeys.errorTyp = ErrorTyp.error;
            publicKeys.errorMsg = getMessages("msg.error.header");
        } else {
            // Fields 1 and 3 of the signature row; the label and field 2 are not kept.
            publicKeys.signature = fields[1];
            publicKeys.publicKey = fields[3];
        }
        return publicKeys;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSignature() {
        return signature;
    }

    public ErrorTyp getErrorTyp() {
        return errorTyp;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
