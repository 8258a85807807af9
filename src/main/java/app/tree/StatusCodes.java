/*
 * Holds HTTP status codes and application error codes as public static ints, plus one shared
 * suppression flag that setSuppressed writes and that isSuppressed and isActive read. The flag
 * starts false by Java default, so isActive reports true until setSuppressed(true) is called.
 */
package app.tree;

/**
 * Status codes and a global suppression flag.
 */
public class StatusCodes {

	// HTTP status codes
	public static int statusOk = 200;
	public static int statusCreated = 201;
	public static int statusAccepted = 202;
	public static int statusNoContent = 204;
	public static int statusMovedPermanently = 301;
	public static int statusNotModified = 304;
	public static int statusBadRequest = 400;
	public static int statusUnauthorized = 401;
	public static int statusForbidden = 403;
	public static int statusNotFound = 404;
	public static int statusMethodNotAllowed = 405;
	public static int statusNotAcceptable = 406;
	public static int statusConflict = 409;
	public static int statusInternalError = 500;
	public static int statusNotImplemented = 501;

	// Application-specific codes
	public static int errorCode1401 = 1401;
	/**
	 * Application codes start at 1401 and have gaps; none of these fields are final, so any caller
	 * can reassign them at runtime.
	 */
	public static int errorCode1402 = 1402;
	public static int errorCode1403 = 1403;
	public static int errorCode1404 = 1404;
	public static int errorCode1405 = 1405;
	public static int errorCode1406 = 1406;
	public static int errorCode1407 = 1407;
	public static int errorCode1408 = 1408;
	public static int errorCode1409 = 1409;
	public static int errorCode1413 = 1413;
	public static int errorCode1410 = 1410;
	public static int errorCode1411 = 1411;
	public static int errorCode1412 = 1412;
	/**
	 * Holds the same value as errorCode1413, so comparing a code against either field gives the
	 * same result.
	 */
	public static int errorCode1413Alt = 1413;
	public static int errorCode1414 = 1414;
	public static int errorCode1420 = 1420;
	public static int errorCode1421 = 1421;
	public static int errorCode1422 = 1422;
	public static int errorCode1430 = 1430;
	public static int errorCode1441 = 1441;
	public static int errorCode1442 = 1442;
	public static int errorCode1443 = 1443;
	public static int errorCode1444 = 1444;
	public static int errorCode1445 = 1445;
	/**
	 * Static, so one flag is shared by every caller in the process; it defaults to false.
	 */
	private static boolean suppressed;

	/**
	 * Sets the suppression flag.
	 */
	public static void setSuppressed(boolean state) {
		suppressed = state;
	}

	/** @return true if suppression is on */
	public static boolean isSuppressed() {
		return suppressed;
	}

	/** @return true if the status codes are not to be suppressed (Active) */
	public static boolean isActive() {
		// Inverse of isSuppressed: false after setSuppressed(true), true after
		// setSuppressed(false).
		boolean suppressed = isSuppressed();
		return !suppressed;
	}
}
