/*
 * Tests dictionary services that look up P6 code types, codes and UDF types by name. A name is
 * either plain or a "Type#Value" label. loadByName with one argument takes plain names, or typed
 * labels for codes, and with a second argument it takes plain values of that type. Names without a
 * matching object give fewer results rather than an error, and a session name makes the service
 * log in with that session's own connection properties.
 */
package de.ixridex.tool.p6util.services;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.primavera.integration.client.bo.BusinessObject;

import de.ixridex.tool.p6util.P6TestDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Rule;
import org.junit.Test;

public class DictionaryServiceTest {

    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/dictionary.sql");

    /**
     * Wires the session factory and calls afterPropertiesSet, as a Spring container would once the
     * properties are set.
     */
    private <T extends BusinessObject> AbstractDictionaryService<T> init(AbstractDictionaryService<T> service)
            throws Exception {
        service.setSessionFactory(database.getSessionFactory());
        service.afterPropertiesSet();
        return service;
    }

    private static List<String> ids(List<? extends BusinessObject> objects) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (BusinessObject object : objects) {
            ids.add(object.getObjectId().toString());
        }
        return ids;
    }

    @Test
    public void loadsObjectsByNameAndTypedObjectsByTypeValueLabel() throws Exception {
        // Three code type names give two objects, so one of them, such as Stage, has no match.
        assertEquals(asList("1", "2"), ids(init(new ActivityCodeTypeDictionaryService()).loadByName(asList("Area", "Phase", "Stage"))));
        assertEquals(asList("13", "12"), ids(init(new ActivityCodeDictionaryService()).loadByName(asList("Area#Design", "Phase#Build", "Area#Build"))));
        assertEquals(asList("21"), ids(init(new ProjectCodeTypeDictionaryService()).loadByName(asList("Region", "Skill"))));
        assertEquals(asList("23", "22"), ids(init(new ProjectCodeDictionaryService()).loadByName(asList("Region#South", "Region#North"))));
        assertEquals(asList("31"), ids(init(new ResourceCodeTypeDictionaryService()).loadByName(asList("Skill", "Region"))));
        assertEquals(asList("33"), ids(init(new ResourceCodeDictionaryService()).loadByName(asList("Skill#Junior", "Skill#Expert"))));
        assertEquals(asList("41", "43"), ids(init(new UdfTypeDictionaryService()).loadByName(asList("Remark", "Weight"))));
    }

    @Test
    public void loadsNamesOfOneType() throws Exception {
        // The type is given as the second argument, so the names are plain values, and of Design
        // and Build both match under Phase.
        assertEquals(asList("11", "12"), ids(init(new ActivityCodeDictionaryService()).loadByName(asList("Design", "Build"), "Phase")));
        assertEquals(asList("22"), ids(init(new ProjectCodeDictionaryService()).loadByName(asList("North", "West"), "Region")));
        assertEquals(asList("32"), ids(init(new ResourceCodeDictionaryService()).loadByName(asList("Senior"), "Skill")));
        // For UDF types the second argument here is Project, and only one of the two names
        // matches.
        assertEquals(asList("42"), ids(init(new UdfTypeDictionaryService()).loadByName(asList("Cost", "Weight"), "Project")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void typedLabelWithoutTypeIsRefused() throws Exception {
        // Mixing a typed label with an untyped name throws IllegalArgumentException.
        init(new ActivityCodeDictionaryService()).loadByName(asList("Phase#Build", "Design"));
    }

    @Test
    public void serviceOnNamedSessionUsesThatSessionsLogin() throws Exception {
        BaseConfiguration configuration = new BaseConfiguration();
        // Both the default and the reporting. connection properties name the same instance and
        // user. Only the reporting password is right, so the lookup below only succeeds if the
        // service logs in through the reporting session.
        for (String prefix : new String[] { "", "reporting." }) {
            configuration.addProperty(prefix + "p6.connection.database_instance_name", "PMDB");
            configuration.addProperty(prefix + "p6.connection.username", "planner");
        }
        configuration.addProperty("p6.connection.password", "wrong");
        configuration.addProperty("reporting.p6.connection.password", "secret");
        database.getSessionFactory().setSessionsConfiguration(configuration);
        ProjectCodeTypeDictionaryService service = new ProjectCodeTypeDictionaryService();
        // The session name reporting selects the reporting. prefixed connection properties.
        service.setSessionName("reporting");

        assertEquals(asList("21"), ids(init(service).loadByName(asList("Region"))));
    }
}
