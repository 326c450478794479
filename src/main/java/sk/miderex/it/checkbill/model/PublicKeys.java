package sk.miderex.it.checkbill.model;

/**
 * Header of the public keys file: the file signature and the public key that made it.
 */
public class PublicKeys extends Base {

    private ErrorTyp errorTyp = ErrorTyp.none;
    private String errorMsg;
    private String signature;
    private String publicKey;

    /**
     * The header is rows 1 to 3 joined by ROW_SPLITTER; row 2 must hold
     * label;file signature;public key;public key hex.
     */
    public static PublicKeys parseHeader(String header) {
        PublicKeys publicKeys = new PublicKeys();
        String[] rows = header.split(ROW_SPLITTER);
        String[] fields = rows.length < 3 ? new String[0] : rows[1].split(";");
        if (fields.length < 4) {
            publicKeys.errorTyp = ErrorTyp.error;
            publicKeys.errorMsg = getMessages("msg.error.header");
        } else {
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
