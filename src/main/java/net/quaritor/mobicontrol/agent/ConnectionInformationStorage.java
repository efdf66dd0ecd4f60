/*
 * Copies connection state to and from a ConnectionBackupStorage by passing it to seven components
 * in turn: deployment server, connection settings, attestation storage, root certificates, client
 * certificates, toggles, and terms and conditions. Backup and restore use the same order. A
 * restore runs under the connection settings lock and first clears any current enrollment id.
 */
package net.quaritor.mobicontrol.agent;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.connectionsettings.DeploymentServerStorage;
import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.attestation.repository.api.local.AttestationStorageManager;
import net.quaritor.mobicontrol.security.ClientCertificateStorage;
import net.quaritor.mobicontrol.tnc.TcStorage;
import net.quaritor.mobicontrol.toggle.ToggleDatabaseStorage;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.ssl.RootCertificateManager;

public class ConnectionInformationStorage {

    private final RootCertificateManager rootCertificateManager;
    private final DeploymentServerStorage deploymentServerStorage;
    private final ConnectionSettings connectionSettings;
    private final AttestationStorageManager safetyNetStorage;
    private final ClientCertificateStorage clientCertificateStorage;
    private final ToggleDatabaseStorage toggleDatabaseStorage;
    private final TcStorage termsAndConditionsStorage;

    @Inject
    public ConnectionInformationStorage(RootCertificateManager rootCertificateManager, DeploymentServerStorage deploymentServerStorage, ConnectionSettings connectionSettings,
                                        AttestationStorageManager safetyNetStorage, ClientCertificateStorage clientCertificateStorage, ToggleDatabaseStorage toggleDatabaseStorage, TcStorage termsAndConditionsStorage){
        this.rootCertificateManager = rootCertificateManager;
        this.deploymentServerStorage = deploymentServerStorage;
        this.connectionSettings = connectionSettings;
        this.safetyNetStorage = safetyNetStorage;
        this.clientCertificateStorage = clientCertificateStorage;
        this.toggleDatabaseStorage = toggleDatabaseStorage;
        this.termsAndConditionsStorage = termsAndConditionsStorage;
    }

    /**
     * Each component writes its own part into the given storage. Nothing here catches failures, so
     * an exception stops the remaining backups.
     */
    public void saveToStorage(ConnectionBackupStorage storage){
        deploymentServerStorage.backup(storage);
        connectionSettings.backup(storage);
        safetyNetStorage.backup(storage);
        rootCertificateManager.backup(storage);
        clientCertificateStorage.backup(storage);
        toggleDatabaseStorage.backup(storage);
        termsAndConditionsStorage.backup(storage);
    }

    public void restoreFromStorage(ConnectionBackupStorage storage){
        // The lock is taken before the enrollment id check, so the delete and all the restores
        // happen in one locked step. The unlock in the finally block releases it even when a
        // restore throws.
        connectionSettings.lock();
        try{

            // An enrollment id that is present and non-empty is deleted before any restore runs.
            if(!StringUtils.isEmpty(connectionSettings.getEnrollmentId().orNull()))
                connectionSettings.deleteEnrollmentId();
            deploymentServerStorage.restore(storage);
            connectionSettings.restore(storage);
            safetyNetStorage.restore(storage);
            rootCertificateManager.restore(storage);
            clientCertificateStorage.restore(storage);
            toggleDatabaseStorage.restore(storage);
            termsAndConditionsStorage.restore(storage);
        } finally {
            connectionSettings.unlock();
        }
    }
}
