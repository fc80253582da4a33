/* Host stand-in: the kinds of principal an ACL entry can name. */
package com.hp.ixretia.security.acl;

public enum PrincipalCategory {
    USER,
    GROUP,
    ROLE
}
