/* Host stand-in: base of column strategies: the column id, the stored property it maps to and
   the filter and sorting helpers, which act on the in-memory criteria. */
package com.hp.ixretia.sc.userevent.datasource;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.host.EventCriteria;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.Filter;
import com.hp.ixretia.sc.datasource.Order;
import com.hp.ixretia.sc.datasource.filter.PropertyFilterDescriptor;
import com.hp.ixretia.sc.datasource.filter.StringOperator;
import com.hp.ixretia.userevent.UserEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.SimpleTypeConverter;

public abstract class ColumnStrategyBase<E extends UserEvent> implements ColumnStrategy<E> {

    private final String column;
    private final String property;

    protected ColumnStrategyBase(String column, String property) {
        this.column = column;
        this.property = property;
    }

    public String getColumn() {
        return column;
    }

    /**
     * A column without a fixed list of values has none.
     */
    protected List<ColumnValue> createPossibleColumnValues() {
        return Collections.emptyList();
    }

    protected <T> Filter<T> createValueFilter(@NotNull PropertyFilterDescriptor filterDescriptor, Class<T> valueClass,
                                              StringOperator operator) {
        T value = new SimpleTypeConverter().convertIfNecessary(filterDescriptor.getValue(), valueClass);
        return new Filter<T>(value, operator);
    }

    /**
     * Keeps rows whose property contains the filter text, ignoring case.
     */
    protected void applyLikeFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
        String part = String.valueOf(filter.getValue()).toLowerCase();
        criteriaWrapper.getCriteria().filter(property, v -> v != null && v.toString().toLowerCase().contains(part));
    }

    protected void applyEqualsFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper,
                                     StringOperator operator) {
        Object value = filter.getValue();
        criteriaWrapper.getCriteria().filter(property, v -> value == null ? v == null : value.equals(v));
    }

    protected void applyPropertyBasedSorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
        ((EventCriteria) criteria).sort(property, direction);
    }

    protected void sortByLabel(List<ColumnValue> values) {
        Collections.sort(values, new Comparator<ColumnValue>() {
            public int compare(ColumnValue a, ColumnValue b) {
                return a.getLabel().compareTo(b.getLabel());
            }
        });
    }
}
