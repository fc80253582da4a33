/* Host stand-in: the base class of the legacy query helpers (the module's CGHelper adds only
   constants). */
package com.ixretia.platform.utils;

public class RepositoryQueryHelper {
}
