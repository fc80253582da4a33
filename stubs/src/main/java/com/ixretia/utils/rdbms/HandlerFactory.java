/* Host stand-in: creates database handlers by class name, over the host's in-memory H2 database; the
   schema (classpath resource SCHEMA) is run on the first connection. */
package com.ixretia.utils.rdbms;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class HandlerFactory {

    static final String URL = "jdbc:h2:mem:host;DB_CLOSE_DELAY=-1";

    static final String SCHEMA = "com/ixretia/utils/rdbms/host-schema.sql";

    private static boolean schemaCreated;

    public static Handler getInstance(String className) {
        try {
            Class<?> c = Class.forName(className, true, HandlerFactory.class.getClassLoader());
            return (Handler) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create handler " + className, e);
        }
    }

    static synchronized Connection openConnection() throws SQLException, IOException {
        Connection c = DriverManager.getConnection(URL);
        if (!schemaCreated) {
            InputStream in = HandlerFactory.class.getClassLoader().getResourceAsStream(SCHEMA);
            if (in == null) {
                c.close();
                throw new IllegalStateException("Missing schema resource " + SCHEMA);
            }
            String script;
            try {
                script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
            Statement s = c.createStatement();
            try {
                for (String sql : script.split(";")) {
                    if (!sql.trim().isEmpty()) {
                        s.execute(sql);
                    }
                }
            } finally {
                s.close();
            }
            schemaCreated = true;
        }
        return c;
    }
}
