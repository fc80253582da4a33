/* Host stand-in: base of column strategies: the column id, the stored property it maps to and
   the filter and sorting helpers. */
package com.hp.ixretia.sc.userevent.datasource;

import com.hp.ixretia.annotation.NotNull;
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

    protected List<ColumnValue> createPossibleColumnValues() {
        throw new UnsupportedOperationException("issue 6: possible values of column " + column);
    }

    protected <T> Filter<T> createValueFilter(@NotNull PropertyFilterDescriptor filterDescriptor, Class<T> valueClass,
                                              StringOperator operator) {
        throw new UnsupportedOperationException("issue 6: value filter on " + property);
    }

    protected void applyLikeFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
        throw new UnsupportedOperationException("issue 6: like filter on " + property);
    }

    protected void applyEqualsFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper,
                                     StringOperator operator) {
        throw new UnsupportedOperationException("issue 6: equals filter on " + property);
    }

    protected void applyPropertyBasedSorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
        throw new UnsupportedOperationException("issue 6: sorting by " + property);
    }

    protected void sortByLabel(List<ColumnValue> values) {
        Collections.sort(values, new Comparator<ColumnValue>() {
            public int compare(ColumnValue a, ColumnValue b) {
                return a.getLabel().compareTo(b.getLabel());
            }
        });
    }
}
