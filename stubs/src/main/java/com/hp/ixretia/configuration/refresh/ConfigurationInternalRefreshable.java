/* Host stand-in: a bean told by ConfigurationFacade about changed configuration properties. */
package com.hp.ixretia.configuration.refresh;

import com.hp.ixretia.lang.Executable;

import java.util.Map;

public interface ConfigurationInternalRefreshable {

    void onNewConfiguration(Executable<Void> refreshExecutable, Map<String, ?> changedProperties);
}
