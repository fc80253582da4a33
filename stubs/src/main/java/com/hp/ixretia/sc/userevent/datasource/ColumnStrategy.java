/* Host stand-in: one column of the user event data source: metadata, filter, sorting, value. */
package com.hp.ixretia.sc.userevent.datasource;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.sc.datasource.ColumnMetadata;
import com.hp.ixretia.sc.datasource.Filter;
import com.hp.ixretia.sc.datasource.Order;
import com.hp.ixretia.sc.datasource.filter.PropertyFilterDescriptor;
import com.hp.ixretia.userevent.UserEvent;

import org.hibernate.criterion.DetachedCriteria;

public interface ColumnStrategy<E extends UserEvent> {

    String getColumn();

    ColumnMetadata createColumnMetadata();

    Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor);

    void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper);

    void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria);

    Object getColumnValue(@NotNull E event);
}
