package net.quaritor.comm.connectionsettings;

/**
 * Section of deployment server storage enclave in the central storage.
 * There may be multiple sets of postfixed {@link DeploymentServerStorage#DEPLOY_SVR} keys for each unitary purpose. e.g., backup connection.
 * <br>
 * <br>
 * Particular deployment servers for a specific section are controlled in the postfixed sets of
 * keys {@link DeploymentServerStorage#DEPLOY_SVR}.
 *
 */
public enum DeploymentServerStorageSection {

    /**
     * Servers read from BACKUP carry the backup flag; servers read from PRIMARY do not.
     */
    PRIMARY("Connection", false),
    BACKUP("ConnBak", true);

    private final String sectionName;
    private final boolean backup;

    DeploymentServerStorageSection(final String sectionName, final boolean backup) {
        this.sectionName = sectionName;
        this.backup = backup;
    }

    public String getName() {
        return sectionName;
    }

    public boolean isBackup() {
        return backup;
    }

}
