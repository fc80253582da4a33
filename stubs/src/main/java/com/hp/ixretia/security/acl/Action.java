/* Host stand-in: the actions an ACL entry grants on an artifact. */
package com.hp.ixretia.security.acl;

public enum Action {
    READ,
    WRITE
}
