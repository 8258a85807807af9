/*
 * Wraps another JDBC Driver and forwards each Driver call to it unchanged, adding only a
 * package-private way to read the wrapped driver's class name.
 */
package app.tree;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DriverWrapper implements Driver {
	/**
	 * The wrapped driver is set once by the package-private constructor; if it is null, every
	 * forwarding method throws NullPointerException.
	 */
	private Driver	driver;

	DriverWrapper(Driver d) {
		driver = d;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		return driver.acceptsURL(url);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return driver.connect(url, info);
	}

	@Override
	public int getMajorVersion() {
		return driver.getMajorVersion();
	}

	@Override
	public int getMinorVersion() {
		return driver.getMinorVersion();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		return driver.getPropertyInfo(url, info);
	}

	@Override
	public boolean jdbcCompliant() {
		return driver.jdbcCompliant();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return driver.getParentLogger();
	}

	/**
	 * Returns the canonical name of the wrapped driver's runtime class, which is null for
	 * anonymous or local classes.
	 */
	String	delegateClassName() {
		return driver.getClass().getCanonicalName();
	}
}
