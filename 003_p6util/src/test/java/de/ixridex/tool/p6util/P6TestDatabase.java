package de.ixridex.tool.p6util;

import com.primavera.integration.client.bo.object.Project;

import de.ixridex.tool.p6util.connection.P6SessionFactoryImpl;
import de.ixridex.tool.p6util.dao.BoResultSet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.BaseConfiguration;
import org.junit.rules.ExternalResource;

/**
 * The P6 database instance "PMDB" of the tests, listed in the BREBootstrap.xml of {@link #BOOTSTRAP_HOME}: an in-memory H2 database
 * with the stand-in's tables, the users of p6/users.sql ("admin", a super user, and "planner", both
 * with password "secret") and the rows of the given classpath scripts.
 *
 * <p>As a test rule it resets the database with its scripts before each test and gives a session
 * factory for "planner", which it disconnects after the test.</p>
 */
public final class P6TestDatabase extends ExternalResource {

    public static final String URL = "jdbc:h2:mem:pmdb;DB_CLOSE_DELAY=-1";

    /** A folder holding the BREBootstrap.xml that lists PMDB. */
    public static final String BOOTSTRAP_HOME = writeBootstrap();

    private final String[] scripts;

    private P6SessionFactoryImpl sessionFactory;

    public P6TestDatabase(String... scripts) {
	this.scripts = scripts;
    }

    @Override
    protected void before() throws Exception {
	reset(scripts);
	sessionFactory = sessionFactory("planner");
    }

    @Override
    protected void after() {
	sessionFactory.disconnectAll();
    }

    /** The session factory of "planner" of the current test. */
    public P6SessionFactoryImpl getSessionFactory() {
	return sessionFactory;
    }

    private static String writeBootstrap() {
	try {
	    File home = Files.createTempDirectory("p6").toFile();
	    Writer writer = new FileWriter(new File(home, "BREBootstrap.xml"));
	    writer.write("<BREBootstrap><DatabaseInstance id=\"1\" name=\"PMDB\" url=\"" + URL + "\"/></BREBootstrap>");
	    writer.close();
	    return home.getAbsolutePath();
	} catch (IOException e) {
	    throw new IllegalStateException(e);
	}
    }

    /** Empties the database, then creates the tables and runs p6/users.sql and the given scripts. */
    public static void reset(String... scripts) throws Exception {
	Connection connection = DriverManager.getConnection(URL);
	try {
	    Statement statement = connection.createStatement();
	    statement.execute("DROP ALL OBJECTS");
	    statement.execute("RUNSCRIPT FROM 'classpath:/com/primavera/integration/client/schema.sql'");
	    statement.execute("RUNSCRIPT FROM 'classpath:/p6/users.sql'");
	    for (String script : scripts) {
		statement.execute("RUNSCRIPT FROM 'classpath:" + script + "'");
	    }
	} finally {
	    connection.close();
	}
    }

    /** A session factory whose default session logs in as the given user on PMDB. */
    public static P6SessionFactoryImpl sessionFactory(String userName) {
	BaseConfiguration configuration = new BaseConfiguration();
	configuration.addProperty("p6.connection.database_instance_name", "PMDB");
	configuration.addProperty("p6.connection.username", userName);
	configuration.addProperty("p6.connection.password", "secret");
	P6SessionFactoryImpl sessionFactory = new P6SessionFactoryImpl();
	sessionFactory.setSessionsConfiguration(configuration);
	sessionFactory.setBootstrapHomePath(BOOTSTRAP_HOME);
	return sessionFactory;
    }

    /** The Ids of the loaded projects, in the order of the result set. */
    public static List<String> ids(BoResultSet<Project> projects) throws Exception {
	List<String> ids = new ArrayList<String>();
	while (projects.hasNext()) {
	    ids.add(projects.next().getId());
	}
	return ids;
    }
}
