/*
 * Background task that passes the celebrity given at construction to a new BioService and returns
 * the bio list it fetches.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;
import com.alralor.sdk.concurrent.Task;

import java.util.List;

public class LoadCelebrityBioTask extends Task<List<CelebrityBio>> {

    Celebrity m_celebrity;

    public LoadCelebrityBioTask(Celebrity aCelebrity) {
        m_celebrity = aCelebrity;
    }

    @Override
    public List<CelebrityBio> run() throws Exception {
        BioService bioService = new BioService();

        return bioService.fetchBioListForCelebrity(m_celebrity);
    }
}
