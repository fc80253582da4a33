/*
 * Holds the data source id and the column names of the contract requests data source as string
 * constants. Each column name equals a property name of ContractRequestResultBean, and the class
 * cannot be instantiated.
 */
package com.hp.ixretia.contract.impl.usertask.datasource;

/**
 * The constant names of the metadata-driven data source.
 */
class ContractRequestsConstants {

    /**
     * Identifier of the metadata-driven data source these columns belong to.
     */
    public static final String DATASOURCE_ID = "dataSource.contractRequestsUserTasks";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_CREATION_DATE = "creationDate";

    public static final String COLUMN_REQUESTED_BY = "requestedBy";

    public static final String COLUMN_CONSUMING_ARTIFACT_UUID = "consumingArtifactUuid";

    public static final String COLUMN_CONSUMING_ARTIFACT_NAME = "consumingArtifactName";

    /**
     * This and COLUMN_CONTRACTED_ARTIFACT_TYPE_ID are the only columns that
     * ContractReqPossibleColumnValuesProvider supports.
     */
    public static final String COLUMN_CONSUMING_ARTIFACT_TYPE_ID = "consumingArtifactTypeId";

    public static final String COLUMN_CONSUMING_ARTIFACT_TYPE_LABEL = "consumingArtifactTypeLabel";

    /**
     * Also returned as the bean id name by ContractRequestsResultBeansProvider.
     */
    public static final String COLUMN_CONTRACT_REQUEST_ARTIFACT_UUID = "contractRequestArtifactUuid";

    public static final String COLUMN_CONTRACTED_ARTIFACT_UUID = "contractedArtifactUuid";

    public static final String COLUMN_CONTRACTED_ARTIFACT_NAME = "contractedArtifactName";

    public static final String COLUMN_CONTRACTED_ARTIFACT_TYPE_ID = "contractedArtifactTypeId";

    public static final String COLUMN_CONTRACTED_ARTIFACT_TYPE_LABEL = "contractedArtifactTypeLabel";

    public static final String COLUMN_SLO_ARTIFACT_UUID = "sloArtifactUuid";

    public static final String COLUMN_SLO_ARTIFACT_NAME = "sloArtifactName";

    /**
     * Private, so the class serves only as a holder of constants.
     */
    private ContractRequestsConstants() {
        super();
    }
}
