/*
 * Background task that asks ContentService to purge old content items.
 */
package com.alralor.people.celebwatch.service;

import com.alralor.sdk.concurrent.Task;

public class ContentPurgeTask extends Task<Void> {

	@Override
	public Void run() throws Exception {
		ContentService contentService = new ContentService();
		contentService.purgeOldContentItems(15, 150);
		
		return null;
	}


}
