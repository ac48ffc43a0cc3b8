/*
 * A stateless local bean that hands the licence checks to LicenseFactory. Each call asks the
 * licence server anew, so no answer is kept between calls.
 */
package com.dorviza.webcenter.licensing;

import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The server's licences.
 */
@Stateless(name = "LicenseTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class LicenseTMBean {

    /**
     * @param fullInfo whether the details are wanted too; the licence server's answer has none
     * beyond the seats, so both are the same here
     */
    public LicenseMgr createLicenseMgr(boolean fullInfo) {
        return LicenseFactory.createLicenseMgr();
    }

    /** @return whether the licences allow users with general access */
    public boolean userWithGAPossible() {
        // Fetches a fresh manager and reads its general access seats; the result is true only when
        // there is at least one.
        return LicenseFactory.createLicenseMgr().userWithGAPossible();
    }
}
