/* Host stand-in: the taxonomies held by the host (categories by taxonomy URI). */
package com.hp.ixretia.repository;

import com.hp.ixretia.repository.sdm.propertytypes.Category;

import java.util.List;

public interface TaxonomyService {

    /**
     * All categories of the taxonomy, flattened.
     */
    List<Category> getFlatCategoryList(String taxonomyUri);
}
