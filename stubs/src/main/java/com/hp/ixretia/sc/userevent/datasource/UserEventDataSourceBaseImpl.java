/* Host stand-in: base of user event data sources: serves the stored events of one class as rows
   through its column strategies, filtered and sorted in memory. */
package com.hp.ixretia.sc.userevent.datasource;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.host.EventCriteria;
import com.hp.ixretia.host.HostUserEventService;
import com.hp.ixretia.sc.datasource.ColumnMetadata;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.Filter;
import com.hp.ixretia.sc.datasource.Order;
import com.hp.ixretia.sc.datasource.PropertyKind;
import com.hp.ixretia.sc.datasource.filter.PropertyFilterDescriptor;
import com.hp.ixretia.sc.datasource.filter.StringOperator;
import com.hp.ixretia.sc.datasource.impl.ColumnMetadataImpl;
import com.hp.ixretia.userevent.UserEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class UserEventDataSourceBaseImpl {

    private final Class<? extends UserEvent> eventClass;

    protected UserEventDataSourceBaseImpl(Class<? extends UserEvent> eventClass, Map<String, Object> params) {
        this.eventClass = eventClass;
    }

    @Autowired
    private HostUserEventService userEventService;

    private List<ColumnStrategy<?>> strategies;

    protected abstract List<ColumnStrategy<?>> createExtraColumnStrategies();

    protected abstract void performExtraComputations(@NotNull List<?> data);

    /**
     * The possible values of a column.
     */
    public List<ColumnValue> getPossibleColumnValues(String column) {
        return ((ColumnStrategyBase<?>) strategy(column)).createPossibleColumnValues();
    }

    /**
     * The stored events of this source's class that pass the filters, sorted by the column (none:
     * stored order), each row mapping column to value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Map<String, Object>> getRows(List<PropertyFilterDescriptor> filters, String sortColumn,
                                             Order.Direction direction) {
        CriteriaWrapper wrapper = new CriteriaWrapper(new EventCriteria(eventClass));
        for (PropertyFilterDescriptor descriptor : filters) {
            ColumnStrategy<?> s = strategy(descriptor.getColumn());
            s.applyFilter(s.createFilter(descriptor), wrapper);
        }
        if (sortColumn != null) {
            strategy(sortColumn).applySorting(direction, wrapper.getCriteria());
        }
        List<UserEvent> events = new ArrayList<UserEvent>();
        for (UserEvent event : userEventService.getEvents()) {
            if (eventClass.isInstance(event)) {
                events.add(event);
            }
        }
        events = wrapper.getCriteria().apply(events);
        performExtraComputations(events);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (UserEvent event : events) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (ColumnStrategy s : strategies()) {
                row.put(s.getColumn(), s.getColumnValue(event));
            }
            rows.add(row);
        }
        return rows;
    }

    private List<ColumnStrategy<?>> strategies() {
        if (strategies == null) {
            strategies = createExtraColumnStrategies();
        }
        return strategies;
    }

    private ColumnStrategy<?> strategy(String column) {
        for (ColumnStrategy<?> s : strategies()) {
            if (s.getColumn().equals(column)) {
                return s;
            }
        }
        throw new IllegalArgumentException("Unknown column: " + column);
    }

    /**
     * Column of the event type code; the subclass lists its possible values.
     */
    protected abstract static class EventTypeCodeColumnStrategy<E extends UserEvent> extends ColumnStrategyBase<E> {

        protected EventTypeCodeColumnStrategy() {
            super("eventTypeCode", "eventTypeCode");
        }

        @Override
        protected abstract List<ColumnValue> createPossibleColumnValues();

        public ColumnMetadata createColumnMetadata() {
            return new ColumnMetadataImpl(getColumn(), getColumn(), getColumn(), false, UserEvent.class.getName(),
                    PropertyKind.BeanProperty);
        }

        public Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor) {
            return createValueFilter(filterDescriptor, Integer.class, StringOperator.EQUALS);
        }

        public void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
            applyEqualsFilter(filter, criteriaWrapper, StringOperator.EQUALS);
        }

        public void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
            applyPropertyBasedSorting(direction, criteria);
        }

        public Object getColumnValue(@NotNull E event) {
            return event.getEventTypeCode();
        }
    }

    /**
     * Column of the event type name.
     */
    protected static class EventTypeNameColumnStrategy<E extends UserEvent> extends ColumnStrategyBase<E> {

        public EventTypeNameColumnStrategy() {
            super("eventTypeName", "eventTypeName");
        }

        public ColumnMetadata createColumnMetadata() {
            return new ColumnMetadataImpl(getColumn(), getColumn(), getColumn(), false, UserEvent.class.getName(),
                    PropertyKind.BeanProperty);
        }

        public Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor) {
            return createValueFilter(filterDescriptor, String.class, StringOperator.LIKE);
        }

        public void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
            applyLikeFilter(filter, criteriaWrapper);
        }

        public void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
            applyPropertyBasedSorting(direction, criteria);
        }

        public Object getColumnValue(@NotNull E event) {
            return event.getEventTypeName();
        }
    }
}
