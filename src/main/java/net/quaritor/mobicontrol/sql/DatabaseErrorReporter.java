package net.quaritor.mobicontrol.sql;

/**
 * Takes no arguments, so no detail about the failed operation is passed along.
 */
public interface DatabaseErrorReporter {

    /**
     * Reports database error to server
     */
    void reportDatabaseErrorToServer();
}
