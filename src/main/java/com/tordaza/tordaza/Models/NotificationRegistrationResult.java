/*
 * Holds an id, an error flag and a result text read by Gson. IsError stays null when the key is
 * missing.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationRegistrationResult {

    @SerializedName("id")
    @Expose
    public String Id;
    @SerializedName("isError")
    @Expose
    public Boolean IsError;
    @SerializedName("result")
    @Expose
    public String Result;


}
