/* Host stand-in: the rows a DQL query returned, each an array of the selected values. */
package com.hp.ixretia.dql;

import java.util.ArrayList;
import java.util.List;

public class DqlResult {

    private final List<Object[]> rows;

    public DqlResult(List<Object[]> rows) {
        this.rows = rows;
    }

    /**
     * The first selected value of each row.
     */
    public List<Object> getFirstColumn() {
        return getFirstColumn(Object.class);
    }

    public <T> List<T> getFirstColumn(Class<T> type) {
        List<T> column = new ArrayList<T>(rows.size());
        for (Object[] row : rows) {
            column.add(type.cast(row[0]));
        }
        return column;
    }
}
