/*
 * Holds an access token read by Gson: its expiry, token string and type.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @SerializedName("expiry")
    public Integer Expiry;
    @SerializedName("token")
    public String Token;
    @SerializedName("type")
    public String Type;

}
