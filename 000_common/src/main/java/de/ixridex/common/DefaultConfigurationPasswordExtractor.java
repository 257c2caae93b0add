package de.ixridex.common;

import org.apache.commons.configuration.Configuration;

/**
 * Returns the plain "password" value of the configuration it is handed.
 */
public class DefaultConfigurationPasswordExtractor implements ConfigurationPasswordExtractor
{
    /**
     * @see de.ixridex.common.ConfigurationPasswordExtractor#extractPassword(org.apache.commons.configuration.Configuration)
     */
    public String extractPassword(Configuration configuration)
    {
        return configuration.getString(CONFIG_NAME_PASSWORD);
    }
}
