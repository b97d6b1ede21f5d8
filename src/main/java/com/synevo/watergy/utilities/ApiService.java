/*
 * Retrofit interface that posts a username and password as form fields to the token endpoint,
 * returning a Token call.
 */
package com.synevo.watergy.utilities;

import com.synevo.watergy.model.Token;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("/api/api-token-auth/")
    Call<Token> login(@Field("username") String username, @Field("password") String password);
}
