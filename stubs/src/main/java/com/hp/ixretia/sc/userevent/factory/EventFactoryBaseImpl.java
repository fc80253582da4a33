/* Host stand-in: base of the factories that build user events. */
package com.hp.ixretia.sc.userevent.factory;

public abstract class EventFactoryBaseImpl {
}
