/*
 * Turns semicolon-separated log records into position objects. A load-profile record becomes a
 * position with meter number, UTC time, scaled reading and the difference to the previous
 * position, which the caller passes back in. Charging-session data arrives as a map from record
 * kind to raw record and becomes a position with contract id, meter number and start and end
 * readings. Hex timestamps are read as seconds since the epoch, and any parse failure is caught
 * and stored as an error message on the returned position instead of being thrown.
 */
package sk.miderex.it.checkbill.service;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sk.miderex.it.checkbill.model.ChargingSession;
import sk.miderex.it.checkbill.pl.Calculate;
import sk.miderex.it.checkbill.pl.CalculateForm;

public class ParseLogs {

    private Log log = LogFactory.getLog(ParseLogs.class);
    private static String newline = System.getProperty("line.separator");

    private static final long serialVersionUID = -3111423667351136672L;

    private CalculateForm calculateForm;

    public ParseLogs(Calculate calculate) {
        this.calculateForm = calculate;
    }

    public List<ChargingSession> parseDataToChargingSessions(String data) {

        List<ChargingSession> chargingSessionList = new ArrayList<>();

        return chargingSessionList;
    }

    /**
     * Each pair of hex digits becomes one character, so "4142" yields "AB" and an empty input
     * yields an empty string. With an odd-length input, substring throws at the last pair, and the
     * parse methods' catch blocks turn that into an error message.
     */
    private static String hexToString(String value) {
        String valueAsString = "";
        // po dvoch hexa znakoch od zaciatku do konca
        for (int i = 0; i < value.length(); i += 2) {
            String tmpValue = value.substring(i, (i + 2));
            valueAsString += (new Character((char)Integer.parseInt(tmpValue, 16))).toString();
        }
        return valueAsString;
    }

    /**
     * A record must split into exactly seven fields: field 0 is the time, field 2 the meter number
     * and field 6 the reading, both numbers in hex. Passing null as lastPosition leaves valueDiff
     * null, which marks the first position of a series.
     */
    private LastprofilPositionInner parseDataToLastprofilPosition(String data, LastprofilPositionInner lastPosition) {

        String[] values = data.split(";"); // zoznam hodnot

        LastprofilPositionInner position = new LastprofilPositionInner();

        if (values.length == 7) {
            try {
                position.counterNumber = values[2];
                // Field 0 counts seconds, so hex "3C" is 60 s and becomes a Date of 60000 ms.
                position.dataTime = new Date(Long.parseLong(values[0], 16) * 1000);
                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                position.dataTimeUtcText = dateFormat.format(position.dataTime);
                // The hex reading is scaled by 1/10000, so "186A0" is 100000 and gives 10.0.
                position.value = new Double(Long.parseLong(values[6], 16)) / 10000;
                // With a previous value of 9.5 and this reading 10.0 the difference is 0.5. If the
                // previous position holds a null value, unboxing throws and the catch records an
                // error instead.
                position.valueDiff = (lastPosition != null ? new Double(Long.parseLong(values[6], 16)) / 10000 - lastPosition.value : null);
            } catch (Exception e) {
                position.errorMsg = "Error by create position e:" + e;
            }
        } else {
            position.errorMsg = "Error data fromat";
        }

        return position;
    }

