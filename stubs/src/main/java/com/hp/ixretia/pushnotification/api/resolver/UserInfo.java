/* Host stand-in: resolver information about a user recipient. */
package com.hp.ixretia.pushnotification.api.resolver;

public interface UserInfo {

    String getRole();

    String getFullName();
}
