package net.quaritor.mobicontrol.agent.config;

/**
 * Provides access to the storage holding agent configuration backup.
 * 
 */
public interface ConnectionBackupStorage {
    /**
     * Returns integer value.
     * 
     * @return value.
     */
    int getInt(String name);

    /**
     * Returns string.
     * 
     * @return value.
     */
    String getString(String name);

    /**
     * Returns byte array.
     * 
     * @return value.
     */
    byte[] getByteArray(String key);

    /**
     * Checks if storage contains key.
     * 
     * @param key
     *            string key
     * @return contains flag.
     */
    boolean containsKey(String key);

    /**
     * Adds the string value by key to agent persistence storage.
     * 
     * @param key
     *            string key
     * @param value
     *            string value
     */
    void put(String key, String value);

    /**
     * Adds the integer value by key to agent persistence storage.
     * 
     * @param key
     *            string key
     * @param value
     *            integer value
     */
    void put(String key, int value);

    /**
     * Adds the byte array by key to agent persistence storage.
     * 
     * @param key
     *            string key
     * @param value
     *            byte array value
     */
    void put(String key, byte[] value);
}
