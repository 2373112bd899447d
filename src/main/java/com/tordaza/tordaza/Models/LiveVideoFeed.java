/*
 * Describes one live video channel as read by Gson: display and original names, logo, live URL,
 * category and an order id. Only id is numeric, and channelOrderId is kept as text rather than a
 * number.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

public class LiveVideoFeed {
    @SerializedName("category")
    public String category;
    @SerializedName("channelId")
    public String channelId;
    @SerializedName("channelLiveUrl")
    public String channelLiveUrl;
    @SerializedName("channelLogoImage")
    public String channelLogoImage;
    @SerializedName("channelName")
    public String channelName;
    @SerializedName("channelOrderId")
    public String channelOrderId;
    @SerializedName("id")
    public Integer id;
    @SerializedName("originalChannelName")
    public String originalChannelName;
}
