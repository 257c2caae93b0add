package de.ixridex.common;

import org.apache.commons.configuration.Configuration;

/**
 * Extracts a password out of a configuration. The configuration handed in is the subset of the
 * settings the password belongs to, so its keys are relative (e.g. "password", "username").
 */
public interface ConfigurationPasswordExtractor
{
    /**
     * Name of the password key within the handed configuration.
     */
    String CONFIG_NAME_PASSWORD = "password";

    /**
     * @param configuration the subset holding the password settings
     * @return the password, or null if none is configured
     */
    String extractPassword(Configuration configuration);
}
