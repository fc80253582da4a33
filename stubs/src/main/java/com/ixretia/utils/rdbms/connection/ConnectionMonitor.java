/* Host stand-in: the JDBC connection of a running handler transaction (to the in-memory H2 database). */
package com.ixretia.utils.rdbms.connection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionMonitor {

    private final Connection connection;

    public ConnectionMonitor(Connection connection) {
        this.connection = connection;
    }

    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }
}
