/* Host stand-in: a named logging category over commons-logging. */
package org.ixretia.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Category {

    private final Log log;

    private Category(Log log) {
        this.log = log;
    }

    public static Category getCategory(String name) {
        return new Category(LogFactory.getLog(name));
    }
}
