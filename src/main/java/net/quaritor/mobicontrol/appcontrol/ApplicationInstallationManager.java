package net.quaritor.mobicontrol.appcontrol;

/**
 * Allows to perform following operations with applications:
 * <ul>
 *   <li>Installs application from specified location synchronously.</li>
 *   <li>Updates application from specified location synchronously.</li>
 *   <li>Installs application from specified location asynchronously.</li>
 *   <li>Updates application from specified location asynchronously.</li>
 * </ul>
 */
public interface ApplicationInstallationManager {

    /**
     * Installs application from specified location.
     *
     * @param apkFilePath The file path of the application.
     * @param storageType The storage type.
     * @return {@code true} if installation completed successfully, {@code false} otherwise.
     */
    boolean installApplication(String apkFilePath, StorageType storageType);

    /**
     * Synchronously installs application from {@code apkFilePath} to {@code storageType} and uses specified listener to notify about relevant pending action.
     *
     * @param apkFilePath The file path of the application.
     * @param storageType The storage type.
     * @param listener PendingActionListener to be registered in service
     * @return {@code true} if installation completed successfully, {@code false} otherwise.
     */
    boolean installApplication(String apkFilePath, StorageType storageType, PendingActionListener listener);

    /**
     * Updates application from specified location.
     *
     * @param apkFilePath The file path of the application.
     * @return {@code true} if installation completed successfully, {@code false} otherwise.
     */
    boolean updateApplication(String apkFilePath);

    /**
     * Updates application from specified location and uses specified listener to notify about relevant pending action.
     *
     * @param apkFilePath The file path of the application.
     * @param listener PendingActionListener to be registered in service
     * @return {@code true} if installation completed successfully, {@code false} otherwise.
     */
    boolean updateApplication(String apkFilePath, PendingActionListener listener);

    /**
     * Checks is application is installed.
     *
     * @param packageName The package name of the application.
     * @return {@code true} if application is installed, {@code false} otherwise.
     */
    boolean isApplicationInstalled(String packageName);

    /**
     * <p>Installs application from specified file paths asynchronously and notifies caller
     * about operation status via {@link net.quaritor.mobicontrol.appcontrol.ApplicationInstallationListener}.
     *
     * @param apkFilePath The file path of the application.
     * @param storageType The storage type.
     * @param installationListener The non null application installation listener.
     */
    void installApplicationAsync(String apkFilePath, StorageType storageType, ApplicationInstallationListener installationListener);

    /**
     * Updates application from specified location asynchronously and notifies caller
     * about operation status via {@link net.quaritor.mobicontrol.appcontrol.ApplicationInstallationListener}.
     *
     * @param apkFilePath The file path of the application.
     * @param installationListener The application installation listener.
     */
    void updateApplicationAsync(String apkFilePath, ApplicationInstallationListener installationListener);

    /**
     * Allows to abandon pending/running installation/update session for specified application.
     *
     * @param apkFilePath The file path of the application.
     * @param installationListener  The application installation listener.
     */
    void abandonAsyncInstallation(String apkFilePath, ApplicationInstallationListener installationListener);
}
