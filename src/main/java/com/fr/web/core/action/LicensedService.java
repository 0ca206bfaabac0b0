package com.fr.web.core.action;

import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.stable.web.core.Service;

/**
 * A service that only answers under a valid licence; the service checks isLicensed() before it
 * handles a request.
 */
public abstract class LicensedService implements Service {

    /**
     * Whether the server's licence file is a valid licence.
     */
    protected boolean isLicensed() {
        // Evaluated each time it is called.
        return VT4FR.isLicAvailable(StableUtils.getBytes());
    }
}
