/*
 * Creates a Lucie customer as a Task that yields an AuthToken. The configuration given at
 * construction is checked by validatePreRunState. run then passes it, with a new JSON adapter, to
 * the shared TILucieService.
 */
package com.alralor.appbuilder.android.services.tasks;

import com.alralor.sdk.commons.concurrent.Task;
import com.alralor.sdk.lucie.adapters.DataAdapter;
import com.alralor.sdk.lucie.adapters.NewCustomerJsonAdapter;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.service.TILucieService;

/**
 * Task to create a new Lucie customer, returning the resulting AuthToken.
 */
public class LucieNewCustomerTask extends Task<AuthToken> {
    /**
     * Set only by the public constructor; the private no-argument constructor leaves it null,
     * which validatePreRunState reports as error code 0.
     */
    private LucieConfiguration mLucieConfiguration;

    @SuppressWarnings("unused")
    private LucieNewCustomerTask() {
    }

    public LucieNewCustomerTask(LucieConfiguration lucieConfiguration) {
        mLucieConfiguration = lucieConfiguration;
    }

    @Override
    protected Error validatePreRunState() {
        if (mLucieConfiguration == null) {
            return new Error(0, "Lucie configuration must not be null");
        }
        return null;
    }

    @Override
    public AuthToken run() throws Exception {
        final TILucieService lucieService = TILucieService.getInstance();
        final DataAdapter dataAdapter = new NewCustomerJsonAdapter();
        // Any exception thrown by the service propagates out of run, as its signature allows.
        return lucieService.createLucieCustomer(mLucieConfiguration, dataAdapter);
    }


}
