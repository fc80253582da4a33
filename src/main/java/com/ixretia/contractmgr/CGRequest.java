/*
 * Constants for contract requests: state codes from 0 to 4, the request artifact type and the
 * property names that link accepted, rejected or revoked requests.
 */
package com.ixretia.contractmgr;

import org.ixretia.logging.Category;

public class CGRequest
{
  private final static Category cat =
	Category.getCategory("com.ixretia.contractmgr.CGRequest");
	
  /**
   * These codes differ from CGAgreement because PENDING takes 0 here, so ACCEPTED is 1 here but 0
   * there.
   */
  public static final int PENDING =  0;
  public static final int ACCEPTED = 1;
  public static final int REJECTED = 2;
  public static final int REVOKED =  3;
  public static final int INVALID =  4;

  public static final String CONTRACT_REQUEST_TYPE = "contractRequestArtifact";
  public static final String A2R_ACCEPTED = "{http://ixretia.com/2005/05/soa/model/property}acceptedRequest";
  public static final String A2R_REJECTED = "{http://ixretia.com/2005/05/soa/model/property}rejectedRequest";
  public static final String A2R_REVOKED = "{http://ixretia.com/2005/05/soa/model/property}revokedRequest";

  /**
   * Holds the three request relationships in accepted, rejected, revoked order. Pending and
   * invalid states have no entry.
   */
  public static final String[] allRelTypes = { 
		A2R_ACCEPTED, A2R_REJECTED, A2R_REVOKED
  };	
}
