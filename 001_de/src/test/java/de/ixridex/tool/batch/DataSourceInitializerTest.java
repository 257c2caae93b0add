/*
 * Runs the project's DataSourceInitializer with a schema script and a data script against an
 * in-memory H2 database, then checks the rows left behind.
 */
package de.ixridex.tool.batch;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

@SuppressWarnings("deprecation")
public class DataSourceInitializerTest {

    @Test
    public void runsEachScriptOfItsList() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections.
        // DriverManagerDataSource opens a new connection for each use, so without it the tables
        // would be gone before the query.
        DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:initializer;DB_CLOSE_DELAY=-1");
        DataSourceInitializer initializer = new DataSourceInitializer();
        initializer.setDataSource(dataSource);
        initializer.setScripts(Arrays.<Resource> asList(new ClassPathResource("datasource/schema.sql"), new ClassPathResource("datasource/data.sql")));

        initializer.initDatabase();

        // Ordering by id makes the expected list independent of the order in which the database
        // returns rows.
        List<String> names = new JdbcTemplate(dataSource).queryForList("SELECT name FROM job_instance_owner ORDER BY id", String.class);
        assertEquals(Arrays.asList("prod", "test"), names);
    }
}
