package net.quaritor.mobicontrol.appcontrol;

/**
 * Provides low level access to application installation API.
 */
public interface ApplicationInstallationService {

	/**
	 * Installs application from specified apkFilePath to internal or external storages.
	 *
	 * @param apkFilePath          The file path of the application.
	 * @param installerPackageName the package name of the application that should be considered as the source of this APK
	 * @param storageType          The storage type.
	 * @return {@code true} if installation completed successfully, {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to install application.
	 */
	boolean installApplication(String apkFilePath, String installerPackageName, StorageType storageType) throws ApplicationServiceException;

	/**
	 * Installs application from specified location to internal or external storages and allows to track related pending action.
	 *
	 * @param apkFilePath          The file path of the application.
	 * @param installerPackageName the package name of the application that should be considered as the source of this APK
	 * @param storageType          The storage type.
	 * @param pendingActionListener The pending action listener.
	 * @return {@code true} if installation completed successfully, {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to install application.
	 */
	boolean installApplication(String apkFilePath, String installerPackageName, StorageType storageType, PendingActionListener pendingActionListener) throws ApplicationServiceException;

	/**
	 * Installs application from specified location to internal or external storages.
	 *
	 * @param apkFilePath          The file path of the application.
	 * @param storageType          The storage type.
	 * @return {@code true} if installation completed successfully, {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to install application.
	 */
	boolean installApplication(String apkFilePath, StorageType storageType) throws ApplicationServiceException;

	/**
	 * Updates application from specified location.
	 *
	 * @param apkFilePath The file path of the application.
	 * @return {@code true} if installation completed successfully, {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to update application.
	 */
	boolean updateApplication(String apkFilePath) throws ApplicationServiceException;

	/**
	 * Updates application from specified location and allows to track related pending action.
	 *
	 * @param apkFilePath The file path of the application.
	 * @param installerPackageName the package name of the application that should be considered as the source of this APK
	 * @param pendingActionListener The pending action listener.
	 * @return {@code true} if installation completed successfully, {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to install application.
	 */
	boolean updateApplication(String apkFilePath, String installerPackageName, PendingActionListener pendingActionListener) throws ApplicationServiceException;

	/**
	 * Updates application from specified location.
	 *
	 * @param apkFilePath The file path of the application.
	 * @param installerPackageName the package name of the application that should be considered as the source of this APK
	 * @return {@code true} if installation completed successfully, {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to update application.
	 */
	boolean updateApplication(String apkFilePath, String installerPackageName) throws ApplicationServiceException;

	/**
	 * Uninstalls application regardless its current status.
	 *
	 * @param packageName The package name of the application.
	 * @return true if application is uninstalled successfully, false otherwise.
	 * @throws ApplicationServiceException  If failed to uninstall application.
	 */
	boolean uninstallApplication(String packageName) throws ApplicationServiceException;

	/**
	 * Uninstalls application regardless its current status. Resulting uninstall success status will be anticipated by {@code installerPackageName}.
	 *
	 * @param packageName          The package name of the application.
	 * @param installerPackageName the package name that should be informed about uninstallation result
	 * @return true if application is uninstalled successfully, false otherwise.
	 * @throws ApplicationServiceException  If failed to uninstall application.
	 */
	boolean uninstallApplication(String packageName, String installerPackageName) throws ApplicationServiceException;

	/**
	 * Uninstalls application with specified flags. Resulting uninstall success status will be anticipated by {@code installerPackageName}.
	 *
	 * @param packageName          The package name of the application.
	 * @param installerPackageName the package name that should be informed about uninstallation result
	 * @param flags                flags to specify special options upon uninstall
	 * @return true if application is uninstalled successfully, false otherwise.
	 * @throws ApplicationServiceException  If failed to uninstall application.
	 */
	boolean uninstallApplication(String packageName, String installerPackageName, int flags) throws ApplicationServiceException;

	/**
	 * Checks is application is installed.
	 *
	 * @param packageName The package name of the application.
	 * @return {@code true} if application is installed, {@code false} otherwise.
	 * @throws net.quaritor.mobicontrol.appcontrol.ApplicationServiceException
	 *          If failed to check is application is installed.
	 */
	boolean isApplicationInstalled(String packageName) throws ApplicationServiceException;

	/**
	 * Checks is App is installed with Installer Package as the source of it.
	 *
	 * @param packageName          The package name of the application.
	 * @param installerPackageName the package name of a possible installer of the App
	 * @return {@code true} if the application is installed {@code false} otherwise.
	 * @throws ApplicationServiceException If failed to check is application is installed.
	 */
	boolean isApplicationInstalled(String packageName, String installerPackageName) throws ApplicationServiceException;

	/**
	 * <p>Installs application from specified location asynchronously and notifies listener
	 * about installation result.
	 *
	 * @param apkFilePath         The file path of the application.
	 * @param storageType         The storage type.
	 * @param listener            The application installation listener.
	 * @throws ApplicationServiceException If failed to start asynchronous installation.
	 */
	void installApplicationAsync(String apkFilePath, StorageType storageType, ApplicationInstallationListener listener) throws ApplicationServiceException;

	/**
	 * <p>Updates application from specified location asynchronously and notifies listener
	 * about update result.
	 *
	 * @param apkFilePath         The file path of the application.
	 * @param listener            The application installation listener.
	 * @throws ApplicationServiceException If failed to start asynchronous update.
	 */
	void updateApplicationAsync(String apkFilePath, ApplicationInstallationListener listener) throws ApplicationServiceException;

	/**
	 * Allows to abandon pending/running installation/update session for specified application.
	 *
	 * @param apkFilePath           The file path of the application.
	 * @param installationListener  The application installation listener.
	 */
	void abandonAsyncInstallation(String apkFilePath, ApplicationInstallationListener installationListener);
}
