/*
 * Tests that DefaultBoDao loads P6 business objects through a query provider made of select
 * fields, a where clause with named parameters and an order by clause. The JUnit rule gives each
 * test a seeded test database and the session factory the DAOs work on. Named values come from
 * maps, configurations, beans or a composite of these. load returns a result set that the static
 * ids helper reads as a list of Id values, and loadOne returns a single object. Long IN lists are
 * split into pages, one query per page.
 */
package de.ixridex.tool.p6util.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static de.ixridex.tool.p6util.P6TestDatabase.ids;

import com.primavera.common.value.ObjectId;
import com.primavera.integration.client.bo.BOHelper;
import com.primavera.integration.client.bo.object.Project;
import com.primavera.integration.client.bo.object.Timesheet;

import de.ixridex.tool.p6util.P6TestDatabase;
import de.ixridex.tool.p6util.dao.namedparam.BeanConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.CompositeConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.ConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.ConfigurationConditionParameters;
import de.ixridex.tool.p6util.dao.namedparam.MapConditionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

/**
 * Loads business objects from the test instance PMDB, seeded by p6/bodao.sql, with named where clause parameters.
 */
public class DefaultBoDaoTest {

    /**
     * JUnit applies a rule field around each test, so every test starts from the database seeded
     * by this script.
     */
    @Rule
    public final P6TestDatabase database = new P6TestDatabase("/p6/bodao.sql");

    private DefaultBoDao<Project> projectDao;

    @Before
    public void setUp() throws Exception {
        // The constructor's class argument fixes the business object type, and the session factory
        // is set before any test calls load.
        projectDao = new DefaultBoDao<Project>(Project.class);
        projectDao.setSessionFactory(database.getSessionFactory());
    }

    @Test
    public void loadsWithParametersOfMapConfigurationAndBean() throws Exception {
        // The ids property holds a list, so it binds to the IN (:ids) placeholder as several
        // values.
        BaseConfiguration configuration = new BaseConfiguration();
        configuration.addProperty("ids", Arrays.asList("P10", "P20"));
        CompositeConditionParameters parameters = new CompositeConditionParameters();
        // The map supplies name and eps and the configuration supplies ids. userObjectId is in
        // neither, so only the bean parameters wrapping the P6 session are left to supply it. The
        // apostrophe in O'Brien checks that a quoted value goes into the where clause without
        // breaking it.
        parameters.setDelegates(Arrays.<ConditionParameters>asList(
                new MapConditionParameters().addValue("name", "O'Brien").addValue("eps", new ObjectId(3)),
                new ConfigurationConditionParameters(configuration),
                new BeanConditionParameters(database.getSessionFactory().getSession(""))));

        // The three arguments are the select fields, the where pattern and the order by clause.
        // The four expected ids come from all three OR branches together, in the order of the Id
        // sort.
        BoResultSet<Project> projects = projectDao.load(new DefaultP6QueryProvider("ObjectId",
                "Name = :name AND ParentEPSObjectId = :eps OR Id IN (:ids) OR ObjectId = :userObjectId", "Id"), parameters);
        assertEquals(Arrays.asList("P2", "P10", "P20", "Q'1"), ids(projects));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loadOneWantsOneMatchAndInStrictModeNoMore() throws Exception {
        // The factory bean builds a BOHelper from a class name. The DAO made without a class gets
        // its type through setBoHelper instead.
        BoHelperFactoryBean helperFactory = new BoHelperFactoryBean();
        helperFactory.setBoClassName("Timesheet");
        DefaultBoDao<Timesheet> timesheetDao = new DefaultBoDao<Timesheet>();
        timesheetDao.setBoHelper((BOHelper<Timesheet>) helperFactory.getObject());
        timesheetDao.setSessionFactory(database.getSessionFactory());
        // The condition has a single named date parameter. The results are ordered by Status.
        DefaultP6QueryProvider receivedBefore = new DefaultP6QueryProvider("ObjectId", "LastReceivedDate < :date", "Status");

        // Strict mode is still off here, so loadOne returns one match even for 2021-01-01, where
        // the strict check below shows that several timesheets match.
        assertEquals("Submitted", timesheetDao.loadOne(receivedBefore, date("2020-02-01")).getStatus());
        assertEquals("Submitted", timesheetDao.loadOne(receivedBefore, date("2021-01-01")).getStatus());
        try {
            // No timesheet was received before 2020-01-01, so loadOne throws
            // NoSuchElementException instead of returning null.
            timesheetDao.loadOne(receivedBefore, date("2020-01-01"));
            fail();
        } catch (NoSuchElementException expected) {
        }
        // With strict mode on, the same several matches that loadOne accepted above now throw
        // IncorrectResultSizeDataAccessException.
        timesheetDao.setStrictMode(true);
        try {
            timesheetDao.loadOne(receivedBefore, date("2021-01-01"));
            fail();
        } catch (IncorrectResultSizeDataAccessException expected) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void failsOnMissingNamedParameter() {
        // The where clause names :name, but the parameters only hold id, so load is expected to
        // throw IllegalArgumentException.
        projectDao.load(new DefaultP6QueryProvider(null, "Id = :id AND Name = :name", "Id"),
                new MapConditionParameters().addValue("id", "P1"));
    }

    @Test
    public void pagesALongListIntoSeveralQueries() throws Exception {
        List<String> ids = new ArrayList<String>();
        // Builds the 150 values from P150 down to P1.
        for (int i = 150; i > 0; i--) {
            ids.add("P" + i);
        }
        // The 150 values are more than one page of 100, so the DAO runs more than one query and
        // returns a CompositeBoResultSet.
        BoResultSet<Project> projects = projectDao.load(new DefaultP6QueryProvider("ObjectId", "Id IN (:ids)", "Id"),
                new MapConditionParameters().addValue("ids", ids));
        assertTrue(projects instanceof CompositeBoResultSet);
        // one query per page of 100 values, each sorted on its own
        List<String> loaded = ids(projects);
        assertEquals(150, loaded.size());
        // The first page holds P150 to P51, and sorting it by Id puts P51 at index 0 and P150 at
        // index 99. The second page holds P50 to P1, which puts P1 at index 100 and P50 at index
        // 149.
        assertEquals(Arrays.asList("P51", "P150", "P1", "P50"), Arrays.asList(loaded.get(0), loaded.get(99), loaded.get(100), loaded.get(149)));

        // A larger page size holds for the pages too, so a second list within it stays whole.
        List<String> names = new ArrayList<String>();
        for (int i = 1; i <= 110; i++) {
            names.add("Project " + i);
        }
        MapConditionParameters parameters = new MapConditionParameters();
        // With a page size of 120, the ids split into pages of 120 and 30, while the 110 names
        // stay one list in every query. So 150 ids minus the 110 excluded names gives the expected
        // 40.
        parameters.setMaxPageSize(120);
        projects = projectDao.load(new DefaultP6QueryProvider("ObjectId", "Id IN (:ids) AND Name NOT IN (:names)", "Id"),
                parameters.addValue("ids", ids).addValue("names", names));
        assertEquals(40, ids(projects).size());
    }

    /**
     * Parses the day with the yyyy-MM-dd pattern into the value bound to :date.
     */
    private static MapConditionParameters date(String day) {
        return new MapConditionParameters().addDateValue("date", day, "yyyy-MM-dd");
    }
}
