package de.ixridex.tool.mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.ui.velocity.VelocityEngineUtils;

/**
 * Static helpers to fill a mail: addresses from configuration values and the body from a
 * Velocity template.
 */
public final class MailPreparationHelper
{
    private MailPreparationHelper()
    {
    }

    /**
     * @param address String - one mail address
     * @return InternetAddress - the parsed address
     * @throws AddressException if the address can't be parsed
     */
    public static InternetAddress convertToInternetAddress(String address) throws AddressException
    {
        return new InternetAddress(address);
    }

    /**
     * @param addresses List - mail addresses
     * @return InternetAddress[] - the parsed addresses in the same order
     * @throws AddressException if an address can't be parsed
     */
    public static InternetAddress[] convertToInternetAddresses(List<String> addresses) throws AddressException
    {
        InternetAddress[] internetAddresses = new InternetAddress[addresses.size()];
        for (int i = 0; i < internetAddresses.length; i++)
        {
            internetAddresses[i] = convertToInternetAddress(addresses.get(i));
        }
        return internetAddresses;
    }

    /**
     * @param values List - configuration values
     * @return List - the trimmed string values in the same order, never null
     */
    public static List<String> convertToStringList(List<?> values)
    {
        List<String> strings = new ArrayList<String>();
        if (null != values)
        {
            for (Object value : values)
            {
                strings.add(String.valueOf(value).trim());
            }
        }
        return strings;
    }

    /**
     * Merges the template at the given location with the mail context.
     *
     * @param mailContext Map - the model of the template
     * @param templateLocation String - the location of the template, as the engine resolves it
     * @param velocityEngine VelocityEngine - the engine
     * @param encoding String - the encoding of the template
     * @return String - the merged content
     */
    public static String mergeMessageContent(Map<String, Object> mailContext, String templateLocation,
            VelocityEngine velocityEngine, String encoding)
    {
        return VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, templateLocation, encoding, mailContext);
    }
}
