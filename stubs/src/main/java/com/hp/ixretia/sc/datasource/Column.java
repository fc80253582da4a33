/* Host stand-in: a data source column, named. */
package com.hp.ixretia.sc.datasource;

public class Column {

    private final String name;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
