/*
 * Checks the contract-request task API against the TaskData fixture, running each call as a named
 * user through TaskData.as and closing the host after each test. erin, who has write access to
 * Pay, sees both pending requests for Pay as tasks, while frank, who can only read Pay, sees none.
 * The tests also check the request rows, the possible column values and the all-tasks factory
 * beans. A consuming artifact or SLO that the reader cannot see must leave its row fields null.
 */
package com.hp.ixretia.contract.impl.usertask;

import static com.hp.ixretia.contract.impl.usertask.TaskData.as;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.ixretia.contract.usertask.ContractRequestInfo;
import com.hp.ixretia.repository.sdm.generated.artifacts.HpsoaContractBase;
import com.hp.ixretia.repository.sdm.generated.artifacts.SloArtifact;
import com.hp.ixretia.repository.sdm.properties.Uuid;
import com.hp.ixretia.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.ixretia.sc.datasource.Column;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.bean.PossibleColumnValuesProvider;
import com.hp.ixretia.sc.datasource.bean.ResultBeansProvider;
import com.hp.ixretia.security.role.Principal;
import com.hp.ixretia.usertask.TaskInfo;
import com.hp.ixretia.usertask.TaskSelector;
import com.hp.ixretia.usertask.UserTasksApi;
import com.hp.ixretia.usertask.datasource.AbstractAllTasksResultBeanFactory;
import com.hp.ixretia.usertask.datasource.AllTasksResultBean;
import com.hp.ixretia.usertask.mytasks.MyTasksProvider;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;

public class ContractUserTasksTest {

    /**
     * JUnit creates a new instance for each test, so every test starts its own host with the same
     * data, and close stops that host afterwards.
     */
    private final TaskData d = new TaskData();

    /**
     * This initializer reads d.host, so d must stay declared above it; field initializers run in
     * text order.
     */
    private final UserTasksApi tasks = (UserTasksApi) d.host.getBean("ContractRequestUserTasksApi");

    @After
    public void close() {
        d.host.close();
    }

    /**
     * Collects the task uuids into a set, so the assertions do not depend on the order the API
     * returns tasks in.
     */
    private static Set<Uuid> uuids(List<? extends TaskInfo> tasks) {
        Set<Uuid> result = new HashSet<Uuid>();
        for (TaskInfo t : tasks) {
            result.add(t.getUuid());
        }
        return result;
    }

    @Test
    public void providerWriterGetsPendingRequestsAsTasks() throws Exception {
        // hiddenPending is expected even though erin cannot read its consumer Hidden, because
        // TaskData gives erin read access to the request itself and its provider is Pay.
        Set<Uuid> expected = new HashSet<Uuid>(Arrays.asList(d.pending.get_uuid(), d.hiddenPending.get_uuid()));
        as("erin", () -> {
            List<? extends TaskInfo> mine = tasks.getArtifactTasks(d.pay.get_uuid(), TaskSelector.PENDING);
            assertEquals(expected, uuids(mine));
            // The order of the two tasks is not fixed, so this picks index 0 when the first task
            // is the pending request and index 1 otherwise.
            ContractRequestInfo task = (ContractRequestInfo) mine.get(mine.get(0).getUuid().equals(d.pending.get_uuid()) ? 0 : 1);
            assertEquals("Accept or reject the request for Shop", task.getName());
            // The expected value matches the owner of the pending request, which TaskData sets to
            // alice.
            assertEquals("alice", task.getRequestedBy());
            assertEquals(Arrays.asList(d.gold.get_uuid()), task.getSloArtifactUuids());
            // With a second argument of 0 both tasks come back; with 1 exactly one comes back.
            assertEquals(expected, uuids(tasks.getAllTasks(TaskSelector.PENDING, 0)));
            assertEquals(1, tasks.getAllTasks(TaskSelector.PENDING, 1).size());
            assertEquals(2, tasks.getTasksCount(TaskSelector.PENDING, d.pay.get_uuid()));
            // Shop has no pending requests as provider, but it must still appear in the result
            // with 0 rather than be left out.
            Map<Uuid, Long> counts = new HashMap<Uuid, Long>();
            counts.put(d.pay.get_uuid(), 2L);
            counts.put(d.shop.get_uuid(), 0L);
            assertEquals(counts, tasks.getTasksCounts(TaskSelector.PENDING, new HashSet<Uuid>(Arrays.asList(d.pay.get_uuid(), d.shop.get_uuid()))));
            // The my-tasks provider bean must report the same set for Pay as the task API.
            assertEquals(expected, uuids(((MyTasksProvider) d.host.getBean("sc-contract-management.myTasksProvider"))
                    .getArtifactTasks(d.pay.get_uuid())));
            return null;
        });
        // This is called outside any user context; the label depends only on the task class.
        assertEquals("Contract request", tasks.getTaskTypeLabel(ContractRequestInfoImpl.class).getString());
    }

    @Test
    public void allTasksPagesHoldOnlyReadableRequests() throws Exception {
        // Takes the stored hiddenPending, removes its _uuid, sets a revision timestamp one minute
        // ahead and loads it again.
        HpsoaContractBase newer = (HpsoaContractBase) d.stored(d.hiddenPending);
        newer.getProperties().remove("_uuid");
        newer.getProperties().put("_revisionTimestamp", new Date(System.currentTimeMillis() + 60000));
        d.repo.load(newer);
        // With a page size of 2, the page must still hold only the two requests erin can read, not
        // the newly loaded copy.
        Set<Uuid> expected = new HashSet<Uuid>(Arrays.asList(d.pending.get_uuid(), d.hiddenPending.get_uuid()));
        assertEquals(expected, as("erin", () -> uuids(tasks.getAllTasks(TaskSelector.PENDING, 2))));
    }

