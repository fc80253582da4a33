/* Host stand-in: a person (personArtifact), a contact with a login name and mail address; typed
   getters over the artifact's property map. */
package com.hp.ixretia.repository.sdm.generated.artifacts;

public class PersonArtifact extends ContactArtifact {

    public String getLoginName() {
        return (String) getProperty("loginName");
    }
}
