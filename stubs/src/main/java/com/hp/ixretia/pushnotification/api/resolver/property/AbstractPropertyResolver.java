/* Host stand-in: base of message property resolvers; templates read their getX(MessageContext)
   methods for data objects they accept. */
package com.hp.ixretia.pushnotification.api.resolver.property;

public abstract class AbstractPropertyResolver<T> {

    public abstract boolean accept(T data);
}
