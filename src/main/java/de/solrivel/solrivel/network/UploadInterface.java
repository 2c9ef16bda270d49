package de.solrivel.solrivel.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;

/**
 * The leading slash makes "/user" resolve from the host root, ignoring any path in the base URL.
 * Retrofit sets the multipart Content-Type itself, with the boundary its body uses.
 */
interface UploadInterface {
    @Multipart
    @PUT("/user")
    Call<ResponseBody> uploadImage(@Header("Authorization") String accessToken,
                                   @Header("X-User-Email") String email,
                                   @Part MultipartBody.Part image,
                                   @Part("other") RequestBody name);
}
