/*
 * Keeps charge point lists per server id, with ids folded to lower case so lookups ignore case, in
 * a map holding at most 100 entries that drops the least recently used entry once a put goes past
 * that.
 */
package sk.miderex.it.checkbill.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sk.miderex.it.checkbill.model.ChargePoint;

public class Cache {
    private static final int MAX_ENTRIES = 100;
    /**
     * The true flag orders entries by access, so a get also refreshes an entry; after the 101st
     * distinct id is put, size() is 101 and the eldest entry is removed.
     */
    private Map<String, List<ChargePoint>> serverIdChargePointListMap = new LinkedHashMap<String, List<ChargePoint>>(MAX_ENTRIES, .75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * serverId must not be null, since it is lower-cased before the lookup; "ABC" and "abc" reach
     * the same entry.
     */
    public List<ChargePoint> getChargePointList(String serverId) {
        serverId = serverId.toLowerCase();
        return serverIdChargePointListMap.get(serverId);
    }

    public void addChargePointList(String serverId, List<ChargePoint> chargePointList) {
        serverId = serverId.toLowerCase();
        serverIdChargePointListMap.put(serverId, chargePointList);
    }
}
