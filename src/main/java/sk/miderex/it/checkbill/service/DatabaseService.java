/*
 * Keeps one H2 database per process behind a singleton, holding file keys, charge point public
 * keys, charging sessions and their charging positions. initDatabase has to run before any query
 * or insert, because it builds the JdbcTemplate and NamedParameterJdbcTemplate the other methods
 * use and resets the charge point cache. The bulk insert methods write each list as one JDBC
 * batch. The page methods build their WHERE clause through addFilterAndAddParams, so a count and
 * the page it describes select the same rows. loadChargingSessionPage then attaches the stored
 * positions to their sessions in memory before handing the list to the Paginator.
 */
package sk.miderex.it.checkbill.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.DeleteDbFiles;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import sk.miderex.it.checkbill.model.ChargePoint;
import sk.miderex.it.checkbill.model.ChargingPosition;
import sk.miderex.it.checkbill.model.ChargingSession;
import sk.miderex.it.checkbill.util.Cache;
import sk.miderex.it.checkbill.util.Paginator;
import sk.miderex.it.checkbill.util.ReadWriteTextFile;

public class DatabaseService {

    private Log log = LogFactory.getLog(DatabaseService.class);

    /**
     * Created when the class loads; the private constructor below means getInstance always returns
     * this one object.
     */
    static DatabaseService ourInstance = new DatabaseService();
    private JdbcTemplate jdbcTemplate;

    private NamedParameterJdbcTemplate namedParameterJdbcTemplate;
    private Connection connection;

    public static DatabaseService getInstance() {
        return ourInstance;
    }

    private DatabaseService() {
    }

    /**
     * With deleteOldOne true the database files named tmpdb in the working directory are removed
     * and the schema is rebuilt from the DDL resource. With false the existing file is reopened as
     * it stands. In both cases the templates are replaced.
     */
    public void initDatabase(boolean deleteOldOne) throws SQLException {

        String databaseName = "tmpdb";
        String ddlFileName = "createH2DB.sql";

        // Charge points cached from an earlier check must not answer for the new files.
        cache = new Cache();
        if (deleteOldOne) {
            // The last argument runs the delete quietly, so missing files are not reported.
            DeleteDbFiles.execute(".", databaseName, true);
        }
        JdbcDataSource dataSource = new JdbcDataSource();
        // A file database relative to the working directory; LOCK_MODE=0 turns off H2 table
        // locking and CACHE_SIZE is in kilobytes, here 131072 KB or 128 MB.
        dataSource.setURL("jdbc:h2:./" + databaseName + ";LOCK_MODE=0;CACHE_SIZE=131072");


        jdbcTemplate = new JdbcTemplate(dataSource);
        namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);

        this.connection = jdbcTemplate.getDataSource().getConnection();

