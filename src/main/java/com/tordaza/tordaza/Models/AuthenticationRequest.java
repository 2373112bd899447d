/*
 * Carries login credentials and a remember-me choice, written to JSON by Gson.
 */
package com.tordaza.tordaza.Models;

import com.google.gson.annotations.SerializedName;

public class AuthenticationRequest {

    @SerializedName("email")
    public String Email;
    @SerializedName("password")
    public String Password;
    /**
     * Boxed, so it can stay null when no choice is made.
     */
    @SerializedName("rememberMe")
    public Boolean RememberMe;



}
