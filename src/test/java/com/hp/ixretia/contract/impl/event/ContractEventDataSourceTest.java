/*
 * Tests the contract event data source against a host built by TaskData. Before each test, bob
 * stores three contract events and one plain user event. The tests read these back as rows through
 * getRows, with filters and a sort column, and through getPossibleColumnValues. Each test starts a
 * fresh TaskData and closes its host afterwards, so stored events never carry over between tests.
 */
package com.hp.ixretia.contract.impl.event;

import static com.hp.ixretia.contract.impl.usertask.TaskData.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ixretia.contract.event.ArtifactInfo;
import com.hp.ixretia.contract.event.ContractEventFactory;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.contract.impl.usertask.TaskData;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.Order;
import com.hp.ixretia.sc.datasource.filter.PropertyFilterDescriptor;
import com.hp.ixretia.userevent.UserEvent;
import com.hp.ixretia.userevent.UserEventService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ContractEventDataSourceTest {

    private final TaskData d = new TaskData();

    /**
     * The bean is looked up by id and cast, so a bean of another class under that id fails as soon
     * as the test class is instantiated.
     */
    private final ContractEventDataSource source = (ContractEventDataSource) d.host.getBean("sc-contract-management.eventDataSource");

    @Before
    public void storeEvents() throws Exception {
        ContractEventFactory factory = d.host.getBean(ContractEventFactory.class);
        UserEventService events = d.host.getBean(UserEventService.class);
        // The first test expects the request on d.pending at row index 2, which is the last
        // contract event stored here.
        as("bob", () -> {
            events.createEvent(factory.newEvent(ContractEventType.ACCEPT_CONTRACT, d.contract));
            events.createEvent(factory.newEvent(ContractEventType.CREATE_REQUEST, d.hiddenPending));
            events.createEvent(factory.newEvent(ContractEventType.CREATE_REQUEST, d.pending));
            // A plain user event with no contract data; the three-row count below expects the data
            // source to leave it out.
            events.createEvent(new UserEvent());
            return null;
        });
    }

    @After
    public void close() {
        d.host.close();
    }

    /**
     * Collects one column from each row in row order, replacing ArtifactInfo values by their names
     * so the result compares with plain strings. Codes pass through unchanged, and an absent
     * column gives null.
     */
    private List<Object> column(String column, List<Map<String, Object>> rows) {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> row : rows) {
            Object value = row.get(column);
            result.add(value instanceof ArtifactInfo ? ((ArtifactInfo) value).getName() : value);
        }
        return result;
    }

    @Test
    public void givesRowsOfStoredContractEventsWithComponentAndTypeColumns() {
        // An empty filter list with a null sort column and direction asks for every row, unsorted.
        List<Map<String, Object>> rows = source.getRows(Collections.<PropertyFilterDescriptor>emptyList(), null, null);
        assertEquals(3, rows.size());
        Map<String, Object> row = rows.get(2);
        assertEquals("Shop", ((ArtifactInfo) row.get("consuming")).getName());
        assertEquals("hpsoaApplicationArtifact", row.get("consuming.sdmName"));
        assertEquals("Pay", ((ArtifactInfo) row.get("contracted")).getName());
        assertEquals("businessServiceArtifact", row.get("contracted.sdmName"));
        assertEquals("Gold", ((ArtifactInfo) row.get("slo")).getName());
        assertEquals("sloArtifact", row.get("slo.sdmName"));
        assertEquals(0, row.get("eventTypeCode"));
        assertEquals("Request created", row.get("eventTypeName"));
        // The key order is compared exactly, so the row map must keep insertion order: each
        // artifact column is followed by its sdmName column, and the type's code and name come
        // last.
        assertEquals(Arrays.asList("consuming", "consuming.sdmName", "contracted", "contracted.sdmName", "provider",
                "provider.sdmName", "consumer", "consumer.sdmName", "slo", "slo.sdmName", "eventTypeCode", "eventTypeName"),
                new ArrayList<String>(row.keySet()));
    }

    @Test
    public void filtersLikeOnNamesEqualsOnTypesAndSorts() {
        // The like filter "HOP" matches "Shop" regardless of case but not "Hidden", which leaves
        // the accepted contract and the pending request. Descending code order then puts 1 before
        // the request's 0.
        List<Map<String, Object>> rows = source.getRows(Arrays.asList(new PropertyFilterDescriptor("consuming", "HOP")),
                "eventTypeCode", Order.Direction.DESC);
        assertEquals(Arrays.asList(1, 0), column("eventTypeCode", rows));
        // the type columns filter and sort on the type's label
        assertTrue(source.getRows(Arrays.asList(new PropertyFilterDescriptor("consuming.sdmName", "Applic")), null, null).isEmpty());
        // Unlike the names, the type label must match in full, since "Applic" found nothing above.
        // Code "0" with label "Application" keeps both requests, and ascending consuming name puts
        // "Hidden" before "Shop".
        rows = source.getRows(Arrays.asList(new PropertyFilterDescriptor("eventTypeCode", "0"),
                new PropertyFilterDescriptor("consuming.sdmName", "Application")), "consuming", Order.Direction.ASC);
        assertEquals(Arrays.asList("Hidden", "Shop"), column("consuming", rows));
    }

    @Test
    public void listsEveryEventTypeAndConcreteArtifactTypeAsPossibleValues() {
        List<ColumnValue> types = source.getPossibleColumnValues("eventTypeCode");
        assertEquals(ContractEventType.values().length, types.size());
        assertEquals("Request created", types.get(0).getLabel());
        assertEquals(0, types.get(0).getValue());
        List<String> labels = new ArrayList<String>();
        for (ColumnValue v : source.getPossibleColumnValues("provider.sdmName")) {
            labels.add(v.getLabel());
        }
        // Copies and sorts the labels to prove that the returned order is already alphabetical.
        List<String> sorted = new ArrayList<String>(labels);
        Collections.sort(sorted);
        assertEquals(sorted, labels);
        assertTrue(labels.contains("Business Service") && !labels.contains("Contract Base"));
    }
}
