/* Host stand-in: a filter comparing one property (or a sub-property of it) with a value. */
package com.hp.ixretia.repository.criteria.filtering;

public class PropertyFilter extends ArtifactFilter {

    public enum Operator {
        EQ,
        ILIKE
    }

    private final String propertyName;

    private final String subPropertyName;

    private final Object value;

    private final Operator operator;

    public PropertyFilter(String propertyName, Object value) {
        this(propertyName, null, value, Operator.EQ);
    }

    public PropertyFilter(String propertyName, Object value, Operator operator) {
        this(propertyName, null, value, operator);
    }

    public PropertyFilter(String propertyName, String subPropertyName, String value) {
        this(propertyName, subPropertyName, value, Operator.EQ);
    }

    private PropertyFilter(String propertyName, String subPropertyName, Object value, Operator operator) {
        this.propertyName = propertyName;
        this.subPropertyName = subPropertyName;
        this.value = value;
        this.operator = operator;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getSubPropertyName() {
        return subPropertyName;
    }

    public Object getValue() {
        return value;
    }

    public Operator getOperator() {
        return operator;
    }
}
