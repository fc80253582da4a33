/* Host stand-in: a filter on a column as the client asked for it. */
package com.hp.ixretia.sc.datasource.filter;

public class PropertyFilterDescriptor {
}
