/*
 * Describes a generated short URL linked to an article, with its request statistics, as read by
 * Gson.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

public class ShortUrlEntity
{

        @SerializedName("id")
        public String id;
        @SerializedName("newsMobBaseArticleId")
        public String newsMobBaseArticleId;
        @SerializedName("articleCacheId")
        public String articleCacheId;
        /**
         * Both timestamps are kept as raw strings and are not parsed here.
         */
        @SerializedName("generatedDateTime")
        public String generatedDateTime;
        @SerializedName("lastRequestDateTime")
        public String lastRequestDateTime;
        @SerializedName("shortUrl")
        public String shortUrl;
        /**
         * Primitive fields, so a missing key gives 0 and false rather than null.
         */
        @SerializedName("numberOfRequests")
        public long numberOfRequests;
        @SerializedName("inError")
        public boolean inError;

}
