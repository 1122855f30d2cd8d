/*
 * String keys for intent extras, the broadcast action sent after breaking news is stored, and a
 * numeric error code.
 */
package com.alralor.people.celebwatch;

public class Constants {

    public class Extras {
        public static final String CELEBRITY_ID = "celebrity_id";
        public static final String CELEBRITY_IDS = "celebrity_ids";
        public static final String SPONSORED_TWEET = "sponsored_tweet";
        public static final String CHANNEL = "channel";
        public static final String CONTENT_ID = "content_id";
    }

    public static class Actions {
        /**
         * Sent by the application after it saves a breaking news push message.
         */
        public static final String BREAKING_NEWS_CHANGED = "com.alralor.people.celebwatch.intent.BreakingNewsChanged";
    }

    public static class Errors {
        public static final int NO_INTERNET_CONNECTION = -1000;
    }
}
