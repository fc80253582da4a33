/* Host stand-in: a value that can be set as one property of many artifacts at once
   (RepositoryService.setSingleProperty); a Category is one. */
package com.hp.ixretia.repository.sdm.properties;

public interface SinglePropertyValue {
}
