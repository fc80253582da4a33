/* Host stand-in: creates database handlers by class name; they run on the host's in-memory H2
   database (com.hp.ixretia.host.HostDatabase). */
package com.ixretia.utils.rdbms;

public class HandlerFactory {

    public static Handler getInstance(String className) {
        try {
            Class<?> c = Class.forName(className, true, HandlerFactory.class.getClassLoader());
            return (Handler) c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create handler " + className, e);
        }
    }
}
