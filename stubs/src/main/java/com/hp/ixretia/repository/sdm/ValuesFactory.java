/* Host stand-in: the host's factory of property values; the module only declares a field of this
   type, so it has no members. */
package com.hp.ixretia.repository.sdm;

public class ValuesFactory {
}
