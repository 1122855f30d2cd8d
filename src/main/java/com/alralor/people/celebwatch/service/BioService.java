/*
 * Returns the bios for a celebrity by reading the local ORMLite table first. It queries Solr only
 * when no bio is stored, then saves each fetched bio, so later calls are served from the database.
 */
package com.alralor.people.celebwatch.service;

import com.j256.ormlite.dao.Dao;
import com.alralor.people.celebwatch.model.Celebrity;
import com.alralor.people.celebwatch.model.CelebrityBio;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class BioService
{
    public List<CelebrityBio> fetchBioListForCelebrity(Celebrity aCelebrity) throws IOException, SQLException
    {
        SolrService solrService = new SolrService();
        Dao<CelebrityBio,String> bioDao = ServiceFactory.getDao(CelebrityBio.class);
        List<CelebrityBio>celebrityBios = bioDao.queryForEq("celebrity_id",aCelebrity.getCelebrityId());
        // A null or empty local result is the only case that triggers the remote fetch; the bios
        // returned by Solr are returned as fetched.
        if(celebrityBios==null||celebrityBios.size()==0)
        {
            BioSolrRequest bioSolrRequest = new BioSolrRequest();
            bioSolrRequest.setCelebrityFilter(aCelebrity);
           celebrityBios =  solrService.fetchBios(bioSolrRequest);
            for(CelebrityBio b:celebrityBios)
            {
                createBio(b);
            }
        }
        return celebrityBios;
    }

    private void createBio(CelebrityBio aBio) throws SQLException
    {
        Dao<CelebrityBio,String> bioDao = ServiceFactory.getDao(CelebrityBio.class);
        // createOrUpdate updates the row when its id already exists and inserts it otherwise, so a
        // refetched bio does not add a duplicate.
        bioDao.createOrUpdate(aBio);
    }
}
