package de.ixridex.tool.p6util.connection;

import com.primavera.integration.client.Session;
import com.primavera.integration.common.DatabaseInstance;

import java.util.Map;

/**
 * Component which is responsible for loading existing database instances into a map with the instance name as
 * key. Furthermore it is responsible for creating sessions to one of the previously loaded database instances.
 */
public interface P6SessionSource {


    /**
     * Loads all available database instances which are bootstrapped within the BREBootstrap.xml in the path which is defined by
     * {@link #getBootstrapHomePath()} and adds them to the instance map.
     */
    void loadAvailableDatabaseInstances();

    /**
     * Returns the {@link DatabaseInstance} with the given name.<br />
     * If the instance map is empty, all available database instances will be loaded.<br />
     * If there isn't such an instance it will be logged a error and a exception is thrown as there is no functional task which can
     * succeed after this step.
     * 
     * @param dbName
     *            name of the database instance
     * @return the database instance or exception will be thrown
     * @exception DataAccessResourceFailureException
     *                will thrown if no instance can be found with given name
     */
    DatabaseInstance getDbInstance(String dbName);

    /**
     * Create a session and return it.
     * 
     * @param dbInstance
     *            the instance to use
     * @param username
     *            the user which should establish the session
     * @param password
     *            the user's password
     * @return a session for further processing by the p6
     */
    Session createSession(DatabaseInstance dbInstance, String username, String password);

    /**
     * Getter for home path of the BREBootstrap.xml
     * 
     * @return the bootstrapHomePath
     */
    String getBootstrapHomePath();

    /**
     * Setter for home path of the BREBootstrap.xml
     * 
     * @param bootstrapHomePath
     *            the bootstrapHomePath to set
     */
    void setBootstrapHomePath(String bootstrapHomePath);

    /**
     * @return the dbInstanceMap
     */
    Map<String, DatabaseInstance> getDbInstanceMap();

    /**
     * @param dbInstanceMap
     *            the dbInstanceMap to set
     */
    void setDbInstanceMap(Map<String, DatabaseInstance> dbInstanceMap);
}
