/* Host stand-in: extra information a recipient resolver attaches to a recipient. */
package com.hp.ixretia.pushnotification.api.resolver;

public abstract class ResolverInfo {

    public abstract String getId();
}