    @Test
    public void tasksNeedWriteAccess() throws Exception {
        // frank has only READ on Pay, so every query must give an empty list or a zero count.
        as("frank", () -> {
            assertTrue(tasks.getArtifactTasks(d.pay.get_uuid(), TaskSelector.PENDING).isEmpty());
            assertTrue(tasks.getAllTasks(TaskSelector.PENDING, 0).isEmpty());
            assertEquals(0, tasks.getTasksCount(TaskSelector.PENDING, d.pay.get_uuid()));
            // The counts map still holds an entry for Pay, with the value 0.
            assertEquals(Long.valueOf(0), tasks.getTasksCounts(TaskSelector.PENDING, new HashSet<Uuid>(Arrays.asList(d.pay.get_uuid())))
                    .get(d.pay.get_uuid()));
            return null;
        });
    }

    /**
     * Runs the request result-beans provider as erin with a null argument and wraps each bean in
     * Spring's BeanWrapperImpl so its properties can be read by name. The rows are keyed by the
     * property that getBeanIdName names; a duplicate id would replace the earlier row.
     */
    private Map<Object, BeanWrapperImpl> requestRows() throws Exception {
        ResultBeansProvider<?> provider = (ResultBeansProvider<?>) d.host.getBean("sc-contract-management.requestsResultBeansProvider");
        Map<Object, BeanWrapperImpl> byUuid = new HashMap<Object, BeanWrapperImpl>();
        // Only the provider call runs as erin; the property reads that follow happen outside any
        // user context.
        for (Object bean : as("erin", () -> provider.getResultBeans(null))) {
            BeanWrapperImpl w = new BeanWrapperImpl(bean);
            byUuid.put(w.getPropertyValue(provider.getBeanIdName()), w);
        }
        return byUuid;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestsDataSourceGivesRowsColumnValuesAndAllTasksRows() throws Exception {
        Map<Object, BeanWrapperImpl> byUuid = requestRows();
        // Only the two pending requests become rows; the accepted request is not one of them.
        assertEquals(2, byUuid.size());
        BeanWrapperImpl row = byUuid.get(d.pending.get_uuid());
        // Here requestedBy is a Principal, whereas ContractRequestInfo gives a plain String.
        assertEquals(Principal.getUserPrincipal("alice"), row.getPropertyValue("requestedBy"));
        assertEquals("Shop", row.getPropertyValue("consumingArtifactName"));
        assertEquals("Application", row.getPropertyValue("consumingArtifactTypeLabel"));
        assertEquals("Pay", row.getPropertyValue("contractedArtifactName"));
        // The consuming side is given as a type label ("Application"), while the contracted side
        // is given as a type id.
        assertEquals("businessServiceArtifact", row.getPropertyValue("contractedArtifactTypeId"));
        assertEquals("Gold", row.getPropertyValue("sloArtifactName"));

        PossibleColumnValuesProvider values = (PossibleColumnValuesProvider) d.host.getBean("sc-contract-management.requestPossibleColumnValuesProvider");
        // consumingArtifactTypeId has possible values, but name does not.
        assertTrue(values.supportsColumn(new Column("consumingArtifactTypeId")));
        assertTrue(!values.supportsColumn(new Column("name")));
        List<ColumnValue> types = values.getPossibleColumnValues(new Column("contractedArtifactTypeId"));
        assertEquals("Application", types.get(0).getLabel());
        assertEquals("hpsoaApplicationArtifact", types.get(0).getValue());

        AbstractAllTasksResultBeanFactory<TaskInfo> factory = (AbstractAllTasksResultBeanFactory<TaskInfo>) d.host.getBean("sc-contract-management.requestAllTasksFactory");
        // getArtifactTasks may return either request first, so the checks below use only values
        // both share: the label, Pay as the artifact, and a task management uuid that is one of
        // the row ids.
        AllTasksResultBean all = as("erin", () -> factory.createResultBean(tasks.getArtifactTasks(d.pay.get_uuid(), TaskSelector.PENDING).get(0)));
        assertEquals("Contract request", all.getSourceTypeLabel());
        assertEquals("Pay", all.getArtifactName());
        assertTrue(byUuid.containsKey(all.getTaskManagementUuid()));
    }

    @Test
    public void inaccessibleConsumingArtifactAndSloLeaveTheirFieldsEmpty() throws Exception {
        // Platinum belongs to zed and has no ACL entry for erin, so erin cannot read it.
        SloArtifact platinum = new SloArtifact();
        platinum.setName("Platinum");
        platinum.getProperties().put("_owner", "zed");
        // The stored hiddenPending gets Platinum added to its SLO group and is loaded again. Its
        // consumer Hidden is also unreadable to erin, so the row keeps only the Pay fields.
        HpsoaContractBase next = (HpsoaContractBase) d.stored(d.hiddenPending);
        d.repo.load(platinum);
        next.getSloGroup().add(new DocumentRelationship(platinum));
        d.repo.load(next);
        BeanWrapperImpl row = requestRows().get(d.hiddenPending.get_uuid());
        assertNull(row.getPropertyValue("consumingArtifactUuid"));
        assertNull(row.getPropertyValue("consumingArtifactName"));
        assertNull(row.getPropertyValue("sloArtifactName"));
        assertEquals("Pay", row.getPropertyValue("contractedArtifactName"));
    }
}
