/*
 * Background task that asks a new CelebrityService for suggested celebrities and returns that
 * list.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.sdk.concurrent.Task;

import java.util.List;

public class FetchSuggestedCelebritiesTask extends Task<List<Celebrity>> {
    @Override
    protected List<Celebrity> run() throws Exception {

        CelebrityService celebrityService = new CelebrityService();
        return celebrityService.getSuggestedCelebrities();
    }
}
