/*
 * Presents contract events as a table for the user-event data source framework. On top of the base
 * columns it adds, for each of five artifact roles (consuming, contracted, provider, consumer,
 * slo), a name column filtered with LIKE and an artifact-type column filtered by exact match. The
 * artifact-type column's choices come from the artifact registry. Two more columns hold the event
 * type code and name. Cell values are read from the ContractEvent bean by property path.
 */
package com.hp.ixretia.contract.impl.event;

import com.hp.ixretia.annotation.NotNull;
import com.hp.ixretia.contract.event.ArtifactInfo;
import com.hp.ixretia.contract.event.ContractEvent;
import com.hp.ixretia.contract.event.ContractEventType;
import com.hp.ixretia.repository.sdm.ArtifactRegistry;
import com.hp.ixretia.repository.sdm.SdmUiLabelResolver;
import com.hp.ixretia.repository.sdm.desc.ArtifactDescriptor;
import com.hp.ixretia.sc.datasource.ColumnMetadata;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.Filter;
import com.hp.ixretia.sc.datasource.Order;
import com.hp.ixretia.sc.datasource.PropertyKind;
import com.hp.ixretia.sc.datasource.filter.PropertyFilterDescriptor;
import com.hp.ixretia.sc.datasource.filter.StringOperator;
import com.hp.ixretia.sc.datasource.impl.ColumnMetadataImpl;
import com.hp.ixretia.sc.userevent.datasource.ColumnStrategy;
import com.hp.ixretia.sc.userevent.datasource.ColumnStrategyBase;
import com.hp.ixretia.sc.userevent.datasource.CriteriaWrapper;
import com.hp.ixretia.sc.userevent.datasource.UserEventDataSourceBaseImpl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;

public class ContractEventDataSource extends UserEventDataSourceBaseImpl {

    @Autowired private SdmUiLabelResolver labelResolver;

    @Autowired private ArtifactRegistry artifactRegistry;

    /**
     * The raw params go to the base unchanged, with ContractEvent as the row type.
     */
    public ContractEventDataSource(Map<String, Object> params) {
        super(ContractEvent.class, params);
    }


    /**
     * Contains properties mapped to artifacts.
     */
    private static class ArtifactInfoStrategy extends ColumnStrategyBase<ContractEvent> {

        /**
         * The role name and its ".name" path are handed to the base; getColumn later serves as
         * both column id and bean path.
         */
        private ArtifactInfoStrategy(@NotNull String artifactComponent) {
            super(artifactComponent, artifactComponent + ".name");
        }

        @Override
        public ColumnMetadata createColumnMetadata() {
            String widgetOwner = ArtifactInfo.class.getName();
            // The ArtifactInfo class name is the widget owner and "name" is the property shown.
            return new ColumnMetadataImpl(getColumn(), getColumn(), "name", false, widgetOwner,
                    PropertyKind.BeanProperty);
        }

        @Override
        public Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor) {
            // Name columns use LIKE so users can match part of an artifact name, unlike the exact
            // match on artifact type.
            return createValueFilter(filterDescriptor, String.class, StringOperator.LIKE);
        }

