/*
 * Carries the device details and token sent when registering for push notifications, with Gson
 * writing each field under its annotated key. Every field carries @Expose, which only takes effect
 * when the Gson instance is built to exclude fields without it.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationRegistrationRequest {

    @SerializedName("device")
    @Expose
    public String Device;
    @SerializedName("deviceAndroidBaseOS")
    @Expose
    public String DeviceAndroidBaseOS;
    @SerializedName("deviceAndroidCodeName")
    @Expose
    public String DeviceAndroidCodeName;
    /**
     * Boxed, so it stays null when not set, unlike a primitive int that would default to 0.
     */
    @SerializedName("deviceAndroidSDK")
    @Expose
    public Integer DeviceAndroidSDK;
    @SerializedName("deviceBoard")
    @Expose
    public String DeviceBoard;
    @SerializedName("deviceBootloader")
    @Expose
    public String DeviceBootloader;
    @SerializedName("deviceBrand")
    @Expose
    public String DeviceBrand;
    @SerializedName("deviceHardware")
    @Expose
    public String DeviceHardware;
    @SerializedName("deviceManufacturer")
    @Expose
    public String DeviceManufacturer;
    @SerializedName("deviceProduct")
    @Expose
    public String DeviceProduct;
    @SerializedName("deviceToken")
    @Expose
    public String DeviceToken;
    @SerializedName("deviceType")
    @Expose
    public String DeviceType;

}
