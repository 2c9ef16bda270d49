package de.solrivel.solrivel.network;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;

/**
 * The leading slash makes "/user" resolve from the host root, ignoring any path in the base URL.
 */
interface UploadInterface {
    @Headers({"Content-Type: multipart/form-data; charset=utf-8; boundary=__X_PAW_BOUNDARY__"})
    @Multipart
    @PUT("/user")
    Call<ResponseBody> uploadImage(@Header("Authorization") String accessToken,
                                   @Header("X-User-Email") String email,
                                   @Part MultipartBody.Part image,
                                   @Part("other") RequestBody name);
}
