package de.solrivel.solrivel.network;

import android.content.Context;

import retrofit2.Retrofit;

/**
 * Holds the one Retrofit instance for the API host.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * The instance is built on the first call and reused afterwards; the context is not kept.
     */
    public static Retrofit getRetrofitClient(Context context) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(NetworkConnection.API_ADDRESS + "/")
                    .build();
        }
        return retrofit;
    }
}
