/* Host stand-in: resolver information about an organization unit recipient. */
package com.hp.ixretia.pushnotification.api.resolver;

import com.hp.ixretia.repository.sdm.properties.Uuid;

public interface OrganizationUnitInfo {

    Uuid getUuid();

    String getName();

    String getRole();
}
