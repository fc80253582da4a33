/* Host stand-in: base of database handlers; runs a handler's work in one JDBC transaction on the
   host's in-memory H2 database (see HostDatabase). */
package com.ixretia.utils.rdbms;

import com.hp.ixretia.host.HostDatabase;
import com.ixretia.utils.rdbms.connection.ConnectionMonitor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class Handler {

    /**
     * Work that runs inside a transaction opened by the handler.
     */
    public interface TxLessHandler {

        void run() throws Exception;
    }

    private ConnectionMonitor connection;

    /**
     * Runs the work in one read-write transaction: committed if it ends normally, rolled back if it
     * throws.
     */
    protected void runInReadWriteTx(TxLessHandler work) throws Exception {
        Connection c = HostDatabase.current().openConnection();
        try {
            c.setAutoCommit(false);
            connection = new ConnectionMonitor(c);
            try {
                work.run();
                c.commit();
            } catch (Exception e) {
                c.rollback();
                throw e;
            }
        } finally {
            connection = null;
            c.close();
        }
    }

    /**
     * The connection of the running transaction.
     */
    protected ConnectionMonitor getConnection() {
        if (connection == null) {
            throw new IllegalStateException("No transaction is running");
        }
        return connection;
    }

    /**
     * The value as an SQL string literal.
     */
    protected static String quote(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    protected static void close(Statement statement) throws SQLException {
        if (statement != null) {
            statement.close();
        }
    }
}
