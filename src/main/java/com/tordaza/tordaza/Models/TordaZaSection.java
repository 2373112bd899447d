/*
 * Holds one article as read by Gson, with its text and HTML bodies, image, dates, source ids,
 * links and optional SD and HD video URLs.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

public class TordaZaSection
{
    @SerializedName("id")
    public String id;
    @SerializedName("headline")
    public String headline;
    @SerializedName("excerpt")
    public String excerpt;
    @SerializedName("imageUrl")
    public String imageUrl;
    @SerializedName("articleText")
    public String articleText;
    @SerializedName("articleHtml")
    public String articleHtml;
    @SerializedName("date")
    public String date;
    @SerializedName("actualDate")
    public String actualDate;
    @SerializedName("systemArticleId")
    public String systemArticleId;
    @SerializedName("itemUrl")
    public String itemUrl;
    @SerializedName("systemIcon")
    public String systemIcon;
    @SerializedName("sdVideoUrl") public String sdVideoUrl;
    @SerializedName("hdVideoUrl") public String hdVideoUrl;

    /**
     * Has no annotation, so Gson matches it under the configured naming policy, which by default
     * is the field name itself.
     */
    public String shortUrl;
}
