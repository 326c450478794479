/*
 * Parses one semicolon-separated row of charging meter data into a position, checks and converts
 * its hex and integer fields, and rebuilds the byte layouts whose hashes are compared with the
 * row's signatures. parseRow splits the row and hands the raw strings to the private constructor,
 * which always runs controlAndConvertData. Each failed check sets errorTyp to error and appends a
 * message, so one position can carry several messages. The raw "orig" strings are kept next to the
 * converted values because both signature methods build their layouts from the raw hex, not from
 * the converted fields. The nested Mapper rebuilds a position from a database row, including an
 * optional joined charge point, without running validation again.
 */
package sk.miderex.it.checkbill.model;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import org.springframework.jdbc.core.RowMapper;

import sk.miderex.it.checkbill.util.CheckBillLogger;
import sk.miderex.it.checkbill.util.ConvertUtil;
import sk.miderex.it.checkbill.util.HashUtil;

/**
 * One instance per data row; parsing and conversion only ever move errorTyp from none to error,
 * never back.
 */
public class ChargingPosition extends Base {
    /**
     * Column indexes into the split row; indexes 0 to 11 are read from every accepted row, 12 to
     * 15 only from rows of at least 16 fields.
     */
    private static final int POS_ORIGTYP = 0;
    private static final int POS_ORIGSERVERID = 1;
    private static final int POS_ORIGTIME = 2;
    private static final int POS_ORIGLOCALOFFSET = 3;
    private static final int POS_ORIGSEASONOFFSET = 4;
    private static final int POS_ORIGSTATEWORD = 5;
    private static final int POS_ORIGOBIS = 6;
    private static final int POS_ORIGUNIT = 7;
    private static final int POS_ORIGSCALE = 8;
    private static final int POS_ORIGVALUE = 9;
    private static final int POS_ORIGLOGBOOKINDEX = 10;
    private static final int POS_ORIGSIGNATURE1 = 11;
    private static final int POS_ORIGCONTRACTID = 12;
    private static final int POS_ORIGSTARTTIME = 13;
    private static final int POS_ORIGCHARGERPOINTNR = 14;
    private static final int POS_ORIGSIGNATURE2 = 15;
    /**
     * Minimum field count for a row to be read at all; a shorter row gets an error and keeps every
     * orig value null.
     */
    private static final int ROW_DATA_LENGTH = 12;
    /**
     * Field count from which contract id, start time, charger point number and second signature
     * are read; rows of 12 to 15 fields leave those four null.
     */
    private static final int LAST_ROW_DATA_LENGTH = 16;
    /**
     * Only an OBIS field equal to this, ignoring case, passes validation; its 12 hex characters
     * fill the six OBIS bytes of both signature layouts.
     */
    private static final String OBIS_CONSTANT = "0100011100FF";

    private ErrorTyp errorTyp = ErrorTyp.none;
    /**
     * Holds the accumulated messages without the row prefix; getErrorMsg adds that prefix when
     * read.
     */
    private String errorMsg;
    private int rowNumber;
    private int fkRowNumberChargingSession;
    private Typ typ;
    private ChargePoint chargePoint;
    private String counterNr;
    /**
     * Set from origTime as Unix seconds, with no offsets applied; stays null when origTime fails
     * the hex check or the conversion.
     */
    private Date time;
    private Unit unit;
    /**
     * Power of ten applied to value; -1 when origScale is FF, otherwise left at the default 0.
     */
    private int scale;
    private BigDecimal value;
    private Date startTime;
    private String contractId;
    /**
     * Offsets are kept in milliseconds, converted from the minutes in the orig strings, and stay
     * null when the orig text is not an integer.
     */
    private Integer localOffset;
    private Integer seasonOffset;
    private String chargerPointNr;

    /*
     * ORIG VALUES
     */
    private String origContractId;
    /**
     * Raw text exactly as split from the row; the signature methods read these fields, not the
     * converted ones.
     */
    private String origTyp;
    private String origServerId;
    private String origTime;
    private String origLocalOffset;
    private String origSeasonOffset;
    private String origUnit;
    private String origScale;
    private String origValue;
    private String origLogBookIndex;
    private String origStateWord;
    private String origOBIS;
    private String origSignature1;
    private String origSignature2;
    private String origStartTime;
    private String origChargerPointNr;

    public void setTyp(Typ typ) {
        this.typ = typ;
    }

    /**
     * Position kind keyed by the two-character code in the row's first field; only end positions
     * have their contract id, start time and charger point number checked and converted.
     */
    public static enum Typ {
        start("00"),
        peak("01"),
        end("FF");

