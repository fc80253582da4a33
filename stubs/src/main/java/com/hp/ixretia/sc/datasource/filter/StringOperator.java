/* Host stand-in: how a string filter value is compared. */
package com.hp.ixretia.sc.datasource.filter;

public enum StringOperator {
    LIKE, EQUALS
}
