/*
 * Background task that runs refreshCelebrities with the default 12-hour delay and boxes the
 * result.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.sdk.concurrent.Task;

public class CelebritiesRefreshTask extends Task<Boolean>
{

    @Override
    public Boolean run() throws Exception
    {
        CelebrityService celebrityService = new CelebrityService();
        return Boolean.valueOf(celebrityService.refreshCelebrities());
    }
}
