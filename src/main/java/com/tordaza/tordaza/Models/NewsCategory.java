/*
 * Gson fills each field from its annotated JSON key. id and system are boxed Integers, so a
 * missing key leaves them null rather than 0.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Class for the pure wilayah category as received from the server
 */
public class NewsCategory {
    @SerializedName("description")
    public String description;
    @SerializedName("iconPath")
    public String iconPath;
    @SerializedName("id")
    public Integer id;
    @SerializedName("mainCategory")
    public String mainCategory;
    @SerializedName("name")
    public String name;
    @SerializedName("path")
    public String path;
    @SerializedName("subCategory")
    public String subCategory;
    @SerializedName("system")
    public Integer system;
}
