/* Host stand-in: the taxonomies the host holds - the contract agreement states - as flat category
   lists by taxonomy URI. */
package com.hp.ixretia.host;

import com.hp.ixretia.repository.TaxonomyService;
import com.hp.ixretia.repository.sdm.propertytypes.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostTaxonomyService implements TaxonomyService {

    public static final String CONTRACT_STATES = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates";

    private final Map<String, List<Category>> taxonomies = new HashMap<String, List<Category>>();

    public HostTaxonomyService() {
        List<Category> states = new ArrayList<Category>();
        String[][] codes = {{"pending", "Pending"}, {"accepted", "Accepted"}, {"rejected", "Rejected"},
                {"revoked", "Revoked"}, {"changed", "Changed"}, {"invalid", "Invalid"}, {"invalidRequest", "Invalid Request"}};
        for (String[] c : codes) {
            states.add(new Category(CONTRACT_STATES + ":" + c[0], c[1]));
        }
        taxonomies.put(CONTRACT_STATES, states);
    }

    public List<Category> getFlatCategoryList(String taxonomyUri) {
        List<Category> categories = taxonomies.get(taxonomyUri);
        return categories == null ? new ArrayList<Category>() : new ArrayList<Category>(categories);
    }
}
