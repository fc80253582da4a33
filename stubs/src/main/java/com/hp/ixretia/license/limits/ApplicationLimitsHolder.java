/* Host stand-in: the licence limits. Contract management is never licensed here: the answer is
   always false, and no setting changes it. */
package com.hp.ixretia.license.limits;

public class ApplicationLimitsHolder {

    public boolean isContractManagementEnabled() {
        return false;
    }
}