    /**
     * logMap must hold the POWER_DISCOVERY and METERING_RECEIPT_START records, and also
     * METERING_RECEIPT_END unless onlyStartValues is true. A missing key, a too-short record or
     * bad hex is caught and leaves every field not yet filled as null. Because the end record is
     * read before the start reading, a failure there also leaves startValue, startFaktor and
     * startStatusWort unset.
     */
    private LadesessionPositionInner parseDataToLadesessionPosition(Map<String, String> logMap, Boolean onlyStartValues) {

        String tmpValue;

        LadesessionPositionInner position = new LadesessionPositionInner();

        try {

            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            tmpValue = logMap.get("POWER_DISCOVERY").split(";")[10];
            position.contractId = hexToString(tmpValue);

            tmpValue = logMap.get("METERING_RECEIPT_START").split(";")[14];
            position.counterNumber = hexToString(tmpValue);
            tmpValue = logMap.get("METERING_RECEIPT_START").split(";")[20];
            position.startDataTime = new Date(Long.parseLong(tmpValue, 16) * 1000);
            position.startDataTimeUtcText = dateFormat.format(position.startDataTime);

            if (!onlyStartValues) {
                tmpValue = logMap.get("METERING_RECEIPT_END").split(";")[20];
                position.endDataTime = new Date(Long.parseLong(tmpValue, 16) * 1000);
                position.endDataTimeUtcText = dateFormat.format(position.endDataTime);
                tmpValue = logMap.get("METERING_RECEIPT_END").split(";")[12];
                position.endValue = new Double(Long.parseLong(tmpValue, 16));
                tmpValue = logMap.get("METERING_RECEIPT_END").split(";")[11];
                // A factor field of "FF", in any letter case, maps to 0.1, and any other value
                // maps to 0.
                position.endFaktor = (tmpValue.equalsIgnoreCase("FF") ? 0.1 : 0);
                tmpValue = logMap.get("METERING_RECEIPT_END").split(";")[18];
                position.endStatusWort = tmpValue;
            }

            tmpValue = logMap.get("METERING_RECEIPT_START").split(";")[12];
            position.startValue = new Double(Long.parseLong(tmpValue, 16));
            tmpValue = logMap.get("METERING_RECEIPT_START").split(";")[11];
            position.startFaktor = (tmpValue.equalsIgnoreCase("FF") ? 0.1 : 0);
            tmpValue = logMap.get("METERING_RECEIPT_START").split(";")[12];
            position.startValue = new Double(Long.parseLong(tmpValue, 16));
            tmpValue = logMap.get("METERING_RECEIPT_START").split(";")[18];
            position.startStatusWort = tmpValue;
        } catch (Exception e) {
            position.errorMsg = "Error by create position e:" + e;
        }

        return position;
    }

    /**
     * Holds one charging session parsed from its log records; the constants are the map keys, and
     * faktor is not set by the parser.
     */
    private class LadesessionPositionInner {

        // kluce
        static final String POWER_DISCOVERY = "POWER_DISCOVERY";
        static final String SESSION_START = "SESSION_START";
        static final String METERING_RECEIPT_START = "METERING_RECEIPT_START";
        static final String SESSION_END = "SESSION_END";
        static final String METERING_RECEIPT_END = "METERING_RECEIPT_END";

        // values no db
        String errorMsg = null;
        String contractId = null;
        String counterNumber = null;
        Date startDataTime = null;
        String startDataTimeUtcText = null;
        Date endDataTime = null;
        String endDataTimeUtcText = null;
        Double startValue = null;
        Double endValue = null;
        Double startFaktor = null;
        Double endFaktor = null;
        String startStatusWort = null;
        String endStatusWort = null;
        // values from db
        Double faktor = null;

        /**
         * Lists the parsed fields with labels; errorMsg and faktor are left out.
         */
        @Override
        public String toString() {
            DecimalFormat df = new DecimalFormat("#.####");
            return "contractId >> " + contractId
                    + " counterNumber >> " + counterNumber
                    + " startDataTimeUtcText >> " + startDataTimeUtcText
                    + " endDataTimeUtcText >> " + endDataTimeUtcText
                    + " startValue >> " + startValue
                    + " endValue >> " + endValue
                    + " startFaktor >> " + startFaktor
                    + " endFaktor >> " + endFaktor
                    + " startStatusWort >> " + startStatusWort
                    + " endStatusWort >> " + endStatusWort;
        }
    }

    /**
     * Holds one load-profile record; valueDiff stays null for the first record of a series or when
     * parsing failed before it was computed.
     */
    private class LastprofilPositionInner {

        String errorMsg = null;
        String counterNumber = null;
        Date dataTime = null;
        String dataTimeUtcText = null;
        Double value = null;
        Double valueDiff = null;

        /**
         * Joins the fields with spaces, showing the difference with at most four decimals, so
         * 0.123456 prints as 0.1235; a null difference prints as "null".
         */
        @Override
        public String toString() {
            DecimalFormat df = new DecimalFormat("#.####");
            return counterNumber
                    + " " + dataTimeUtcText
                    + " " + (valueDiff == null ? null : df.format(valueDiff))
                    + " " + value;
        }
    }

    private class LogResult {
        String message = null;
        String data = null;
    }
}
