/*
 * Declares the Retrofit service for the TordaZa server, whose generated implementation turns each
 * method into a Call the caller must execute or enqueue. Every method except Authenticate sends
 * the given string as the Authorization header. Authenticate returns an AccessToken.
 */
package com.tordaza.tordaza.Interface;

import com.tordaza.tordaza.Models.AccessToken;
import com.tordaza.tordaza.Models.AuthenticationRequest;
import com.tordaza.tordaza.Models.NotificationRegistrationRequest;
import com.tordaza.tordaza.Models.NotificationRegistrationResult;
import com.tordaza.tordaza.Models.TordaZaCatalog;
import com.tordaza.tordaza.Models.TordaZaSection;
import com.tordaza.tordaza.Models.ShortUrlEntity;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

// Interface to match API from the server

public interface TordaZaApi {

    // This needs to match the API signature on the server
    @GET("/api/tordaza/catalog/complete")
    Call<TordaZaCatalog> GetCompleteCatalog(@Header("Authorization") String authToken);

    /**
     * The notification ids go in the request body, serialized by the configured converter, and the
     * matching stories come back grouped as sections.
     */
    @POST("/api/tordaza/notifiedStories")
    Call<List<TordaZaSection>> GetNotifiedStories(@Header("Authorization") String authToken, @Body List<String> notificationIds);

    /**
     * The article id is placed directly into the path, which lies outside the /api prefix, and the
     * POST carries no body.
     */
    @POST("/l/{articleId}")
    Call<ShortUrlEntity> FetchShortUrl(@Header("Authorization") String authToken, @Path("articleId") String articleId);

    /**
     * Returns the same shape as GetNotifiedStories, but for a single id taken from the path.
     */
    @GET("/api/tordaza/notification/{notificationsId}")
    Call<List<TordaZaSection>> GetNotifiedStoriesByNotificationId(@Header("Authorization") String authToken, @Path("notificationsId") String notificationsId);

    /**
     * The Integer section id is written into the path as text.
     */
    @GET("/api/tordaza/section/{sectionId}")
    Call<List<TordaZaSection>> GetSectionContent(@Header("Authorization") String authToken, @Path("sectionId") Integer sectionId);

    @POST("/api/notifications")
    Call<NotificationRegistrationResult> RegisterForNotifications(@Header("Authorization") String authToken, @Body NotificationRegistrationRequest registrationRequest);

    /**
     * Deleting by registration id returns the same result type as registering.
     */
    @DELETE("/api/notifications/{registrationId}")
    Call<NotificationRegistrationResult> UnRegisterForNotifications(@Header("Authorization") String authToken, @Path("registrationId") String registrationId);

    /**
     * Credentials travel in the body, and this is the only call without an Authorization header.
     */
    @POST("/Token/Generate")
    Call<AccessToken> Authenticate(@Body AuthenticationRequest authentication);
}
