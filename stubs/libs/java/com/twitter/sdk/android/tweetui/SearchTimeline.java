package com.twitter.sdk.android.tweetui;

/**
 * Stand-in for Twitter Kit's search timeline: it keeps the query and fetches no tweets.
 */
public class SearchTimeline {
    private final String query;

    private SearchTimeline(String query) {
        this.query = query;
    }

    public static class Builder {
        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        /**
         * The value is ignored here; Twitter Kit uses it to limit the tweets fetched per request.
         */
        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            return this;
        }

        public SearchTimeline build() {
            return new SearchTimeline(query);
        }
    }
}
