/*
 * Runs SQL script resources against a data source in list order. initDatabase passes each entry of
 * scripts to execute, which reads the whole resource into one string and runs it through a new
 * JdbcTemplate. An IOException ends the loop, while a data-access failure is only logged, so later
 * scripts still run. Both dataSource and scripts must be set before initDatabase is called.
 */
package de.ixridex.tool.batch;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.FileCopyUtils;

@Deprecated
public class DataSourceInitializer {

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(DataSourceInitializer.class);

    private DataSource dataSource;
    private List<Resource> scripts;

    public void initDatabase() throws DataAccessException, IOException {
        for (Resource script : getScripts()) {
            execute(script);
        }
    }

    protected void execute(Resource script) throws DataAccessException, IOException {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
        // new String(byte[]) decodes with the platform default charset, and the script is sent as
        // one string without being split into statements.
        final String sql = new String(FileCopyUtils.copyToByteArray(script.getInputStream()));
        try {
            jdbcTemplate.execute(sql);
        } catch (DataAccessException e) {
            Throwable mostSpecificCause = e.getMostSpecificCause();
            // Only a cause that is an SQLException whose message starts with "Table already
            // exists" is downgraded to a warning.
            if (mostSpecificCause instanceof SQLException && mostSpecificCause.getMessage().startsWith("Table already exists")) {
                LOG.warn("Table already exists and will not recreated.");
            } else {
                LOG.error("Table already exists and will not recreated.", e);
            }
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public List<Resource> getScripts() {
        return scripts;
    }

    public void setScripts(List<Resource> scripts) {
        this.scripts = scripts;
    }
}