        @Override
        public void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
            applyLikeFilter(filter, criteriaWrapper);
        }

        @Override
        public void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
            applyPropertyBasedSorting(direction, criteria);
        }

        @Override
        public Object getColumnValue(@NotNull ContractEvent event) {
            BeanWrapperImpl bwi = new BeanWrapperImpl(event);
            // If the column path runs through a null nested object, auto-growing makes Spring
            // create that object instead of throwing, so an event without that artifact yields an
            // empty value.
            bwi.setAutoGrowNestedPaths(true);
            return bwi.getPropertyValue(getColumn());
        }
    }


    /**
     * Returns two columns per role, in the role order below, then the event type code column, then
     * the event type name column.
     */
    protected List createExtraColumnStrategies() {
        List<ColumnStrategy<ContractEvent>> ll = new LinkedList<ColumnStrategy<ContractEvent>>();

        addArtifactInfo("consuming", ll);
        addArtifactInfo("contracted", ll);
        addArtifactInfo("provider", ll);
        addArtifactInfo("consumer", ll);
        addArtifactInfo("slo", ll);

        // contract event type
        ll.add(new EventTypeCodeColumnStrategy<ContractEvent>() {
            @Override
            protected List<ColumnValue> createPossibleColumnValues() {
                // One choice per ContractEventType constant, shown by its label and stored as its
                // code.
                ContractEventType[] values = ContractEventType.values();
                List<ColumnValue> result = new ArrayList<ColumnValue>(values.length);
                for (ContractEventType value : values) {
                    result.add(new ColumnValue(value.getLabel(), value.getCode()));
                }
                return result;
            }
        });

        ll.add(new EventTypeNameColumnStrategy());

        return ll;
    }

    /**
     * Each role always gets a name column followed by an artifact-type column.
     */
    private void addArtifactInfo(String base, List<ColumnStrategy<ContractEvent>> ll) {
        ll.add(new ArtifactInfoStrategy(base));
        ll.add(new ArtifactSdmNameStrategy(base));
    }

    /**
     * No extra work is done on fetched rows.
     */
    @Override
    protected void performExtraComputations(@NotNull List data) {
    }


    private class ArtifactSdmNameStrategy extends ColumnStrategyBase<ContractEvent> {
        private static final String PROP_SDM_NAME = "sdmName";

        private static final String PROP_SDM_NAME_LABEL_DB = "sdmNameLabel";

        private String component;

        private ArtifactSdmNameStrategy(@NotNull String artifactComponent) {
            // The column is the role's sdmName path and the second argument is its sdmNameLabel
            // path.
            super(artifactComponent + "." + PROP_SDM_NAME, artifactComponent + "." + PROP_SDM_NAME_LABEL_DB);

            component = artifactComponent;
        }

        @Override
        public ColumnMetadata createColumnMetadata() {
            String widgetOwner = ArtifactInfo.class.getName();
            return new ColumnMetadataImpl(getColumn(), getColumn(), PROP_SDM_NAME, false, widgetOwner,
                    PropertyKind.BeanProperty);
        }

        @Override
        public Filter<?> createFilter(@NotNull PropertyFilterDescriptor filterDescriptor) {
            return createValueFilter(filterDescriptor, String.class, StringOperator.EQUALS);
        }

        @Override
        public void applyFilter(@NotNull Filter<?> filter, @NotNull CriteriaWrapper criteriaWrapper) {
            // Exact equality fits here because filter values come from the fixed list of registry
            // names built below.
            applyEqualsFilter(filter, criteriaWrapper, StringOperator.EQUALS);
        }

        @Override
        public void applySorting(@NotNull Order.Direction direction, @NotNull DetachedCriteria criteria) {
            applyPropertyBasedSorting(direction, criteria);
        }

        @Override
        public Object getColumnValue(@NotNull ContractEvent event) {
            BeanWrapperImpl bwi = new BeanWrapperImpl(event);
            bwi.setAutoGrowNestedPaths(true);
            return bwi.getPropertyValue(getColumn());
        }

        @Override
        protected List<ColumnValue> createPossibleColumnValues() {
            // Abstract descriptors are left out. Each choice is labelled by the resolver's
            // artifact label and stored as the SDM name, and the list is sorted by label so the
            // order does not depend on the registry.
            List<ArtifactDescriptor> artifactDescriptors = artifactRegistry.enumerateArtifactDescriptors();
            List<ColumnValue> result = new ArrayList<ColumnValue>();
            for (ArtifactDescriptor desc : artifactDescriptors) {
                if (desc.isAbstract()) {
                    continue;
                }

                String sdmName = desc.getSdmName();
                String label = labelResolver.getArtifactLabel(sdmName).getString();
                result.add(new ColumnValue(label, sdmName));
            }

            sortByLabel(result);

            return result;
        }


    }
}
