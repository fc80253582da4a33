/* Host stand-in: which rows of a query result to return (first row index and row count). */
package com.hp.ixretia.dql;

public class Pagination {

    private final int first;

    private final int count;

    public Pagination(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }
}
