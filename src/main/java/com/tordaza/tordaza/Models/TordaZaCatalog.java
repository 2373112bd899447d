/*
 * Top-level catalog of news categories and live video feeds. A missing key leaves its list null,
 * not empty.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TordaZaCatalog {

    @SerializedName("newsCategories")
    public List<NewsCategory> newsCategories = null;
    @SerializedName("liveVideoFeeds")
    public List<LiveVideoFeed> liveVideoFeeds = null;


}
