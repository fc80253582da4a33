/* Host stand-in: sort order of a data source column. */
package com.hp.ixretia.sc.datasource;

public class Order {

    public enum Direction {
        ASC, DESC
    }
}