        private String text;

        Typ(String text){
            this.text = text;
        }
        public String getText(){
            return this.text;
        }

        /**
         * Matches the code ignoring case, so "ff" finds end; null or an unknown code returns null,
         * which controlAndConvertData reports as an error.
         */
        public static Typ fromString(String text) {
            if (text != null) {
                for (Typ b : Typ.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Measurement unit keyed by its row code; Wh is the only constant, so any other unit code
     * fails validation.
     */
    public static enum Unit {
        Wh("1E", 0);

        private String text;
        private int scale;
        Unit(String text, int scale){
            this.text = text;
            this.scale = scale;
        }

        public int getScale() {
            return scale;
        }

        public String getText(){
            return this.text;
        }

        public static Unit fromString(String text) {
            if (text != null) {
                for (Unit b : Unit.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Returns a position for every input, never null: a short row or an exception while splitting
     * still yields one marked as error, and its constructor still runs the checks on the null
     * fields, adding their own messages.
     */
    public static ChargingPosition parseRow(String row, int rowNumber) {
        String errorMsg = "";
        ErrorTyp errorTyp = ErrorTyp.none;
        String origContractId = null;
        String origTyp = null;
        String origServerId = null;
        String origTime = null;
        String origLocalOffset = null;
        String origSeasonOffset = null;
        String origUnit = null;
        String origScale = null;
        String origValue = null;
        String origLogBookIndex = null;
        String origStateWord = null;
        String origOBIS = null;
        String origSignature1 = null;
        String origSignature2 = null;
        String origStartTime = null;
        String origChargerPointNr = null;

        try {
            // Limit -1 keeps trailing empty fields, so "a;b;" gives three fields where the default
            // split gives two; this matters for the 12 and 16 field thresholds.
            String[] rowData = row.split(";", -1);
            // A row under 12 fields is not read partially; every orig value stays null.
            if (rowData == null || !(rowData.length >= ROW_DATA_LENGTH)) {
                errorTyp = ErrorTyp.error;
                errorMsg = getMessages("msg.error.1.A1-A3");
            } else {
                origTyp = rowData[POS_ORIGTYP];
                origTime = rowData[POS_ORIGTIME];
                origLocalOffset = rowData[POS_ORIGLOCALOFFSET];
                origSeasonOffset = rowData[POS_ORIGSEASONOFFSET];
                origStateWord = rowData[POS_ORIGSTATEWORD];
                origServerId = rowData[POS_ORIGSERVERID];
                origUnit = rowData[POS_ORIGUNIT];
                origScale = rowData[POS_ORIGSCALE];
                origValue = rowData[POS_ORIGVALUE];
                origLogBookIndex = rowData[POS_ORIGLOGBOOKINDEX];
                origOBIS = rowData[POS_ORIGOBIS];
                origSignature1 = rowData[POS_ORIGSIGNATURE1];
                // Fields beyond the sixteenth are ignored.
                if (rowData.length >= LAST_ROW_DATA_LENGTH) {
                    origSignature2 = rowData[POS_ORIGSIGNATURE2];
                    origStartTime = rowData[POS_ORIGSTARTTIME];
                    origChargerPointNr = rowData[POS_ORIGCHARGERPOINTNR];
                    origContractId = rowData[POS_ORIGCONTRACTID];
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null row reaching split, becomes an error position instead
            // of propagating to the caller.
            errorTyp = ErrorTyp.error;
            errorMsg = getMessages("msg.error.create.position");
            CheckBillLogger.getInstance().error(e);
        }

        // Validation runs inside the constructor, so the returned position already holds converted
        // values and all messages.
        return new ChargingPosition(
                rowNumber, errorTyp, errorMsg,
                //ORIG VALUES
                origContractId, origTyp, origServerId, origTime, origLocalOffset,
                origSeasonOffset, origUnit, origScale, origValue, origLogBookIndex,
                origStateWord, origOBIS, origSignature1, origSignature2, origStartTime,
                origChargerPointNr);
    }

    /**
     * Stores the raw strings before converting because controlAndConvertData reads only the orig
     * fields; an exception escaping it is logged and recorded as one more message, while values
     * converted before the failure are kept.
     */
    private ChargingPosition(
            int rowNumber, ErrorTyp errorTyp, String errorMsg,
            String origContractId, String origTyp, String origServerId, String origTime, String origLocalOffset,
            String origSeasonOffset, String origUnit, String origScale, String origValue,
            String origLogBookIndex, String origStateWord, String origOBIS,
            String origSignature1, String origSignature2, String origStartTime, String origChargerPointNr){
        this.rowNumber = rowNumber;
        this.errorTyp = errorTyp;
        this.errorMsg = errorMsg;

        //ORIG VALUES
        this.origContractId = origContractId;
        this.origTyp = origTyp;
        this.origServerId = origServerId;
        this.origTime = origTime;
        this.origLocalOffset = origLocalOffset;
        this.origSeasonOffset = origSeasonOffset;
        this.origUnit = origUnit;
        this.origScale = origScale;
        this.origValue = origValue;
        this.origLogBookIndex = origLogBookIndex;
        this.origStateWord = origStateWord;
        this.origOBIS = origOBIS;
        this.origSignature1 = origSignature1;
        this.origSignature2 = origSignature2;
        this.origStartTime = origStartTime;
        this.origChargerPointNr = origChargerPointNr;

        try {
            this.controlAndConvertData();

        } catch (Exception e) {
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.convert.data.from.orig.format"));
            CheckBillLogger.getInstance().error(e);
        }
    }

    /**
     * Runs the checks in a fixed order and keeps going after a failure, so one bad field does not
     * hide the others. Later steps rely on earlier results: value uses scale, and the last three
     * blocks run only when typ was parsed as end.
     */
    private void controlAndConvertData() {
        // Kept false, so every "if (stopAfterAError) return" is skipped and execution moves on to
        // the next field.
        Boolean stopAfterAError = false;

        this.typ = Typ.fromString(this.origTyp);
        if(this.typ == null){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.position.typ"));
            if(stopAfterAError) return;
        }

        // Server id, state word and log book index are only checked as hex; their raw text is used
        // unchanged in the signature layouts.
        if(!ConvertUtil.isHexadecimal(this.origServerId)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.server.id"));
            if(stopAfterAError) return;
        }

        if(!ConvertUtil.isHexadecimal(this.origTime)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.timestamp.unix"));
            if(stopAfterAError) return;
        } else {
            try {
                // The hex holds Unix seconds in little-endian byte order, so the bytes are
                // reversed before parsing: 78563412 becomes 12345678, which is 305419896 seconds
                // and a Date at 305419896000 ms.
                String reversedTime = ConvertUtil.convertByteToHex(
                        ConvertUtil.reverse(ConvertUtil.convertHexToByteArray(this.origTime)) );
                this.time = new Date(Long.parseLong(reversedTime, 16) * 1000);
            } catch (Exception e) {
                this.errorTyp = ErrorTyp.error;
                this.setErrorMsg(getMessages("msg.error.control.and.covert.timestamp.unix"));
                CheckBillLogger.getInstance().error(e);
                if(stopAfterAError) return;
            }
        }

        if(!ConvertUtil.isInteger(this.origLocalOffset)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.offset.local.time"));
            if(stopAfterAError) return;
        } else {
            try {
                // Minutes to milliseconds: "60" becomes 3600000.
                this.localOffset = 60000 * Integer.parseInt(this.origLocalOffset);
            } catch (Exception e) {
                this.errorTyp = ErrorTyp.error;
                this.setErrorMsg(getMessages("msg.error.control.and.covert.offset.local.time"));
                CheckBillLogger.getInstance().error(e);
                if(stopAfterAError) return;
            }
        }

        //localOffset, seasonOffset
        if(this.localOffset != null && (
                this.localOffset < -86400000 || this.localOffset > 86400000
        )){
            // The accepted range is one day either way, -1440 to 1440 minutes; a null offset from
            // a failed parse skips this check because its message was already added.
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.offset.local.time"));
            if(stopAfterAError) return;
        }

        if(!ConvertUtil.isInteger(this.origSeasonOffset)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.offset.season"));
            if(stopAfterAError) return;
        } else {
            try {
                this.seasonOffset = 60000 * Integer.parseInt(this.origSeasonOffset);
            } catch (Exception e) {
                this.errorTyp = ErrorTyp.error;
                this.setErrorMsg(getMessages("msg.error.control.and.covert.offset.season"));
                CheckBillLogger.getInstance().error(e);
                if(stopAfterAError) return;
            }
        }

        if(this.seasonOffset != null && (
                this.seasonOffset < 0 || this.seasonOffset > 7200000
        )){
            // Season offset must lie between 0 and 120 minutes (0 to 7200000 ms); a value such as
            // -60 fails here.
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.offset.season"));
            if(stopAfterAError) return;
        }

        if(!ConvertUtil.isHexadecimal(this.origStateWord)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.state.word"));
            if(stopAfterAError) return;
        }

        // The null test comes first so equalsIgnoreCase is never called on null.
        if(this.origOBIS == null || !this.origOBIS.equalsIgnoreCase(OBIS_CONSTANT)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.OBIS"));
            if(stopAfterAError) return;
        }

        //origUnit
        try {
            this.unit = Unit.fromString(this.origUnit);
        } catch (Exception e) {
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.1.H1-H3"));
            if(stopAfterAError) return;
        }
        // fromString returns null for an unknown code instead of throwing, so this null test is
        // what rejects an unknown unit.
        if(this.unit == null){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.1.H1-H3"));
            if(stopAfterAError) return;
        }

        //origScale
        if(this.origScale != null && this.origScale.equalsIgnoreCase("FF")){
            // Only FF is accepted and means -1, one decimal place; any other scale leaves scale at
            // 0, and the value below is then not scaled.
            this.scale = -1;
        }else {
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.1.I1-I3"));
            if(stopAfterAError) return;
        }

        //origValue
        if(!ConvertUtil.isHexadecimal(this.origValue)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.value"));
            if(stopAfterAError) return;
        } else {
            try {
                // Same little-endian reversal as the time: 0A00000000000000 reads as 10, and
                // scaleByPowerOfTen(-1) turns it into 1.0.
                String reverseValue = ConvertUtil.convertByteToHex(
                        ConvertUtil.reverse(ConvertUtil.convertHexToByteArray(this.origValue)) );

                this.value = new BigDecimal(new BigInteger(reverseValue, 16));
                this.value = this.value.scaleByPowerOfTen(this.scale);
            } catch (Exception e) {
                this.errorTyp = ErrorTyp.error;
                // This message gets the field name and the exception text as arguments.
                this.setErrorMsg(getMessages(
                        "msg.error.convert.data.from.orig.format",
                        new String[]{"origValue", e.toString()}
                ));
                CheckBillLogger.getInstance().error(e);
                if(stopAfterAError) return;
            }
        }

        //origLogBookIndex
        if(!ConvertUtil.isHexadecimal(this.origLogBookIndex)){
            this.errorTyp = ErrorTyp.error;
            this.setErrorMsg(getMessages("msg.error.control.and.covert.OBIS"));
            if(stopAfterAError) return;
        }

        //contractId -> have to control because we haven't check in parsing
        if(this.typ == Typ.end) {
            // Only end positions must carry a contract id; for start and peak rows these fields
            // may be null and are left alone.
            if (!ConvertUtil.isHexadecimal(this.origContractId)) {
                this.errorTyp = ErrorTyp.error;
                this.setErrorMsg(getMessages("msg.error.control.and.covert.contract.id"));
                if (stopAfterAError) return;
            } else {
                // The hex is decoded to bytes and turned into text with the platform default
                // charset, since no charset is passed.
                this.contractId = new String(ConvertUtil.convertHexToByteArray(this.origContractId));
            }
        }

        //startTime -> have to control because we haven't check in parsing
        if(this.typ == Typ.end) {
            if (!ConvertUtil.isHexadecimal(this.origStartTime)) {
                this.errorTyp = ErrorTyp.error;
                this.setErrorMsg(getMessages("msg.error.control.and.covert.start.timestamp.unix"));
                if (stopAfterAError) return;
            } else {
                try {
                    String reversedStartTime = ConvertUtil.convertByteToHex(
                            ConvertUtil.reverse(ConvertUtil.convertHexToByteArray(this.origStartTime)) );
                    // Start time uses the same little-endian seconds as time and is stored without
                    // offsets; offsets are applied only in createTimeForSignature.
                    this.startTime = new Date(Long.parseLong(reversedStartTime, 16) * 1000);
                } catch (Exception e) {
                    this.errorTyp = ErrorTyp.error;
                    this.setErrorMsg(getMessages("msg.error.control.and.covert.start.timestamp.unix"));
                    CheckBillLogger.getInstance().error(e);
                    if(stopAfterAError) return;
                }
            }
        }

        //chargerPointNr -> have to control because we haven't check in parsing
        if (this.typ == Typ.end){
            if (!ConvertUtil.isHexadecimal(this.origChargerPointNr)){
                this.errorTyp = ErrorTyp.error;
                this.setErrorMsg(getMessages("msg.error.control.and.covert.charger.point.nr"));
                if (stopAfterAError) return;
            } else {
                // Decoded to text the same way as the contract id.
                this.chargerPointNr = new String(ConvertUtil.convertHexToByteArray(this.origChargerPointNr));
            }
        }


    }

    /**
     * Not filled by parsing; set by the caller or, when joined columns are present, by Mapper.
     */
    public ChargePoint getChargePoint() {
        return chargePoint;
    }

    public void setChargePoint(ChargePoint chargePoint) {
        this.chargePoint = chargePoint;
    }

    public String getCounterNr() {
        return counterNr;
    }

    public void setCounterNr(String counterNr) {
        this.counterNr = counterNr;
    }

    public ErrorTyp getErrorTyp() {
        return errorTyp;
    }

    public void setErrorTyp(ErrorTyp errorTyp) {
        this.errorTyp = errorTyp;
    }

    /**
     * Prefixes the row number to a non-empty message: row 7 with "Bad value" reads "(7)Bad value";
     * null or empty is returned as is.
     */
    public String getErrorMsg() {
        if(this.errorMsg != null && !this.errorMsg.equalsIgnoreCase("")){
            return "(" + this.rowNumber + ")" +this.errorMsg;
        }
        return this.errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        // Messages accumulate instead of replacing one another.
        this.errorMsg = joinErrorMsg(this.errorMsg, errorMsg);
    }

    /**
     * Vytvorí najprv z dát pole ktoré bude obsahovať tieto dáta, 48 B
     */
    public byte[] getPositionAsByteArrayForSignature1() throws IndexOutOfBoundsException {
        //don't care about missing signature2, because will be still empty
        // but need all other data
        if(!ConvertUtil.isHexadecimal(
                origServerId + origTime +
                origStateWord + origOBIS +
                origUnit + origScale +
                origValue + origLogBookIndex)){
            // One check covers all eight concatenated fields; if any is not hex the layout cannot
            // be built and null is returned, which callers must handle.
            return null;
        }

        // The fields fill bytes 0 to 32; bytes 33 to 47 stay zero before hashing.
        byte[] chain = new byte[48];

        //Server ID 0;10
        chain = ConvertUtil.copyArrayToArray(
                chain, 0,
                ConvertUtil.convertHexToByteArray(this.origServerId, 10));

        //Time 10;14
        String timeForSignature = this.createTimeForSignature(this.origTime, this.origLocalOffset, this.origSeasonOffset);
        // The time bytes are the offset-adjusted value from createTimeForSignature, not origTime
        // as read; if that conversion fails it returns an empty string.
        chain = ConvertUtil.copyArrayToArray(
                chain, 10,
                ConvertUtil.convertHexToByteArray(timeForSignature, 4));

        //Status Word 14;15
        chain = ConvertUtil.copyArrayToArray(
                chain, 14,
                ConvertUtil.convertHexToByteArray(this.origStateWord, 1));

        //OBIS c1.8.0 15;21
        chain = ConvertUtil.copyArrayToArray(
                chain, 15,
                ConvertUtil.convertHexToByteArray(this.origOBIS, 6));

        //Unit of measurement 21;22
        chain = ConvertUtil.copyArrayToArray(
                chain, 21,
                ConvertUtil.convertHexToByteArray(this.origUnit, 1));

        //Scale factor 22;23
        chain = ConvertUtil.copyArrayToArray(
                chain, 22,
                ConvertUtil.convertHexToByteArray(this.origScale, 1));

        //Value 23;31
        chain = ConvertUtil.copyArrayToArray(
                chain, 23,
                ConvertUtil.convertHexToByteArray(this.origValue, 8));

        //Datalogger entry index 31;33
        chain = ConvertUtil.copyArrayToArray(
                chain, 31,
                ConvertUtil.convertHexToByteArray(this.origLogBookIndex, 2));

        //podpis- integrita udajov a dostupnost dat
        try {
            //Verify the hash in sig1_hash field of datalogger signature record
            chain = Arrays.copyOf(HashUtil.getHash(chain), 24);
        } catch (NoSuchAlgorithmException e) {
            // If the hash algorithm is unavailable, the trace is printed and the method goes on to
            // return the unhashed 48-byte layout.
            e.printStackTrace();
        }
        // Normally the first 24 bytes of the digest, or the digest zero-padded to 24 if shorter,
        // for comparison with the hash in the first signature.
        return chain;
    }

    /**
     * Use data whole position to create hash and compare with value in signature_2
     * Verify the hash in sig2_hash field of transactional signature record
     */
    public byte[] getPositionAsByteArrayForSignature2() throws IndexOutOfBoundsException {
        //Don't care if signature2 is correct or empty
        if(!ConvertUtil.isHexadecimal(
                origServerId + origTime +
                origStateWord + origOBIS +
                origUnit + origScale +
                origValue + origLogBookIndex +
                origSignature1 + origContractId +
                origStartTime + origChargerPointNr)){
            // Twelve fields must be hex here, including signature 1, contract id, start time and
            // charger point number; signature 2 is not part of the layout.
            return null;
        }
        // 320-byte layout: bytes 0 to 32 match the first signature layout, followed by signature 1
        // (33 to 82), contract id (83 to 210), start time (211 to 214), charger point number (215
        // to 234) and 85 reserved bytes up to 319.
        byte[] chain = new byte[320];

        //Server ID 0;10
        chain = ConvertUtil.copyArrayToArray(
                chain, 0,
                ConvertUtil.convertHexToByteArray(this.origServerId, 10));

        //Time 10;14
        //It was used unixTime with change timezone
        String timeForSignature =
                this.createTimeForSignature(this.origTime, this.origLocalOffset, this.origSeasonOffset);
        chain = ConvertUtil.copyArrayToArray(
                chain, 10,
                ConvertUtil.convertHexToByteArray(timeForSignature, 4));

        //Status Word 14;15
        chain = ConvertUtil.copyArrayToArray(
                chain, 14,
                ConvertUtil.convertHexToByteArray(this.origStateWord, 1));

        //OBIS c1.8.0 15;21
        chain = ConvertUtil.copyArrayToArray(
                chain, 15,
                ConvertUtil.convertHexToByteArray(this.origOBIS, 6));

        //Unit of measurement 21;22
        chain = ConvertUtil.copyArrayToArray(
                chain, 21,
                ConvertUtil.convertHexToByteArray(this.origUnit, 1));

        //Scale factor 22;23
        chain = ConvertUtil.copyArrayToArray(
                chain, 22,
                ConvertUtil.convertHexToByteArray(this.origScale, 1));

        //Value 23;31
        chain = ConvertUtil.copyArrayToArray(
                chain, 23,
                ConvertUtil.convertHexToByteArray(this.origValue, 8));

        //Datalogger entry index 31;33
        chain = ConvertUtil.copyArrayToArray(
                chain, 31,
                ConvertUtil.convertHexToByteArray(this.origLogBookIndex, 2));

        //ECDSA Signatural over the above longval structure 33;83
        chain = ConvertUtil.copyArrayToArray(
                chain, 33,
                ConvertUtil.convertHexToByteArray(this.origSignature1, 50));

        //Contract ID 83;211
        chain = ConvertUtil.copyArrayToArray(
                chain, 83,
                ConvertUtil.convertHexToByteArray(this.origContractId, 128));

        //Not used in calculation
        chain = ConvertUtil.copyArrayToArray(
                chain, 211,
                ConvertUtil.convertHexToByteArray(this.origStartTime, 4));

        //Start Time 211;215, with the same offsets as Time
        String startTimeForSignature =
                this.createTimeForSignature(this.origStartTime, this.origLocalOffset, this.origSeasonOffset);
        // This write replaces the four bytes at offset 211 written just before, so only the
        // offset-adjusted start time reaches the hash.
        chain = ConvertUtil.copyArrayToArray(
                chain, 211,
                ConvertUtil.convertHexToByteArray(startTimeForSignature, 4));

        //Charger Point Nr 215;235
        chain = ConvertUtil.copyArrayToArray(
                chain, 215,
                ConvertUtil.convertHexToByteArray(this.origChargerPointNr, 20));

        //Reserved is ignored because is empty
        chain = ConvertUtil.copyArrayToArray(
                chain, 235,
                ConvertUtil.convertHexToByteArray("", 85));

        try {
            //Verify the hash in sig2_hash field of transactional signature record
            chain = Arrays.copyOf(HashUtil.getHash(chain), 48);
        } catch (NoSuchAlgorithmException e) {
            // Same fallback as the first layout: without the algorithm, the 320-byte layout itself
            // is returned.
            e.printStackTrace();
        }
        // Digest cut or zero-padded to 48 bytes by Arrays.copyOf.
        return chain;
    }



    /**
     * Reverses the little-endian hex seconds into a number, adds both offsets converted from
     * minutes to seconds, then reverses back. Example: 00000060 reads as 0x60000000; local 60 and
     * season 0 add 3600, giving 0x60000E10, returned as the bytes 10 0E 00 60. Offsets are parsed
     * again here from the orig strings, independent of the millisecond fields.
     */
    private String createTimeForSignature(String origTime, String origLocalOffset, String origSeasonOffset) {
        // An empty string is what callers receive when any step fails, for example on a
        // non-integer offset.
        String timeForSignature = "";
        try {
            String reversedTime = ConvertUtil.convertByteToHex(
                    ConvertUtil.reverse(ConvertUtil.convertHexToByteArray(origTime)));
            Long reversedTimeLong = Long.parseLong(reversedTime, 16);

            //Add local and season offsets (minutes) before creating the hash
            reversedTimeLong +=
                    (Long.parseLong(origLocalOffset) * 60) +
                    (Long.parseLong(origSeasonOffset) * 60);

            timeForSignature = Long.toString(reversedTimeLong, 16);
            timeForSignature = ConvertUtil.convertByteToHex(
                    ConvertUtil.reverse(ConvertUtil.convertHexToByteArray(timeForSignature)));
        } catch (Exception e) {
            CheckBillLogger.getInstance().error(e);
        }
        return timeForSignature;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public Typ getTyp() {
        return typ;
    }

    public Date getTime() {
        return time;
    }

    public Unit getUnit() {
        return unit;
    }

    public int getScale() {
        return scale;
    }

    public BigDecimal getValue() {
        return value;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getContractId() {
        return contractId;
    }

    /**
     * Milliseconds, not the minutes held in origLocalOffset.
     */
    public Integer getLocalOffset() {
        return localOffset;
    }

    public Integer getSeasonOffset() {
        return seasonOffset;
    }

    public String getOrigContractId() {
        return origContractId;
    }

    public String getOrigTyp() {
        return origTyp;
    }

    public String getOrigServerId() {
        return origServerId;
    }

    public String getOrigTime() {
        return origTime;
    }

    public String getOrigLocalOffset() {
        return origLocalOffset;
    }

    public String getOrigSeasonOffset() {
        return origSeasonOffset;
    }

    public String getOrigUnit() {
        return origUnit;
    }

    public String getOrigScale() {
        return origScale;
    }

    public String getOrigValue() {
        return origValue;
    }

    public String getOrigLogBookIndex() {
        return origLogBookIndex;
    }

    public String getOrigStateWord() {
        return origStateWord;
    }

    public String getOrigOBIS() {
        return origOBIS;
    }

    public String getOrigSignature1() {
        return origSignature1;
    }

    public String getOrigSignature2() {
        return origSignature2;
    }

    public String getOrigStartTime() {
        return origStartTime;
    }

    public String getOrigChargerPointNr() {
        return origChargerPointNr;
    }

    /**
     * Decoded text for end positions; null for other types or when the hex check failed.
     */
    public String getChargerPointNr() {
        return chargerPointNr;
    }

    /**
     * Not set by parsing; assigned by the caller, or read from its column by Mapper.
     */
    public int getFkRowNumberChargingSession() {
        return fkRowNumberChargingSession;
    }

    public void setFkRowNumberChargingSession(int fkRowNumberChargingSession) {
        this.fkRowNumberChargingSession = fkRowNumberChargingSession;
    }

    /**
     * Prints the errorMsg field directly, so without the row prefix that getErrorMsg adds.
     */
    @Override
    public String toString() {
        return "ChargingPosition{" +
                "errorTyp=" + errorTyp +
                ", errorMsg='" + errorMsg + '\'' +
                ", rowNumber=" + rowNumber +
                ", typ=" + typ +
                ", chargerPoint=" + chargePoint +
                ", counterNr='" + counterNr + '\'' +
                ", time=" + time +
                ", unit=" + unit +
                ", scale=" + scale +
                ", value=" + value +
                ", startTime=" + startTime +
                ", contractId='" + contractId + '\'' +
                ", localOffset=" + localOffset +
                ", seasonOffset=" + seasonOffset +
                ", origContractId='" + origContractId + '\'' +
                ", origTyp='" + origTyp + '\'' +
                ", origServerId='" + origServerId + '\'' +
                ", origTime='" + origTime + '\'' +
                ", origLocalOffset='" + origLocalOffset + '\'' +
                ", origSeasonOffset='" + origSeasonOffset + '\'' +
                ", origUnit='" + origUnit + '\'' +
                ", origScale='" + origScale + '\'' +
                ", origValue='" + origValue + '\'' +
                ", origLogBookIndex='" + origLogBookIndex + '\'' +
                ", origStateWord='" + origStateWord + '\'' +
                ", origOBIS='" + origOBIS + '\'' +
                ", origSignature1='" + origSignature1 + '\'' +
                ", origSignature2='" + origSignature2 + '\'' +
                ", origStartTime='" + origStartTime + '\'' +
                ", origChargerPointNr='" + origChargerPointNr + '\'' +
                ", chargerPointNr='" + chargerPointNr + '\'' +
                '}';
    }

    /**
     * Builds a position with only its error type set; no row is parsed and no validation runs.
     */
    public ChargingPosition(ErrorTyp errorTyp) {
        this.errorTyp = errorTyp;
    }

    /**
     * Private and called only by Mapper, which assigns every field directly.
     */
    private ChargingPosition(){

    }

    /**
     * Restores converted and raw values from stored columns without calling controlAndConvertData,
     * so the stored error state is taken as is.
     */
    public static class Mapper implements RowMapper<ChargingPosition> {
        @Override
        public ChargingPosition mapRow(ResultSet resultSet, int i) throws SQLException {
            ChargingPosition chargingPosition = new ChargingPosition();

            chargingPosition.errorTyp = ErrorTyp.fromLevel(resultSet.getInt("errorTyp"));
            // The stored text is what getErrorMsg returned, so the row prefix it added is dropped.
            String errorMsg = resultSet.getString("errorMsg");
            // indexOf returns -1 when there is no ')', so substring(0) keeps the whole text;
            // "(7)Bad value" becomes "Bad value".
            chargingPosition.errorMsg = errorMsg == null || errorMsg.isEmpty() ? errorMsg : errorMsg.substring(errorMsg.indexOf(')') + 1);
            chargingPosition.rowNumber = resultSet.getInt("rowNumber");
            chargingPosition.fkRowNumberChargingSession = resultSet.getInt("fkRowNumberChargingSession");

            // The typ and unit columns are matched as row codes such as FF or 1E, not as enum
            // constant names; any other text gives null.
            chargingPosition.typ = Typ.fromString(resultSet.getString("typ"));
            chargingPosition.counterNr = resultSet.getString("counterNr");
            chargingPosition.time = resultSet.getTimestamp("time");
            chargingPosition.unit = Unit.fromString(resultSet.getString("unit"));
            chargingPosition.scale = resultSet.getInt("scale");
            chargingPosition.value = resultSet.getBigDecimal("value");
            chargingPosition.startTime = resultSet.getTimestamp("startTime");
            chargingPosition.contractId = resultSet.getString("contractId");
            // getInt returns 0 for SQL NULL, so a missing offset comes back as 0, not the null a
            // failed parse leaves.
            chargingPosition.localOffset = resultSet.getInt("localOffset");
            chargingPosition.seasonOffset = resultSet.getInt("seasonOffset");
            chargingPosition.chargerPointNr = resultSet.getString("chargerPointNr");
            //ORIG VALUES
            chargingPosition.origContractId = resultSet.getString("origContractId");
            chargingPosition.origTyp = resultSet.getString("origTyp");
            chargingPosition.origServerId = resultSet.getString("origServerId");
            chargingPosition.origTime = resultSet.getString("origTime");
            chargingPosition.origLocalOffset = resultSet.getString("origLocalOffset");
            chargingPosition.origSeasonOffset = resultSet.getString("origSeasonOffset");
            chargingPosition.origUnit = resultSet.getString("origUnit");
            chargingPosition.origScale = resultSet.getString("origScale");
            chargingPosition.origValue = resultSet.getString("origValue");
            chargingPosition.origLogBookIndex = resultSet.getString("origLogBookIndex");
            chargingPosition.origStateWord = resultSet.getString("origStateWord");
            chargingPosition.origOBIS = resultSet.getString("origOBIS");
            chargingPosition.origSignature1 = resultSet.getString("origSignature1");
            chargingPosition.origSignature2 = resultSet.getString("origSignature2");
            chargingPosition.origStartTime = resultSet.getString("origStartTime");
            chargingPosition.origChargerPointNr = resultSet.getString("origChargerPointNr");

            //JOINS
            if(resultSet.getObject("cp_rowNumber") != null){
                // Built only when the joined cp_rowNumber column is non-null; otherwise
                // chargePoint stays null.
                chargingPosition.chargePoint = new ChargePoint(
                        resultSet.getString("cp_errorMsg"),
                        ErrorTyp.fromLevel(resultSet.getInt("cp_errorTyp")),
                        resultSet.getInt("cp_rowNumber"),
                        resultSet.getString("cp_counterNr"),
                        resultSet.getString("cp_serverId"),
                        resultSet.getString("cp_name"),
                        resultSet.getTimestamp("cp_validFrom"),
                        resultSet.getTimestamp("cp_validTo"),
                        resultSet.getTimestamp("cp_certificateValidTo"),
                        resultSet.getString("cp_publicKey"));
            }
            return chargingPosition;
        }
    }
}
