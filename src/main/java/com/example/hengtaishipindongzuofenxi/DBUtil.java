/*
 * Wraps JDBC access through the jTDS driver, taking the URL, user name and three password pieces
 * from mydata. Most methods open their own connection, run one SQL string and close it again.
 * ExecuteNonQuery, PerformData and insertIntoDataReturnId instead share the static conn/stmt pair
 * and open a new one whenever conn is null. closeConnect releases that pair. insertIntoData and
 * insertIntoDataReturnId first clear mydata.dataerrotstr, then store the driver's message there
 * when a SQLException occurs.
 */
package com.example.hengtaishipindongzuofenxi;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DBUtil {
	/**
	 * Shared connection for the methods that use the static pair; null means the next such call
	 * opens a fresh one.
	 */
	private static Connection conn;
	private static Statement stmt;


	/**
	 * Returns null instead of throwing when the driver class is missing or the connection fails,
	 * so callers get null on failure.
	 */
	public static Connection getSQLConnection() {
		Connection connection = null;
		try {
			// 加载驱动
			Class.forName("net.sourceforge.jtds.jdbc.Driver");

			// 通过访问数据库的URL获取数据库连接对象
			String sqluserPwd = mydata.sqluserPwd1 + mydata.sqluserPwd2
					+ mydata.sqluserPwd3;
			// The password is the concatenation of the three mydata pieces, in order 1, 2, 3.
			connection = DriverManager.getConnection(mydata.dbURL,
					mydata.sqluserName, sqluserPwd);

		} catch (ClassNotFoundException e) {
			// 数据驱动类异常处理
			e.printStackTrace();
		} catch (SQLException e) {
			// 数据库连接失败异常处理
			e.printStackTrace();
		}
		return connection;
	}


	/**
	 * Returns the affected row count, 0 when no statement could be obtained, and -1 when any
	 * exception occurs.
	 */
	public int ExecuteNonQuery(String sql, List<Object> param) {
		/* 功    能：执行SQL语句的方法 
		 * 输    入：sql(sql语句); param(参数);
		 * 输    出：语句执行是否成功
		 */
		int msg = 0;
		try {
			if (conn == null) {
				conn =getSQLConnection();
				stmt = conn.createStatement();
			}
			if (conn == null)
				return 0;
			if (stmt == null)
				return 0;
			msg = stmt.executeUpdate(sql);
			stmt.close();
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			msg = -1;
		}
		finally {
			// Runs after success too, so the shared pair is always closed and cleared before
			// returning.
			try {
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
				// 连接已关闭，下次调用时重新建立
				conn = null;
				stmt = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}


	/**
	 * Builds one "ID  -  name" line per row of the 類別 table; after a failure the error text is
	 * appended to whatever rows were already gathered.
	 */
	public static String Query() {
		/* 功    能：查询数据库的方法 
		 * 输    入：
		 * 输    出：结果集
		 */


		String msg = "";
		Connection connection = DBUtil.getSQLConnection(); // 获取数据库的连接对象

		Statement statement = null;
		try {
			statement = connection.createStatement();
			// 执行SQL查询语句
			String sqlQuery = "select * from 类别";
			ResultSet resultSet = statement.executeQuery(sqlQuery);

			// 循环处理结果集
			while (resultSet.next()) {
				msg += resultSet.getString("类别ID") + "  -  "
						+ resultSet.getString("类别名称") + "\n";
			}
			// 关闭数据库资源
			resultSet.close();
			statement.close();
			connection.close();
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
			msg += "查询数据异常!" + e.getMessage();
			try {
				if (connection != null)
					connection.close(); // 连同语句和结果集一起关闭
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}

		return msg;
	}


	/**
	 * Returns "1" when a matching userinfo row exists, "" when none does, and an error message on
	 * exception.
	 */
	public String QuerySQL() {
		/* 功    能：查询数据库的方法 
		 * 输    入：
		 * 输    出：结果集
		 */
		String msg = "";
		Connection connection = DBUtil.getSQLConnection(); // 获取数据库的连接对象

		PreparedStatement preparedStatement;
		try {
			String sqlQuery = "select username from userinfo  where userpwd=? and  username=? ";
			preparedStatement = connection.prepareStatement(sqlQuery);
			// 设置SQL语句中的参数值

			preparedStatement.setString(1, "pass");
			preparedStatement.setString(2, "name");

			// 执行SQL查询语句
			ResultSet rs = preparedStatement.executeQuery();

			if (rs.next()) {
				msg = "1";
			}
			// 关闭数据库资源
			rs.close();
			connection.close();
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
			msg += "查询数据异常!" + e.getMessage();
		}

		return msg;
	}


	/**
	 * Each row overwrites value, so the result is column fname of the last row; for rows a, b, c
	 * it returns "c", and it returns "" when there are no rows or on any error.
	 */
	static public String QuerySQLret(String qrysql, String fname) {
		/* 功    能：从SQL数据库取数据的方法 
		 * 输    入：qrysql(sql语句); fname(查得字段名称) ; 
		 * 输    出：查得字段值
		 */
		String msg = "";
		Connection connection = DBUtil.getSQLConnection(); // 获取数据库的连接对象

		Statement statement = null;
		try {
			statement = connection.createStatement();
			ResultSet resultSet = statement.executeQuery(qrysql);

			// 循环处理结果集
			String value = "";
			while (resultSet.next()) {
				value = resultSet.getString(fname);
			}
			// 关闭数据库资源
			resultSet.close();
			statement.close();
			connection.close();
			msg = value;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}


	public static int insertIntoData_B(String itemstr, String itemstrxz,
			String valstr) throws ClassNotFoundException {
		/* 功    能：添加数据到SQL数据库表 
		 * 输    入：itemstr(表名); itemstrxz(字段名); valstr(字段值);
		 * 输    出：添加是否成功
		 */


		String strSQL = "";
		int msg = 0;
		try {
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			String sqluserPwd = mydata.sqluserPwd1 + mydata.sqluserPwd2
					+ mydata.sqluserPwd3;
			Connection connection = DriverManager.getConnection(
					mydata.dbURL, mydata.sqluserName, sqluserPwd);
			if (connection == null) {
				return 0;
			}
			Statement stmt = connection.createStatement();
			// Plain concatenation, so table "T", columns "(a,b)" and values "values(1,2)" give
			// "insert into T(a,b)  values(1,2)".
			strSQL = "insert into " + itemstr + itemstrxz + "  " + valstr;
			msg = stmt.executeUpdate(strSQL);
			stmt.close();
			connection.close();

		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("mtj", "同步数据库表【" + strSQL + "】失败。");
		}

		return msg;
	}


	public static int insertIntoData(String sSQL) {

		int msg = 0;
		try {
			// Cleared first so a message from an earlier failure does not survive a later success.
			mydata.dataerrotstr = "";
			try {
				Class.forName("net.sourceforge.jtds.jdbc.Driver");
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
			String sqluserPwd = mydata.sqluserPwd1 + mydata.sqluserPwd2
					+ mydata.sqluserPwd3;
			Connection connection = DriverManager.getConnection(
					mydata.dbURL, mydata.sqluserName, sqluserPwd);
			if (connection == null) {
				return 0;
			}
			Statement stmt = connection.createStatement();

			msg = stmt.executeUpdate(sSQL);
			stmt.close();
			connection.close();

		} catch (SQLException e) {
			e.printStackTrace();
			mydata.dataerrotstr = e.getMessage().toString();
			Log.i("mtj", "操作失败【" + sSQL + "】。");
		}

		return msg;
	}


	/**
	 * Returns 0 on failure, which looks the same as a statement that affected no rows; after
	 * success the shared pair is closed and reset.
	 */
	public static int PerformData(String sSQL) {

		int msg = 0;
		try {
			if (conn == null) {
				conn =getSQLConnection();
				stmt = conn.createStatement();
			}

			msg = stmt.executeUpdate(sSQL);
			stmt.close();
			conn.close();
			// 连接已关闭，下次调用时重新建立
			conn = null;
			stmt = null;

		} catch (Exception e) {
			e.printStackTrace();
			msg = 0;
			Log.i("mtj", "执行操作失败【" + sSQL + "】");
		}

		return msg;
	}


	/**
	 * Returns the generated key of the inserted row; the loop keeps the last key. It returns 0
	 * when there is no connection, no row was updated, or SQL fails.
	 */
	public static int insertIntoDataReturnId(String sSQL) {

		int msg = 0;
		try {
			int updated = 0;
			if (conn == null) {
				conn =getSQLConnection();
				// Unlike PerformData, stmt is created only when a connection exists, so a failed
				// connect returns 0 below.
				if (conn != null)
					stmt = conn.createStatement();
			}
			if (conn == null)
				return 0;
			if (stmt == null)
				return 0;
			mydata.dataerrotstr = "";
			// 新行的标识须在插入的同一批中取（jTDS 在同批里加 SELECT SCOPE_IDENTITY()），另起一批取得 NULL
			updated = stmt.executeUpdate(sSQL, Statement.RETURN_GENERATED_KEYS);
			ResultSet resultSet = null;
			if (updated > 0) {
				resultSet = stmt.getGeneratedKeys();
			} else {
				Log.i("mtj", "操作【" + sSQL + "】---->失败。");
				return 0;
			}
			while (resultSet.next()) {
				msg = resultSet.getInt(1);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			mydata.dataerrotstr = e.getMessage().toString();
			Log.i("mtj", "操作【" + sSQL + "】---->失败。");
		}

		return msg;
	}


	/**
	 * Closes the statement, then the connection; each one is set to null only if its close
	 * succeeds.
	 */
	public static void closeConnect() {

		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
				conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
