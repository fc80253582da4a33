/*
 * Supplies the selectable values for the two artifact-type-id columns of the contract requests
 * data source. supportsColumn tests a column's name against a fixed set, and
 * getPossibleColumnValues turns the artifact type helper's caption-sorted list of pairs into
 * ColumnValue entries. The helper must be injected before any values are requested.
 */
package com.hp.ixretia.contract.impl.usertask.datasource;

import com.hp.ixretia.lang.Pair;
import com.hp.ixretia.sc.ArtifactTypeHelper;
import com.hp.ixretia.sc.datasource.Column;
import com.hp.ixretia.sc.datasource.ColumnValue;
import com.hp.ixretia.sc.datasource.bean.PossibleColumnValuesProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Required;

/**
 * Provides possible values for the contract requests data source columns
 * consumingArtifactTypeId and contractedArtifactTypeId.
 * 
 */
class ContractReqPossibleColumnValuesProvider implements
		PossibleColumnValuesProvider {

	/**
	 * Names of the columns this provider answers for; it is filled once in the static block and
	 * not changed afterwards.
	 */
	private static final Set<String> supportedColumns;

	private ArtifactTypeHelper artifactTypeHelper;

	static {
		supportedColumns = new HashSet<String>();
		supportedColumns.add(ContractRequestsConstants.COLUMN_CONSUMING_ARTIFACT_TYPE_ID);
		supportedColumns.add(ContractRequestsConstants.COLUMN_CONTRACTED_ARTIFACT_TYPE_ID);
	}

	@Required
	public void setArtifactTypeHelper(ArtifactTypeHelper artifactTypeHelper) {
		this.artifactTypeHelper = artifactTypeHelper;
	}

	public boolean supportsColumn(Column column) {
		String columnName = column.getName();
		return supportedColumns.contains(columnName);
	}

	public List<ColumnValue> getPossibleColumnValues(Column column) {
		String columnName = column.getName();
		// Checks the same two names as supportedColumns; any other column, including one with a
		// null name, gets an empty immutable list.
		if (ContractRequestsConstants.COLUMN_CONSUMING_ARTIFACT_TYPE_ID.equals(columnName)
				|| ContractRequestsConstants.COLUMN_CONTRACTED_ARTIFACT_TYPE_ID.equals(columnName)) {
			return getArtifactTypeColumnValues();
		}

		return Collections.emptyList();
	}

	private List<ColumnValue> getArtifactTypeColumnValues() {
		List<ColumnValue> columnValues = new ArrayList<ColumnValue>();
		List<Pair<String, String>> artifactTypePairs = artifactTypeHelper.getArtifactTypeCaptionSortedList();
		for (Pair<String, String> artifactTypePair : artifactTypePairs) {
			// Each pair's second element becomes the first ColumnValue argument and its first
			// element the second, so the argument order is swapped relative to the pair; the list
			// keeps the helper's sorted order.
			columnValues.add(new ColumnValue(artifactTypePair.getSecond(), artifactTypePair.getFirst()));
		}
		return columnValues;
	}
}
