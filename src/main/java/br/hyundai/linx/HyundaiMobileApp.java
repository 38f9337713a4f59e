/*
 * The contract the Application fulfils so that screens can reach the shared database manager, the
 * app info and the config and login activity classes.
 */
package br.hyundai.linx;

import linx.lib.db.DatabaseManager;

public interface HyundaiMobileApp {

	public String getAppName();

	public String getAppVersion();

	public String getAppReleaseDate();

	public Class<?> getConfigClass();

	public Class<?> getLoginClass();

	public DatabaseManager getDatabaseManager();

	public boolean createDatabase();

}
