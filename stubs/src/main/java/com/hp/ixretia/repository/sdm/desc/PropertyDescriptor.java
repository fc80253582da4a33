/* Host stand-in: the description of one SDM property - name, cardinality, whether it holds
   relations and, for an inverse relation, the forward relation it is computed from. */
package com.hp.ixretia.repository.sdm.desc;

public class PropertyDescriptor {

    private final String sdmName;

    private final Cardinality cardinality;

    private final boolean relation;

    private final String inverseOf;

    public PropertyDescriptor(String sdmName, Cardinality cardinality, boolean relation, String inverseOf) {
        this.sdmName = sdmName;
        this.cardinality = cardinality;
        this.relation = relation;
        this.inverseOf = inverseOf;
    }

    public String getSdmName() {
        return sdmName;
    }

    public Cardinality getPropertyCardinality() {
        return cardinality;
    }

    // Host hooks (repository, query, traversal stand-ins).

    public boolean isRelation() {
        return relation;
    }

    /**
     * For an inverse relation, the name of the forward relation it inverts (not stored: computed
     * from the artifacts whose forward relation targets the holder); null otherwise.
     */
    public String getInverseOf() {
        return inverseOf;
    }
}
