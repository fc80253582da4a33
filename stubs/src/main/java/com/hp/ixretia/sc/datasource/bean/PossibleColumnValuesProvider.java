/* Host stand-in: supplies the possible values of some columns of a bean data source. */
package com.hp.ixretia.sc.datasource.bean;

import com.hp.ixretia.sc.datasource.Column;
import com.hp.ixretia.sc.datasource.ColumnValue;

import java.util.List;

public interface PossibleColumnValuesProvider {

    boolean supportsColumn(Column column);

    List<ColumnValue> getPossibleColumnValues(Column column);
}
