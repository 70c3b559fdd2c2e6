// Stand-in for the host platform: runs SQL with its parameters over JDBC on the database that db.url names (default an in-memory H2).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DB {

	public static final String DEFAULT_URL = "jdbc:h2:mem:abi;DB_CLOSE_DELAY=-1";

	public static Connection getConnection() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
	}

	public static <T> T query(String route, String sql, Object[] params, ResultSetHandler<T> handler) {
		try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			return handler.handle(statement.executeQuery());
		} catch (SQLException e) {
			throw new IllegalStateException("query failed on route " + route + ": " + e.getMessage(), e);
		}
	}
}
