package com.tellevik.export;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * base of the exporters: gives the JDBC connection of the data source the caller sets
 * 
 */
public abstract class BaseDataExporter {

    private DataSource dataSource = null;

    /**
     * Must be called before getConnection, which otherwise meets a null source.
     */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Each call opens a new connection, and the caller must close it.
     */
    protected Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }
}
