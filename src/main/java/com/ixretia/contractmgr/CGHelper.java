/*
 * Contract-management constants on top of the repository query helper: user role codes, action
 * names, keys for named values, query file names and an email template file name. A logger and a
 * UUID generator are kept in static fields.
 */
package com.ixretia.contractmgr;

import com.idoox.util.UUIDgen;
import com.ixretia.platform.utils.RepositoryQueryHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CGHelper extends RepositoryQueryHelper
{
private static final Log log = LogFactory.getLog(CGHelper.class);

/**
 * One generator instance is shared by the whole class through this static field.
 */
private static UUIDgen uuidgen = new UUIDgen();

/**
 * Role codes start at 1, so a value of 0 matches neither role.
 */
public static final int USERROLE_PROVIDER = 1;
public static final int USERROLE_CONSUMER = 2;
	
/**
 * Action names, one per plan, request or contract event, written in camelCase.
 */
public static final String NA_PLAN_ADD = "planAdd";
public static final String NA_PLAN_REMOVE = "planRemove";
public static final String NA_REQUEST_CREATE = "requestCreate";
public static final String NA_REQUEST_ACCEPT = "requestAccept";
public static final String NA_REQUEST_REJECT = "requestReject";
public static final String NA_CONTRACT_IMPORT = "contractImport";
public static final String NA_CONTRACT_REVOKE = "contractRevoke";

/**
 * Each key string equals its constant name without the NV_ prefix, for example NV_PLAN_REF is
 * PLAN_REF.
 */
public static final String NV_DATETIME = "DATETIME";
public static final String NV_CONTRACT_REF = "CONTRACT_REF";
public static final String NV_CONTRACT_NAME = "CONTRACT_NAME";
public static final String NV_PROVIDER_REF = "PROVIDER_REF";
public static final String NV_PROVIDER_NAME = "PROVIDER_NAME";
public static final String NV_CONSUMER_REF = "CONSUMER_REF";
public static final String NV_CONSUMER_NAME = "CONSUMER_NAME";
public static final String NV_REQUEST_REF = "REQUEST_REF";
public static final String NV_REQUEST_NAME = "REQUEST_NAME";
public static final String NV_PLAN_REF = "PLAN_REF";
public static final String NV_PLAN_NAME = "PLAN_NAME";
public static final String NV_USER_FULL_NAME = "USER_FULL_NAME";
public static final String NV_EXCEPTION_MSG = "EXCEPTION_MSG";
public static final String NV_EXCEPTION_STRACE = "EXCEPTION_STRACE";

/**
 * Plain file names of XQuery modules, marked by the .xqy extension and a ui_ prefix.
 */
public static final String UI_XQUERY_LIST_CONSUMERS = "ui_listConsumers.xqy";
public static final String UI_XQUERY_LIST_USAGEPLANS = "ui_listUsagePlans.xqy";
public static final String UI_XQUERY_LIST_DOCUMENTS = "ui_listDocuments.xqy";
public static final String UI_XQUERY_COUNT_PROVIDER_STATISTICS = "ui_countProviderStatistics.xqy";

/**
 * Plain file name with no directory part.
 */
private static final String EMAIL_TEMPLATES_LOCATION = "emailTemplates.xml";
}
