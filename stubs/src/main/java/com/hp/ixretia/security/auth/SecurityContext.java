/* Host stand-in: the identity repository calls run as; the current one is bound to the thread
   and doAs runs code as another. */
package com.hp.ixretia.security.auth;

import java.util.concurrent.Callable;

public class SecurityContext {

    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<SecurityContext>();

    private final String name;

    public SecurityContext(String name) {
        this.name = name;
    }

    /**
     * The context the current thread runs as.
     */
    public static SecurityContext current() {
        SecurityContext ctx = CURRENT.get();
        if (ctx == null) {
            throw new IllegalStateException("No security context bound to the current thread");
        }
        return ctx;
    }

    /**
     * Runs the action as the given context and restores the previous one afterwards.
     */
    public static <T> T doAs(SecurityContext context, Callable<T> action) throws Exception {
        SecurityContext previous = CURRENT.get();
        CURRENT.set(context);
        try {
            return action.call();
        } finally {
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /**
     * The login name of the user.
     */
    public String getName() {
        return name;
    }
}
