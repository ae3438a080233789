/*
 * Two Robolectric tests of DBUtil. One runs an insert, read, update and delete cycle and checks
 * that errors show up in mydata.dataerrotstr. The other points mydata.dbURL at a closed port and
 * checks each call's failure value. setUp resets mydata before each test, so the URL change in one
 * test does not carry into the other.
 */
package com.example.hengtaishipindongzuofenxi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DBUtil's calls against the SQL Server stand-in, on rows of a user id of this test only. */
@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {
    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void insertsReadsUpdatesAndDeletesAndReportsABadStatement() {
        // Ranges from 900000000 to 999999998, which fits in an int and keeps this run's rows apart
        // from any others.
        int uid = 900000000 + new Random().nextInt(99999999);
        int id = DBUtil.insertIntoDataReturnId("insert into u_xunlian (x_uid, x_content, x_type) values (" + uid + ", '400米', '跑')");
        assertTrue(id > 0);
        String byId = "select x_content from u_xunlian where x_id=" + id;
        assertEquals("400米", DBUtil.QuerySQLret(byId, "x_content"));
        // x_id picks out the single inserted row, so exactly one row is updated.
        assertEquals(1, DBUtil.PerformData("update u_xunlian set x_content='800米' where x_id=" + id));
        assertEquals("800米", DBUtil.QuerySQLret(byId, "x_content"));
        assertEquals(1, DBUtil.insertIntoData("insert into u_xunlian (x_uid, x_content) values (" + uid + ", '跳远')"));
        assertEquals("", mydata.dataerrotstr);

        // A failing statement returns 0 and fills dataerrotstr instead of throwing.
        assertEquals(0, DBUtil.insertIntoData("insert into no_such_table (a) values (1)"));
        assertFalse(mydata.dataerrotstr.isEmpty());

        DBUtil.closeConnect();
        // Deletes both rows inserted for this uid, the 400米 row updated to 800米 and the 跳远 row, so
        // the count is 2 and the later read finds nothing.
        assertEquals(2, new DBUtil().ExecuteNonQuery("delete from u_xunlian where x_uid=" + uid, null));
        assertEquals("", DBUtil.QuerySQLret("select x_content from u_xunlian where x_uid=" + uid, "x_content"));
    }

    @Test
    public void eachCallReportsItsFailureWhenTheServerCannotBeReached() {
        // Closes any open connection so the calls below have to connect with the new dbURL.
        DBUtil.closeConnect();
        mydata.dbURL = "jdbc:h2:tcp://localhost:1/hengtai"; // nothing listens there
        String update = "update u_xunlian set x_content='800米' where x_uid=0";
        // Each call has its own failure value: -1, 0, 0, "", and texts that begin with 查询数据异常!.
        assertEquals(-1, new DBUtil().ExecuteNonQuery(update, null));
        assertEquals(0, DBUtil.PerformData(update));
        assertEquals(0, DBUtil.insertIntoDataReturnId("insert into u_xunlian (x_uid, x_content) values (0, '跳远')"));
        assertEquals("", DBUtil.QuerySQLret("select x_content from u_xunlian", "x_content"));
        assertTrue(DBUtil.Query().startsWith("查询数据异常!"));
        assertTrue(new DBUtil().QuerySQL().startsWith("查询数据异常!"));
    }
}
