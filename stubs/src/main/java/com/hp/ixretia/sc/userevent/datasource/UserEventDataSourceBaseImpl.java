/* Host stand-in: base of user event data sources: serves the stored events of one class as rows
   through its column strategies (the common ones plus the subclass's extra ones). */
package com.hp.ixretia.sc.userevent.datasource;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.sc.datasource.ColumnMetadata;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.Filter;
import com.hp.ixretia.sc.datasource.Order;
import com.hp.ixretia.sc.datasource.filter.PropertyFilterDescriptor;
import com.hp.ixretia.userevent.UserEvent;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;

public abstract class UserEventDataSourceBaseImpl {

    private final Class<? extends UserEvent> eventClass;
    private final Map<String, Object> params;

    protected UserEventDataSourceBaseImpl(Class<? extends UserEvent> eventClass, Map<String, Object> params) {
        this.eventClass = eventClass;
        this.params = params;
    }

    protected abstract List<ColumnStrategy<?>> createExtraColumnStrategies();

    protected abstract void performExtraComputations(@NotNull List<?> data);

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
            throw new UnsupportedOperationException("issue 6: event type code column metadata");
        }

        public Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor) {
            throw new UnsupportedOperationException("issue 6: event type code filter");
        }

        public void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
            throw new UnsupportedOperationException("issue 6: event type code filter");
        }

        public void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
            throw new UnsupportedOperationException("issue 6: event type code sorting");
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
            throw new UnsupportedOperationException("issue 6: event type name column metadata");
        }

        public Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor) {
            throw new UnsupportedOperationException("issue 6: event type name filter");
        }

        public void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
            throw new UnsupportedOperationException("issue 6: event type name filter");
        }

        public void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
            throw new UnsupportedOperationException("issue 6: event type name sorting");
        }

        public Object getColumnValue(@NotNull E event) {
            return event.getEventTypeName();
        }
    }
}
