/*
 * Runs integration tests of AngelaClient.dbQuery and tbDataExport against a live database and
 * query service. Each test first rebuilds its own table with table(), which also raises that
 * table's version in tbs. The tests reach the database through DBUtils. ids() checks each answer
 * and flattens it to the first column of every row, so assertions compare plain integer lists.
 */
package com.fennelin.bi.angela_client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fennelin.bi.angela_client.model.QueryMode;
import com.fennelin.bi.angela_client.utils.DBUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * Runs against the MariaDB, Redis and Angela stand-in that stubs/setup.sh starts.
 */
public class AngelaClientTest {

    /**
     * Runs the statements in order on one pooled connection, and try-with-resources closes both
     * the statement and the connection. If getConn returned null, createStatement throws a
     * NullPointerException.
     */
    private static void execute(String... sqls) throws SQLException {
        try (Connection conn = DBUtils.getConn(); Statement st = conn.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    /**
     * (Re)creates tbName with ids 1..rows and raises its version in tbs, so no earlier run's cache answers
     */
    private static void table(String tbName, int rows) throws SQLException {
        // Uses MariaDB's seq_1_to_N sequence table, so rows=1200 gives ids 1..1200 cast to
        // integers. The upsert inserts version 1 for a new name and otherwise adds one to the
        // existing version.
        execute("DROP TABLE IF EXISTS " + tbName,
                String.format("CREATE TABLE %s AS SELECT CAST(seq AS SIGNED) AS id FROM seq_1_to_%d", tbName, rows),
                String.format("INSERT INTO tbs (name, version) VALUES ('%s', 1) ON DUPLICATE KEY UPDATE version = version + 1", tbName));
    }

    private static List<Integer> ids(JSONObject answer) {
        // The whole answer is the failure message, so a non-zero status shows the service's error
        // text.
        assertEquals(answer.toJSONString(), 0, answer.getIntValue("status"));
        List<Integer> ids = new ArrayList<Integer>();
        for (Object row : answer.getJSONArray("data")) {
            ids.add(((JSONArray) row).getInteger(0));
        }
        return ids;
    }

    private static JSONObject dbQuery(String sql, String tbName) throws Exception {
        // Fixes the pool and the simple-query group, so each test varies only the SQL and the
        // table name.
        return AngelaClient.dbQuery(sql, QueryMode.QUERY_POOL, QueryMode.SIMPLE_QUERY_GROUP_ID, tbName);
    }

    @Test
    public void dbQueryAppliesLimitRules() throws Exception {
        table("t_angela_query", 1200);
        JSONObject answer = dbQuery("select id from t_angela_query order by id", "t_angela_query");
        assertEquals(Arrays.asList("id"), answer.getJSONArray("schema"));
        // The table holds 1200 rows, but without a limit clause only 1000 come back.
        assertEquals(1000, ids(answer).size());
        assertEquals(Arrays.asList(1, 2, 3), ids(dbQuery("select id from t_angela_query order by id limit 3", "t_angela_query")));
        // limit a, b is asked as limit a+b with a page of b
        assertEquals(Arrays.asList(1, 2), ids(dbQuery("select id from t_angela_query order by id limit 5, 2", "t_angela_query")));
        // only a closing limit clause counts, in any case
        assertEquals(1000, ids(dbQuery("select id as limit_id from t_angela_query order by id", "t_angela_query")).size());
        // The uppercase LIMIT is honoured like the lowercase one.
        assertEquals(Arrays.asList(1, 2, 3), ids(dbQuery("select id from t_angela_query order by id LIMIT 3", "t_angela_query")));
    }

    @Test
    public void tbDataExportReturnsEveryRow() throws Exception {
        table("t_angela_export", 1200);
        // Export is not capped at 1000: ids 101..1200 give all 1100 rows, starting at 101.
        List<Integer> ids = ids(AngelaClient.tbDataExport("select id from t_angela_export where id > 100 order by id",
                QueryMode.QUERY_POOL, QueryMode.TB_DATA_EXPORT_GROUP_ID, "t_angela_export"));
        assertEquals(1100, ids.size());
        assertEquals(101, (int) ids.get(0));
    }

    @Test
    public void unknownTableGivesNull() throws Exception {
        // Both calls give null for a table with no row in tbs, instead of an error answer.
        assertNull(dbQuery("select 1", "t_angela_no_such_table"));
        assertNull(AngelaClient.tbDataExport("select 1", QueryMode.QUERY_POOL, QueryMode.TB_DATA_EXPORT_GROUP_ID, "t_angela_no_such_table"));
    }

    @Test
    public void cacheAnswersUntilVersionIsRaised() throws Exception {
        table("t_angela_cache", 2);
        String sql = "select id from t_angela_cache order by id";
        assertEquals(Arrays.asList(1, 2), ids(dbQuery(sql, "t_angela_cache")));
        execute("INSERT INTO t_angela_cache VALUES (3)");
        // The inserted row is not seen, because the same SQL and version find the earlier answer
        // in the cache.
        assertEquals(Arrays.asList(1, 2), ids(dbQuery(sql, "t_angela_cache")));
        execute("UPDATE tbs SET version = version + 1 WHERE name = 't_angela_cache'");
        // Raising the version makes the cached answer stale, so the third row now appears.
        assertEquals(Arrays.asList(1, 2, 3), ids(dbQuery(sql, "t_angela_cache")));

        // a failed answer is not kept: once the column exists the same query succeeds
        String bad = "select extra from t_angela_cache";
        // Fails because the column does not exist yet.
        assertNotEquals(0, dbQuery(bad, "t_angela_cache").getIntValue("status"));
        execute("ALTER TABLE t_angela_cache ADD COLUMN extra INT");
        assertEquals(0, dbQuery(bad, "t_angela_cache").getIntValue("status"));
    }

}
