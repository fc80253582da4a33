/* Host stand-in: describes how a data source column is shown. */
package com.hp.ixretia.sc.datasource;

public interface ColumnMetadata {
}
