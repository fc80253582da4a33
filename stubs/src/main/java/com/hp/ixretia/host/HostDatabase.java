/* Host stand-in: the host's in-memory H2 database; each start gets a fresh database set up from the
   schema the module ships. */
package com.hp.ixretia.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

public class HostDatabase {

    private static final AtomicInteger STARTS = new AtomicInteger();

    private static volatile HostDatabase current;

    private final String url = "jdbc:h2:mem:host" + STARTS.incrementAndGet() + ";DB_CLOSE_DELAY=-1";

    private final String schema;

    public HostDatabase(String schema) {
        this.schema = schema;
    }

    /** The database of the running host. */
    public static HostDatabase current() {
        HostDatabase db = current;
        if (db == null) {
            throw new IllegalStateException("No host database is running");
        }
        return db;
    }

    public Connection openConnection() throws SQLException {
        return DriverManager.getConnection(url);
    }

    /** Runs the schema script (statements end with ';'). */
    public void start() throws SQLException, IOException {
        String script;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(schema)) {
            if (in == null) {
                throw new IllegalStateException("Missing schema resource " + schema);
            }
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection c = openConnection(); Statement s = c.createStatement()) {
            for (String sql : script.split(";")) {
                if (!sql.trim().isEmpty()) {
                    s.execute(sql);
                }
            }
        }
        current = this;
    }

    public void stop() throws SQLException {
        try (Connection c = openConnection(); Statement s = c.createStatement()) {
            s.execute("SHUTDOWN");
        }
        if (current == this) {
            current = null;
        }
    }
}
