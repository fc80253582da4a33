/* Host stand-in: account settings; login names compare case-insensitively when the system property
   account.caseInsensitiveLoginName is true. */
package com.ixretia.uddi.account.config;

public class AccountConfiguration {

    public static boolean isCaseInsensitiveLoginName() {
        return Boolean.getBoolean("account.caseInsensitiveLoginName");
    }
}
