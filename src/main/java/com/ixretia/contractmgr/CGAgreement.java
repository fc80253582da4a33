/*
 * Constants for contract agreement states: integer codes, display names, taxonomy key values and a
 * name-to-value table. It also holds two contractor property names and the contract artifact type.
 * A static block builds an unmodifiable list of the state names when the class is initialized.
 */
package com.ixretia.contractmgr;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CGAgreement
{
  /**
   * Each code is also the row index of its state in STATE_VALS, so STATE_VALS[REVOKED] is the
   * Revoked row.
   */
  public static final int ACCEPTED = 0;
  public static final int REJECTED = 1;
  public static final int REVOKED =  2;
  public static final int CHANGED =  3;
  public static final int INVALID =  4;


  /**
   * The order here puts Changed before Revoked, so list positions do not match the integer codes:
   * index 2 is Changed while REVOKED is 2.
   */
  public static final List ALL_STATE_NAMES;
  public static final String ACCEPTED_NAME = "Accepted";
  public static final String REJECTED_NAME = "Rejected";
  public static final String REVOKED_NAME  = "Revoked";
  public static final String CHANGED_NAME  = "Changed";
  public static final String INVALID_NAME  = "Invalid";

  /**
   * PENDING_VAL has no integer code or display name and no row in STATE_VALS.
   */
  public static final String PENDING_VAL  = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:pending";
  public static final String ACCEPTED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:accepted";
  public static final String REJECTED_VAL = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:rejected";
  public static final String REVOKED_VAL  = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:revoked";
  public static final String CHANGED_VAL  = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:changed";
  public static final String INVALID_VAL  = "uddi:ixretia.com:soa:model:taxonomies:contractAgreementStates:invalid";

  /**
   * Each row is a display name followed by its taxonomy value, in code order from ACCEPTED to
   * INVALID.
   */
  public static final String[][] STATE_VALS = {
	{ACCEPTED_NAME, ACCEPTED_VAL},
	{REJECTED_NAME, REJECTED_VAL},
	{REVOKED_NAME,  REVOKED_VAL },
	{CHANGED_NAME,  CHANGED_VAL },
	{INVALID_NAME,  INVALID_VAL },
  };

  /**
   * Qualified property names written as {namespace}localName.
   */
  public static final String A2PROVIDER = "{http://ixretia.com/2005/05/soa/model/property}providerContractor";
  public static final String A2CONSUMER = "{http://ixretia.com/2005/05/soa/model/property}consumerContractor";

  public static final String CONTRACT_ARTIFACT_TYPE = "contractArtifact";

  static
  {
	LinkedList states = new LinkedList();
	states.add(ACCEPTED_NAME);
	states.add(REJECTED_NAME);
	states.add(CHANGED_NAME);
	states.add(REVOKED_NAME);
	states.add(INVALID_NAME);
	// The list is unmodifiable, so any add or remove on ALL_STATE_NAMES throws
	// UnsupportedOperationException.
	ALL_STATE_NAMES = Collections.unmodifiableList(states);
  }
}
