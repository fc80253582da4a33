/* Host stand-in: the criteria of an event data source query, kept in memory: the filters and
   orderings the column strategies add, applied to the stored events; its dotted-path reader
   serves the store and the DQL too. */
package com.hp.ixretia.host;

import com.hp.ixretia.sc.datasource.Order;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.BeanWrapperImpl;

public class EventCriteria extends DetachedCriteria {

    private final List<Predicate<Object>> filters = new ArrayList<Predicate<Object>>();
    private Comparator<Object> order;

    public EventCriteria(Class<?> eventClass) {
        super(eventClass.getName());
    }

    /**
     * Keeps the events whose property (a dotted path) passes the test.
     */
    public void filter(String property, Predicate<Object> test) {
        filters.add(e -> test.test(read(e, property)));
    }

    /**
     * Orders by the property, nulls first; a later ordering breaks ties of the earlier ones.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort(String property, Order.Direction direction) {
        Comparator<Object> c = Comparator.comparing(e -> (Comparable) read(e, property),
                Comparator.nullsFirst(Comparator.<Comparable>naturalOrder()));
        if (direction == Order.Direction.DESC) {
            c = c.reversed();
        }
        order = order == null ? c : order.thenComparing(c);
    }

    public <E> List<E> apply(List<E> events) {
        List<E> result = new ArrayList<E>();
        for (E e : events) {
            if (filters.stream().allMatch(f -> f.test(e))) {
                result.add(e);
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    /**
     * The value at the dotted path of bean properties; null once a step is null.
     */
    static Object read(Object bean, String path) {
        Object value = bean;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = new BeanWrapperImpl(value).getPropertyValue(name);
        }
        return value;
    }
}
