/*
 * Checks ChargingPosition.parseRow on rows of the example charging data file and on hand-made bad
 * rows.
 */
package sk.miderex.it.checkbill.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import sk.miderex.it.checkbill.CheckRun;

public class ChargingPositionTest {

    @Test
    public void endRowIsDecoded() throws Exception {
        List<String> rows = Files.readAllLines(CheckRun.example("chargingData_copy.csv").toPath());
        ChargingPosition start = ChargingPosition.parseRow(rows.get(3), 4);
        ChargingPosition end = ChargingPosition.parseRow(rows.get(5), 6);

        assertEquals(ErrorTyp.none, end.getErrorTyp());
        assertEquals(ChargingPosition.Typ.end, end.getTyp());
        // compareTo ignores scale, so 112345.6 matches 112345.60 here where equals would not.
        assertEquals(0, new BigDecimal("112345.6").compareTo(end.getValue()));
        assertEquals("CONTRACT-A", end.getContractId());
        assertEquals("CP-001", end.getChargerPointNr());
        assertEquals(start.getTime(), end.getStartTime());
        // 3600000 milliseconds, one hour.
        assertEquals(Integer.valueOf(3600000), end.getLocalOffset());
        assertNull(start.getContractId());
    }

    @Test
    public void badRowsCollectTheirErrors() {
        ChargingPosition shortRow = ChargingPosition.parseRow("00;08050E422D98967F0001", 7);
        assertEquals(ErrorTyp.error, shortRow.getErrorTyp());
        // startsWith because further messages may follow the first after '|'.
        assertTrue(shortRow.getErrorMsg().startsWith("(7)" + Base.getMessages("msg.error.1.A1-A3")));

        ChargingPosition wrongFields = ChargingPosition.parseRow(
                "01;08050E422D98967F0001;1051E86A;60;121;08;0100011100FE;1E;FF;9005100000000000;0001;", 8);
        assertEquals(ErrorTyp.error, wrongFields.getErrorTyp());
        // Two field errors give one message: the row number prefix once, then both texts joined by
        // '|'.
        assertEquals("(8)" + Base.getMessages("msg.error.control.and.covert.offset.season") + "|"
                + Base.getMessages("msg.error.control.and.covert.OBIS"), wrongFields.getErrorMsg());
    }
}
