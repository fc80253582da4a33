/* Host stand-in: the host's authorizer (the module only accepts it in a setter). */
package com.hp.ixretia.security.acl;

public interface Authorizer {
}