        // The DDL runs only after a delete, so a reopened database must already have its tables.
        if (deleteOldOne) {
            String ddlSQL = ReadWriteTextFile.getContentsFromResource(ddlFileName);
            jdbcTemplate.execute(ddlSQL);
        }


    }

    /**
     * Spring calls setValues with i from 0 to getBatchSize() - 1, so each list element becomes
     * exactly one FileKey row.
     */
    public void bulkInsertFileKey(final List<String> fileKey) throws SQLException {
        String sql = "INSERT INTO FileKey(PublicKey) VALUES(?) ";

        jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement preparedStatement, int i) throws SQLException {
                preparedStatement.setString(1, fileKey.get(i));
            }

            @Override
            public int getBatchSize() {
                return fileKey.size();
            }
        });
    }

    /**
     * Any count above zero is a hit, so a key stored twice still answers true.
     */
    public boolean fileKeysContains(String fileKey) throws SQLException {
        int count = jdbcTemplate.queryForInt("SELECT count(*) FROM FileKey WHERE PublicKey = ?", fileKey);
        return count > 0;
    }

    /**
     * The parameter indexes below must follow the column order in the INSERT. errorTyp is stored
     * as its numeric level, so getErrorTyp() must not return null.
     */
    public void bulkInsertChargePointPublicKeys(final List<ChargePoint> chargePointPublicKeyList) {

        String sql = "INSERT INTO ChargePointPublicKey( rowNumber , errorMsg , errorTyp , counterNr , serverId, name,  validFrom ,  validTo , certificateValidTo , publicKey)  VALUES (? ,? ,? ,? ,? ,? ,? ,? ,? ,? )";

        jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement preparedStatement, int i) throws SQLException {
                ChargePoint chargePoint = chargePointPublicKeyList.get(i);
                preparedStatement.setObject(1, chargePoint.getRowNumber());
                preparedStatement.setObject(2, chargePoint.getErrorMsg());
                preparedStatement.setObject(3, chargePoint.getErrorTyp().getLevel());
                preparedStatement.setObject(4, chargePoint.getCounterNr());
                preparedStatement.setObject(5, chargePoint.getServerId());
                preparedStatement.setObject(6, chargePoint.getName());
                preparedStatement.setObject(7, chargePoint.getValidFrom());
                preparedStatement.setObject(8, chargePoint.getValidTo());
                preparedStatement.setObject(9, chargePoint.getCertificateValidTo());
                preparedStatement.setObject(10, chargePoint.getPublicKey());
            }

            @Override
            public int getBatchSize() {
                return chargePointPublicKeyList.size();
            }
        });

    }

    /**
     * Uses the same filter as loadChargingSessionPage, so the counts describe exactly the pages
     * that method returns. The page count is rounded up: 25 matching rows with page size 10 give
     * 2.5, which rounds up to 3 pages; 0 rows give 0 pages.
     */
    public void countChargingSessionPageAndSetPaginator(Paginator paginator) throws SQLException {

        if (paginator == null) {
            throw new IllegalArgumentException("paginator argument can't be null");
        }

        MapSqlParameterSource params = new MapSqlParameterSource();

        // The always-true 1=1 lets every filter condition be appended with a leading AND.
        String sql = "SELECT count(*) FROM ChargingSession WHERE 1=1 ";
        sql = addFilterAndAddParams(paginator, sql, params);

        int count = namedParameterJdbcTemplate.queryForInt(sql, params);
        int pageCount =  (int) Math.ceil((double)count / paginator.getPageSize());


        paginator.setRowCount(count);
        paginator.setPagesCount(pageCount);

    }

    public void loadChargingSessionPage(Paginator paginator) throws SQLException {

        if (paginator == null) {
            throw new IllegalArgumentException("paginator argument can't be null");
        }

        MapSqlParameterSource params = new MapSqlParameterSource();

        // Page numbers start at 1: page 3 with page size 10 skips 20 rows.
        int startRow = (paginator.getPageNumber() - 1) * paginator.getPageSize();


        String sql = "SELECT * FROM ChargingSession WHERE 1=1";
        sql = addFilterAndAddParams(paginator, sql, params);
        // Sorting by startTime and then rownumber gives a fixed row order, so LIMIT and OFFSET cut
        // the same pages on every call.
        sql = sql.concat(" ORDER BY startTime,rownumber LIMIT " + paginator.getPageSize() + " OFFSET " + startRow);

        List<ChargingSession> chargingSessionList = namedParameterJdbcTemplate.query(sql, params, new ChargingSession.Mapper());


        // Row numbers of the sessions on this page; the second query fetches only positions whose
        // foreign key is in this set.
        Set<Integer> chargingSessionRowNumberSet = new HashSet<Integer>();
        for (ChargingSession chargingSession : chargingSessionList) {
            chargingSessionRowNumberSet.add(chargingSession.getRowNumber());
        }


        // Spring expands the named set parameter into one placeholder per element. Ordering by
        // session and then rownum adds the peaks of a session to its list in row order.
        sql = "SELECT * FROM  ChargingPosition WHERE fkRowNumberChargingSession IN (:setOfChargingSessions) ORDER BY fkRowNumberChargingSession,rownum";
        params = new MapSqlParameterSource();
        params.addValue("setOfChargingSessions", chargingSessionRowNumberSet);
        List<ChargingPosition> chargingPositionList = namedParameterJdbcTemplate.query(sql, params, new ChargingPosition.Mapper());



        ChargingSession chargingSession = null;
        int fkRowNumberChargingSession = -99;
        for (ChargingPosition chargingPosition : chargingPositionList) {

            if (fkRowNumberChargingSession != chargingPosition.getFkRowNumberChargingSession()) {
                // get ChargingSession
                chargingSession = null;
                // Linear search through the page; if two sessions share a row number, the last one
                // wins.
                for (ChargingSession chargingSessionTmp : chargingSessionList) {
                    if (chargingSessionTmp.getRowNumber() == chargingPosition.getFkRowNumberChargingSession()) {
                        chargingSession = chargingSessionTmp;
                    }
                }
            }

            // A position whose session is not on this page stops the whole load.
            if (chargingSession == null) {
                throw new RuntimeException("session with rownumber " + chargingPosition.getFkRowNumberChargingSession() + " not found!");
            }

            // Start and end replace any earlier value, while peaks accumulate. A session with no
            // positions keeps whatever the mapper gave it.
            if (chargingPosition.getTyp().equals(ChargingPosition.Typ.start)) {
                chargingSession.setStartPosition(chargingPosition);
            }

            if (chargingPosition.getTyp().equals(ChargingPosition.Typ.peak)) {
                chargingSession.getPeakPositionList().add(chargingPosition);
            }

            if (chargingPosition.getTyp().equals(ChargingPosition.Typ.end)) {
                chargingSession.setEndPosition(chargingPosition);
            }
        }


        paginator.setChargingSessionList(chargingSessionList);

    }

    /**
     * Appends conditions to sql and adds their named values to params, which the caller then
     * passes to the query. An error report selects sessions with errorTyp above 0; otherwise only
     * sessions with errorTyp 0 are selected. The contract and date filters are added only when
     * set. Example: no error report and only a from-date gives " AND errorTyp = 0 AND  startTime
     * >= (:filterDateFrom)".
     */
    private String addFilterAndAddParams(Paginator paginator, String sql, MapSqlParameterSource params) {
        String filter = "";


        if (paginator.isErrorReport()) {
            filter = filter + " AND errorTyp > 0";
        } else {
            filter = filter + " AND errorTyp = 0";
        }

        if (paginator.getFilterContractSet() != null) {
            filter = filter + " AND   contractId in (:setOfContract)";
            params.addValue("setOfContract", paginator.getFilterContractSet());
        }

        if (paginator.getFilterDateFrom() != null) {
            filter = filter + " AND  startTime >= (:filterDateFrom)";
            params.addValue("filterDateFrom", paginator.getFilterDateFrom());
        }
        if (paginator.getFilterDateTo() != null) {
            filter = filter + " AND  startTime <= (:filterDateTo)";
            params.addValue("filterDateTo", paginator.getFilterDateTo());
        }

        sql = sql.concat(filter);
        return sql;
    }


    /**
     * Charge point lists per server id; initDatabase replaces it with an empty Cache.
     */
    private Cache cache = new Cache();

    /**
     * The cache is checked first, keyed by serverId exactly as passed. On a miss, the query
     * matches serverId without regard to case, and the result is stored under the passed key, even
     * when it is an empty list.
     */
    public List<ChargePoint> getChargePointPublicKeyList(String serverId) {


        List<ChargePoint> chargePointList = cache.getChargePointList(serverId);
        if (chargePointList == null) {

            chargePointList = jdbcTemplate.query("SELECT * FROM  ChargePointPublicKey WHERE upper(serverId) = upper(?)", new ChargePoint.Mapper(), serverId);
            if (chargePointList != null) {
                cache.addChargePointList(serverId, chargePointList);
            }
        }

        return chargePointList;
    }


    /**
     * Flattens each session's positions in the order start, peaks, end, skipping a missing start
     * or end. Sessions are inserted first and their positions afterwards. getPeakPositionList()
     * must not return null.
     */
    public void bulkInsertChargingData(final List<ChargingSession> chargingSessionList) throws SQLException {

        final List<ChargingPosition> chargingPositionList = new ArrayList<ChargingPosition>();

        for (ChargingSession chargingSession : chargingSessionList) {
            if (chargingSession.getStartPosition() != null) {
                chargingPositionList.add(chargingSession.getStartPosition());
            }

            for (ChargingPosition chargingPosition : chargingSession.getPeakPositionList()) {
                chargingPositionList.add(chargingPosition);
            }

            if (chargingSession.getEndPosition() != null) {
                chargingPositionList.add(chargingSession.getEndPosition());
            }
        }

        String sql = "INSERT INTO ChargingSession(rowNumber ,errorTyp,errorMsg,rowsNumbers,contractId,startTime, endTime ) VALUES (? ,? , ?, ? , ?, ?, ?) ";
        jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement preparedStatement, int i) throws SQLException {
                ChargingSession chargingSession = chargingSessionList.get(i);
                preparedStatement.setObject(1, chargingSession.getRowNumber());
                preparedStatement.setObject(2, chargingSession.getErrorTyp().getLevel());
                preparedStatement.setObject(3, chargingSession.getErrorMsg());
                preparedStatement.setObject(4, chargingSession.getRowsNumbers());
                preparedStatement.setObject(5, chargingSession.getContractId());
                preparedStatement.setObject(6, chargingSession.getStartTime());
                preparedStatement.setObject(7, chargingSession.getEndTime());

            }

            @Override
            public int getBatchSize() {
                return chargingSessionList.size();
            }
        });


        // The charge point used for each position is copied into the cp_ columns alongside it. The
        // 41 indexes below must match this column list one for one.
        sql = "INSERT INTO ChargingPosition(rowNumber, fkRowNumberChargingSession, errorTyp, errorMsg, typ, counterNr, time, unit, scale, value, startTime, contractId, localOffset, seasonOffset, chargerPointNr, origContractId, origTyp, origServerId, origTime, origLocalOffset, origSeasonOffset, origUnit, origScale, origValue, origLogBookIndex, origStateWord, origOBIS,origSignature1, origSignature2, origStartTime,  origChargerPointNr, cp_rowNumber ,cp_errorMsg , cp_errorTyp , cp_counterNr ,cp_serverId, cp_name,  cp_validFrom ,  cp_validTo , cp_certificateValidTo , cp_publicKey)  VALUES (?, ?, ?, ?, ?,  ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        jdbcTemplate.batchUpdate(sql, new BatchPreparedStatementSetter() {
            @Override
            public void setValues(PreparedStatement preparedStatement, int i) throws SQLException {
                ChargingPosition chargingPosition = chargingPositionList.get(i);
                preparedStatement.setObject(1, chargingPosition.getRowNumber());
                preparedStatement.setObject(2, chargingPosition.getFkRowNumberChargingSession());
                preparedStatement.setObject(3, chargingPosition.getErrorTyp().getLevel());
                preparedStatement.setObject(4, chargingPosition.getErrorMsg());
                // The position type and unit are stored as their text, not as numbers.
                preparedStatement.setObject(5, chargingPosition.getTyp().getText());
                preparedStatement.setObject(6, chargingPosition.getCounterNr());
                preparedStatement.setObject(7, chargingPosition.getTime());
                preparedStatement.setObject(8, chargingPosition.getUnit().getText());
                preparedStatement.setObject(9, chargingPosition.getScale());
                preparedStatement.setObject(10, chargingPosition.getValue());
                preparedStatement.setObject(11, chargingPosition.getStartTime());
                preparedStatement.setObject(12, chargingPosition.getContractId());
                preparedStatement.setObject(13, chargingPosition.getLocalOffset());
                preparedStatement.setObject(14, chargingPosition.getSeasonOffset());
                preparedStatement.setObject(15, chargingPosition.getChargerPointNr());
                preparedStatement.setObject(16, chargingPosition.getOrigContractId());
                preparedStatement.setObject(17, chargingPosition.getOrigTyp());
                preparedStatement.setObject(18, chargingPosition.getOrigServerId());
                preparedStatement.setObject(19, chargingPosition.getOrigTime());
                preparedStatement.setObject(20, chargingPosition.getOrigLocalOffset());
                preparedStatement.setObject(21, chargingPosition.getOrigSeasonOffset());
                preparedStatement.setObject(22, chargingPosition.getOrigUnit());
                preparedStatement.setObject(23, chargingPosition.getOrigScale());
                preparedStatement.setObject(24, chargingPosition.getOrigValue());
                preparedStatement.setObject(25, chargingPosition.getOrigLogBookIndex());
                preparedStatement.setObject(26, chargingPosition.getOrigStateWord());
                preparedStatement.setObject(27, chargingPosition.getOrigOBIS());
                preparedStatement.setObject(28, chargingPosition.getOrigSignature1());
                preparedStatement.setObject(29, chargingPosition.getOrigSignature2());
                preparedStatement.setObject(30, chargingPosition.getOrigStartTime());
                preparedStatement.setObject(31, chargingPosition.getOrigChargerPointNr());

                // A position without a charge point gets null in all ten cp_ columns.
                if (chargingPosition.getChargePoint() != null) {
                    preparedStatement.setObject(32, chargingPosition.getChargePoint().getRowNumber());
                    preparedStatement.setObject(33, chargingPosition.getChargePoint().getErrorMsg());
                    preparedStatement.setObject(34, chargingPosition.getChargePoint().getErrorTyp().getLevel());
                    preparedStatement.setObject(35, chargingPosition.getChargePoint().getCounterNr());
                    preparedStatement.setObject(36, chargingPosition.getChargePoint().getServerId());
                    preparedStatement.setObject(37, chargingPosition.getChargePoint().getName());
                    preparedStatement.setObject(38, chargingPosition.getChargePoint().getValidFrom());
                    preparedStatement.setObject(39, chargingPosition.getChargePoint().getValidTo());
                    preparedStatement.setObject(40, chargingPosition.getChargePoint().getCertificateValidTo());
                    preparedStatement.setObject(41, chargingPosition.getChargePoint().getPublicKey());
                } else {
                    preparedStatement.setObject(32, null);
                    preparedStatement.setObject(33, null);
                    preparedStatement.setObject(34, null);
                    preparedStatement.setObject(35, null);
                    preparedStatement.setObject(36, null);
                    preparedStatement.setObject(37, null);
                    preparedStatement.setObject(38, null);
                    preparedStatement.setObject(39, null);
                    preparedStatement.setObject(40, null);
                    preparedStatement.setObject(41, null);
                }
            }

            @Override
            public int getBatchSize() {
                return chargingPositionList.size();
            }
        });

    }

}
