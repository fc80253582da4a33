/* Host stand-in: gives the bulk operation that runs with these settings. */
package com.hp.ixretia.platform.bulk;

public interface BulkOperationFactory {

    BulkOperation getBulkOperation();
}
