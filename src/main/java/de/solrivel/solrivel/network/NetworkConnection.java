/*
 * Sends the app's REST requests and two Google API requests, each as a static call that returns a
 * TransferResultModel holding the HTTP status, the response body as text and, for most calls, the
 * ETag header. The public API methods build a URL from API_ADDRESS and an endpoint path, and most
 * of them pass it to the seven-argument getTransferModelFromUrl. That builder opens the connection
 * with createUrlConnection and adds the JSON, versioned Accept, user agent and Authorization
 * headers, plus any optional headers and body the caller supplies. Login, the Facebook check, like
 * and dislike, the multipart uploads and the Google calls each use their own builder with a
 * different set of headers. All of these block on HttpURLConnection I/O, which Android rejects on
 * the main thread. The exception is uploadToServer2, which queues a Retrofit call and reports the
 * outcome with a Toast.
 */
package de.solrivel.solrivel.network;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.utils.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.codehaus.jackson.node.ObjectNode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has only static members, so no instance is ever needed. The Authorization token and user email
 * are read from the Preferences and FacebookManager singletons on every request, so a change of
 * login applies to the next call.
 */
public class NetworkConnection {
    private static final String TAG = "NetworkConnection";
    /**
     * Passed to setConnectTimeout, so it is in milliseconds, which makes it 30 seconds. Only the
     * seven-argument builder and the Facebook builder apply it; the other builders keep the
     * platform default, and no read timeout is set anywhere.
     */
    private static final int CONNECTION_TIMEOUT = 30000;

    private static final String PARAM_CONTENT_TYPE = "Content-Type";
    private static final String PARAM_ACCEPT = "Accept";
    private static final String PARAM_AUTH = "Authorization";
    private static final String PARAM_NONCE = "X-Layer-Nonce";
    private static final String PARAM_GEO_POSITION = "Geo-Position";
    /**
     * Requests send the getUserAgent() string under this exact header name, which is a separate
     * header from the standard User-Agent.
     */
    private static final String PARAM_USER_AGENT = "UserAgent";

    /**
     * The login builder sends both of these headers. Requests made while logged in by email send
     * the stored address under X-User-Email as well.
     */
    private static final String PARAM_USER_EMAIL = "X-User-Email";
    private static final String PARAM_USER_PASSWORD = "X-User-Password";

    private static final String PARAM_FACEBOOK_USERID = "X-Facebook-Userid";
    private static final String PARAM_FACEBOOK_TOKEN = "X-Facebook-Token";

    private static final String PARAM_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * ETag is read from every reply that sets it. A caller that hands it back to getActivities has
     * it sent as If-None-Match, which lets the server answer 304 with no body.
     */
    private static final String PARAM_ETAG = "ETag";
    private static final String PARAM_IF_NONE_MATCH = "If-None-Match";
    private static final String PARAM_X_TRAVEL = "X-Travel";


    private static final String PARAM_CONTENT_LENGTH = "Content-Length";
    /**
     * Sent as a request header of its own, next to Content-Length, whenever a text body is
     * written.
     */
    private static final String PARAM_CHARSET = "charset";

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";
    // url constants

    // api address; the system property "solrivel.api.address" points it at another server
    static final String API_ADDRESS = System.getProperty("solrivel.api.address", "https://api.travelapp.example");

    // google address; the system property "solrivel.google.address" points it at another server
    private static final String GOOGLE_API_ADDRESS = System.getProperty("solrivel.google.address", "https://www.googleapis.com");
    /**
     * The Google paths are joined by getVoidedPurchases. GOOGLE_VOIDED ends in "?access_token=",
     * so the token is appended straight after it as the query value.
     */
    private static final String GOOGLE_TOKEN = "/oauth2/v4/token";
    private static final String GOOGLE_PUBLISHER = "/androidpublisher/v3/applications";
    private static final String GOOGLE_VOIDED = "/purchases/voidedpurchases?access_token=";

    /**
     * Sent as Accept on every request to API_ADDRESS, but not on the Google requests.
     */
    private static final String ACCEPT_PARAM = "application/vnd.travelapp.example; version=1";

    // api endpoints
    private static final String HELLO = "/hello";
    /**
     * facebookCheck adds the literal "/authenticate" to this path instead of the AUTHENTICATE
     * constant, so the URL ends in "/facebook/authenticate".
     */
    private static final String FACEBOOK = "/facebook";
    private static final String AUTHENTICATE = "/authenticate";
    private static final String BYEBYE = "/byebye";
    private static final String USERS = "/users";
    private static final String USER = "/user";
    private static final String ACTIVITIES = "/activities";
    private static final String RELATIONSHIPS = "/relationships";
    private static final String ACCEPT = "/accept";
    private static final String REJECT = "/reject";
    private static final String REQUESTED = "/requested";
    private static final String CONFIRMATIONS = "/confirmations";
    private static final String PASSWORDS = "/passwords";
    private static final String BLOCK = "/block";

    private static final String AROUND = "/around";
    private static final String TRAVELS = "/travels";
    private static final String RECEIPTS = "/receipts";

    /**
     * Already a full path, so it is appended to API_ADDRESS on its own and not after ACTIVITIES.
     */
    private static final String GENERAL_OFFERS = "/activities/offers";

    private static final String SIMILAR = "/similar";
    private static final String LIKE = "/like";
    private static final String DISLIKE = "/dislike";


    /**
     * POST with no body. The stored location goes out as Geo-Position and the nonce as
     * X-Layer-Nonce; each header is left out when its value is null.
     */
    public static TransferResultModel sendHello(final String nonce) throws IOException {
        return getTransferModelFromUrl("POST", API_ADDRESS + HELLO, null, null, null, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION"), nonce);
    }
    /**
     * Uses the Facebook builder, which sends the Facebook token and user ID as headers instead of
     * an Authorization header.
     */
    public static TransferResultModel facebookCheck(final String userID) throws IOException {
        return getTransferModelFromUrlForFb(API_ADDRESS + FACEBOOK + "/authenticate", userID);
    }

    /**
     * Each JSON string is written as the request body exactly as passed. This method and the trip
     * methods below add no query or language parameters, so the builder falls back to the device
     * language.
     */
    public static TransferResultModel sendReceipt(final String json) throws IOException {
        return getTransferModelFromUrl("POST", API_ADDRESS + RECEIPTS, json, null, null, null, null);
    }


    public static TransferResultModel sendTrip(final String json) throws IOException {
        return getTransferModelFromUrl("POST", API_ADDRESS + TRAVELS, json, null, null, null, null);
    }


    /**
     * The trip id becomes a path segment: id 42 produces API_ADDRESS + "/travels/42", which is
     * sent as a PUT with the JSON body.
     */
    public static TransferResultModel updateTrip(final int id, final String json) throws IOException {
        return getTransferModelFromUrl("PUT", API_ADDRESS + TRAVELS + "/" + id, json, null, null, null, null);
    }

    public static TransferResultModel deleteTrip(final int id) throws IOException {
        return getTransferModelFromUrl("DELETE", API_ADDRESS + TRAVELS + "/" + id, null, null, null, null, null);
    }



    /**
     * As well as the JSON body, sends the stored location as Geo-Position, so the server receives
     * the position along with the profile update.
     */
    public static TransferResultModel updateUserProfile(final int id, final String json) throws IOException {
        return getTransferModelFromUrl("PUT", API_ADDRESS + USERS + "/" + id, json, null, null, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION"), null);
    }

    /**
     * Each map key is the photo's position and ends up both in the multipart field names and in a
     * separate position part.
     */
    public static TransferResultModel uploadUserImage(final Map<Integer, File> photos) throws IOException {
        return getTransferModelForImageUpload(API_ADDRESS + USER, photos);
    }

    /**
     * Converts the id to its decimal string and delegates, so both overloads produce the same URL.
     */
    public static TransferResultModel getUserProfile(final int id) throws IOException {
        return getUserProfile("" + id);
    }

    /**
     * Limits the device language to en, de or es and falls back to en. A French locale ("fr")
     * sends Accept-Language "en", and "de" is sent unchanged.
     */
    public static TransferResultModel getUserProfile(final String id) throws IOException {
        final String language = Locale.getDefault().getLanguage();

        return getTransferModelFromUrl("GET", API_ADDRESS + USERS + "/" + id, null, StringUtils.isEqual(language, "en") || StringUtils.isEqual(language, "de") || StringUtils.isEqual(language, "es") ? language : "en", null, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION"), null);
    }

    public static TransferResultModel getTrips() throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + TRAVELS, null, null, null, null, null);
    }

    public static TransferResultModel getGeneralOffers() throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + GENERAL_OFFERS, null, null, null, null, null);
    }
    public static TransferResultModel getTravelOffers(final int id) throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + TRAVELS + "/" + id + "/offers", null, null, null, null, null);
    }

    /**
     * true requests /relationships and false requests /relationships/requested; both are GET
     * requests with no parameters.
     */
    public static TransferResultModel getRelationships(final boolean confirmed) throws IOException {
        return getTransferModelFromUrl("GET", confirmed ? (API_ADDRESS + RELATIONSHIPS) : (API_ADDRESS + RELATIONSHIPS + REQUESTED), null, null, null, null, null);
    }

    public static TransferResultModel sendRequest(final String json) throws IOException {
        return getTransferModelFromUrl("POST", API_ADDRESS + RELATIONSHIPS, json, null, null, null, null);
    }
    /**
     * The user id is placed in the path, so "7" produces /relationships/7/accept. The PUT has no
     * body; rejectRequest below has the same shape with /reject.
     */
    public static TransferResultModel acceptRequest(final String userID) throws IOException {
        return getTransferModelFromUrl("PUT", API_ADDRESS + RELATIONSHIPS + "/" + userID + ACCEPT, null, null, null, null, null);
    }

    public static TransferResultModel rejectRequest(final String userID) throws IOException {
        return getTransferModelFromUrl("PUT", API_ADDRESS + RELATIONSHIPS + "/" + userID + REJECT, null, null, null, null, null);
    }

    /**
     * Uses the location the caller passes as Geo-Position instead of the stored one.
     */
    public static TransferResultModel getAroundMeUsers(final String location) throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + AROUND, null, null, null, location, null);
    }



    /**
     * A null language falls back to the builder's clamped device language. A non-null etag is sent
     * as If-None-Match, and the returned result carries the new ETag for the next call.
     */
    public static TransferResultModel getActivities(final String language, final String etag) throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + ACTIVITIES, null, language, etag, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION"), null);
    }

    /**
     * GET /travels/{travelID}/similar with no body.
     */
    public static TransferResultModel getSimilarTrips(final int travelID) throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + TRAVELS + "/" + travelID + SIMILAR, null, null, null, null, null);
    }

    /**
     * Uses the two-argument builder, which always sends a PUT. The travel string goes in the
     * X-Travel header rather than in a body.
     */
    public static TransferResultModel putLikeTrips(final String travelID, String travel) throws IOException {
        return getTransferModelFromUrl(API_ADDRESS + TRAVELS + "/" + travelID + LIKE, travel);
    }

    public static TransferResultModel putDislikeTrips(final String travelID, String travel) throws IOException {
        return getTransferModelFromUrl(API_ADDRESS + TRAVELS + "/" + travelID + DISLIKE, travel);
    }

    /**
     * The credentials travel as headers on a GET to /users/authenticate; no body is written.
     */
    public static TransferResultModel loginWithEmail(final String email, final String password) throws IOException {
        return getTransferModelForLogin(email, password, API_ADDRESS + USERS + AUTHENTICATE);
    }

    public static TransferResultModel resendEmailConfirmation(final String email) throws IOException {
        final ObjectMapperStyled mapper = new ObjectMapperStyled();
        final ObjectNode json = mapper.createObjectNode();
        json.put("email", email);
        return getTransferModelFromUrl("POST", API_ADDRESS + CONFIRMATIONS, json.toString(), null, null, null, null);
    }

    /**
     * The token is concatenated into the query string exactly as passed.
     */
    public static TransferResultModel confirmEmail(final String token) throws IOException {
        return getTransferModelFromUrl("GET", API_ADDRESS + CONFIRMATIONS + "?token=" + token, null, null, null, null, null);
    }

    public static TransferResultModel resetPassword(final String email) throws IOException {
        final ObjectMapperStyled mapper = new ObjectMapperStyled();
        final ObjectNode json = mapper.createObjectNode();
        json.put("email", email);
        return getTransferModelFromUrl("POST", API_ADDRESS + PASSWORDS, json.toString(), null, null, null, null);
    }


    /**
     * Builds one JSON object with six fields; the confirmation is sent under the key
     * password_confirmation. It is posted to /users with no Authorization token.
     */
    public static TransferResultModel signupWithEmail(final String email, final String username, final String birthday, final String location, final String password, final String passwordConfirm) throws IOException {
        final ObjectMapperStyled mapper = new ObjectMapperStyled();
        final ObjectNode json = mapper.createObjectNode();
        json.put("email", email);
        json.put("name", username);
        json.put("birthday", birthday);
        json.put("location", location);
        json.put("password", password);
        json.put("password_confirmation", passwordConfirm);

        return getTransferModelFromUrl("POST", API_ADDRESS + USERS, json.toString(), null, null, null, null);
    }


    /**
     * Sends no Authorization, user agent or connect timeout, unlike the general builder. The only
     * credentials are the email and password headers.
     */
    private static TransferResultModel getTransferModelForLogin(final String email, final String password, final String stringUrl) throws IOException {
        TransferResultModel result;

        final HttpURLConnection urlConnection = createUrlConnection(stringUrl);

        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setDoInput(true);
        // Redirects are not followed, so a 3xx status reaches the caller as the result status.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("GET");

        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        urlConnection.setRequestProperty(PARAM_ACCEPT, ACCEPT_PARAM);
        urlConnection.setRequestProperty("Connection", "close");

        urlConnection.setRequestProperty(PARAM_USER_EMAIL, email);
        urlConnection.setRequestProperty(PARAM_USER_PASSWORD, password);


        final String language = Locale.getDefault().getLanguage();
        urlConnection.setRequestProperty(PARAM_ACCEPT_LANGUAGE, StringUtils.isEqual(language, "en") || StringUtils.isEqual(language, "de") || StringUtils.isEqual(language, "es") ? language : "en");



        urlConnection.connect();

        // getResponseCode sends the request and waits for the reply. The body is read afterwards
        // through getStringFromInputStream, which also handles error statuses.
        final int status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);
        result = new TransferResultModel(status, json);
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));

        return result;
    }

    // PUT request that passes the travel in the X-Travel header
    private static TransferResultModel getTransferModelFromUrl(final String stringUrl, final String travel) throws IOException {
        TransferResultModel result;

        final HttpURLConnection urlConnection = createUrlConnection(stringUrl);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("PUT");

        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        urlConnection.setRequestProperty(PARAM_ACCEPT, ACCEPT_PARAM);
        urlConnection.setRequestProperty("Connection", "close");

        urlConnection.setRequestProperty(PARAM_X_TRAVEL, travel);

        // Email login takes precedence and sends Token token="<stored access token>". Otherwise a
        // Facebook login sends the Facebook token in the same format, and with neither login the
        // header is an empty string.
        urlConnection.setRequestProperty(PARAM_AUTH, Preferences.getInstance().loggedViaEmail() ? "Token token=\"" + Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN") + "\"" : Preferences.getInstance().loggedViaFacebook() ? "Token token=\"" + FacebookManager.getInstance().getToken() + "\"" : "");

        // Only email logins add X-User-Email; Facebook logins are identified by the token alone.
        if (Preferences.getInstance().loggedViaEmail()) {
            urlConnection.setRequestProperty(PARAM_USER_EMAIL, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL"));
        }

        urlConnection.setRequestProperty(PARAM_USER_AGENT, getUserAgent());

        urlConnection.connect();

        final int status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);
        result = new TransferResultModel(status, json);
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));

        return result;
    }

    /**
     * Every optional argument left null omits its header or body: data is the request body,
     * language overrides Accept-Language, eTag becomes If-None-Match, geoPosition becomes
     * Geo-Position and nonce becomes X-Layer-Nonce.
     */
    private static TransferResultModel getTransferModelFromUrl(final String method, final String stringUrl, final String data, final String language, final String eTag, final String geoPosition, final String nonce) throws IOException {
        TransferResultModel result;

        final HttpURLConnection urlConnection = createUrlConnection(stringUrl);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setDoInput(true);
        // With redirects off, a 3xx reply is returned as is rather than followed.
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod(method);

        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        urlConnection.setRequestProperty(PARAM_ACCEPT, ACCEPT_PARAM);
        urlConnection.setRequestProperty("Connection", "close");

        urlConnection.setRequestProperty(PARAM_USER_AGENT, getUserAgent());


        urlConnection.setRequestProperty(PARAM_AUTH, Preferences.getInstance().loggedViaEmail() ? "Token token=\"" + Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN") + "\"" : Preferences.getInstance().loggedViaFacebook() ? "Token token=\"" + FacebookManager.getInstance().getToken() + "\"" : "");


        if (Preferences.getInstance().loggedViaEmail()) {
            urlConnection.setRequestProperty(PARAM_USER_EMAIL, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL"));
        }

        if (nonce != null) {
            urlConnection.setRequestProperty(PARAM_NONCE, nonce);
        }

        if (geoPosition != null) {
            urlConnection.setRequestProperty(PARAM_GEO_POSITION, geoPosition);
        }

        // Without an explicit language the device language is limited to en, de or es, with en as
        // the fallback, the same rule the public getters use.
        if (language == null) {
            final String acceptLanguage = Locale.getDefault().getLanguage();
            urlConnection.setRequestProperty(PARAM_ACCEPT_LANGUAGE, StringUtils.isEqual(acceptLanguage, "en") || StringUtils.isEqual(acceptLanguage, "de") || StringUtils.isEqual(acceptLanguage, "es") ? acceptLanguage : "en");
        } else {
            urlConnection.setRequestProperty(PARAM_ACCEPT_LANGUAGE, language);
        }
        // Sent only when the caller has a previous ETag, so a first fetch is always unconditional.
        if (eTag != null) {
            urlConnection.setRequestProperty(PARAM_IF_NONE_MATCH, eTag);
        }

        if (data != null) {
            // Content-Length is the UTF-8 byte count, not the character count. For example
            // {"a":"ü"} is 9 characters but 10 bytes, because ü takes two bytes in UTF-8.
            byte[] bytes = data.getBytes("UTF-8");
            urlConnection.setRequestProperty(PARAM_CONTENT_LENGTH, Integer.toString(bytes.length));
            urlConnection.setRequestProperty(PARAM_CHARSET, "utf-8");


            // setDoOutput must be set before getOutputStream, and all headers must be set before
            // it too. Opening the stream connects, so no header can be added after this point.
            urlConnection.setDoOutput(true);
            final OutputStream os = urlConnection.getOutputStream();
            os.write(bytes);
            os.close();
        }

        // For requests without a body this opens the connection. When a body was written the
        // connection is already open, and HttpURLConnection ignores a second connect.
        urlConnection.connect();

        final int status = urlConnection.getResponseCode();
        final String json = getStringFromInputStream(urlConnection);
        result = new TransferResultModel(status, json);
        // The ETag is copied into the result, or left null when the reply has no such header.
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));


        return result;
    }


    /**
     * Unlike the general builder, this one sets no Connection, user agent or Authorization header;
     * the Facebook token and user ID headers carry the identity.
     */
    private static TransferResultModel getTransferModelFromUrlForFb(final String stringUrl, String userID) throws IOException {
        TransferResultModel result;

        final HttpURLConnection urlConnection = createUrlConnection(stringUrl);
        urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("GET");

        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, CONTENT_TYPE_JSON);
        urlConnection.setRequestProperty(PARAM_ACCEPT, ACCEPT_PARAM);

        final String language = Locale.getDefault().getLanguage();
        urlConnection.setRequestProperty(PARAM_ACCEPT_LANGUAGE, StringUtils.isEqual(language, "en") || StringUtils.isEqual(language, "de") || StringUtils.isEqual(language, "es") ? language : "en");

        urlConnection.setRequestProperty(PARAM_FACEBOOK_TOKEN, FacebookManager.getInstance().getToken());
        urlConnection.setRequestProperty(PARAM_FACEBOOK_USERID, userID);

        urlConnection.connect();

        final int status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);
        result = new TransferResultModel(status, json);
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));


        return result;
    }

    /**
     * Writes a multipart/form-data body by hand. Each map entry produces two parts: the file under
     * photos_attributes[pos][file] and its position as text under
     * photos_attributes[pos][position]. For example, key 2 with file a.jpg yields parts named
     * photos_attributes[2][file] with type image/jpg and photos_attributes[2][position] with the
     * value "2".
     */
    private static TransferResultModel getTransferModelForImageUpload(final String urlString, final Map<Integer, File> photos) throws IOException {

        // open a URL connection
        final HttpURLConnection urlConnection = createUrlConnection(urlString);

        urlConnection.setUseCaches(false);
        urlConnection.setDoOutput(true); // Allow Outputs
        urlConnection.setRequestMethod("PUT");
        final String boundary = "__X_PAW_BOUNDARY__";

        // The same boundary string must appear in this header and in every delimiter written
        // below, or the server cannot split the parts.
        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, "multipart/form-data; charset=utf-8; boundary=" + boundary);

        String auth = "";

        // Email login wins here as in the other builders, and only email logins also send
        // X-User-Email.
        if (Preferences.getInstance().loggedViaEmail()) {
            auth = "Token token=\"" + Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN") + "\"";
            urlConnection.setRequestProperty(PARAM_USER_EMAIL, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL"));
        } else if (Preferences.getInstance().loggedViaFacebook()) {
            auth = "Token token=\"" + FacebookManager.getInstance().getToken() + "\"";
        }

        urlConnection.setRequestProperty(PARAM_AUTH, auth);

        // Headers are fixed once connect() runs, so all of them are set above it. The body is
        // streamed afterwards.
        urlConnection.connect();

        final DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());

        // Each part carries its own position in its field names, so the iteration order of the map
        // does not affect how the server numbers the photos.
        for (final Integer position : photos.keySet()) {
            final File photoFile = photos.get(position);

            final String fileNameWithExtension = photoFile.getName();
            final String extension = FilenameUtils.getExtension(fileNameWithExtension);

            // The extension is compared case-sensitively. Only lowercase jpg or jpeg select
            // image/jpg, and anything else, including a file with no extension, falls back to
            // image/png.
            String mimeType = "image/png";
            if (extension.equals("jpg") || extension.equals("jpeg")) {
                mimeType = "image/jpg";
            }

            // Each part starts with "--" plus the boundary and CRLF, then its headers, then a
            // blank line before the content.
            outStream.writeBytes("--" + boundary + "\r\n");

            outStream.writeBytes("Content-Disposition: form-data; name=\"photos_attributes[" + position + "][file]\"; filename=\"" + photoFile.getName() + "\"\r\n");
            outStream.writeBytes("Content-Type: " + mimeType + "\r\n");
            outStream.writeBytes("\r\n");


            // Loads the whole file into memory before writing it, so memory use grows with the
            // size of each photo.
            final byte[] data = FileUtils.readFileToByteArray(photoFile);

            outStream.write(data);
            outStream.writeBytes("\r\n");


            outStream.writeBytes("--" + boundary + "\r\n");
            outStream.writeBytes("Content-Disposition: form-data; name=\"photos_attributes[" + position + "][position]\"\r\n");
            outStream.writeBytes("\r\n");
            outStream.writeBytes(position + "");
            outStream.writeBytes("\r\n");
        }


        // closing boundary
        outStream.writeBytes("--" + boundary + "--" + "\r\n");


        // The body must be flushed and closed before getResponseCode, because the request is not
        // complete until then.
        outStream.flush();
        outStream.close();

        final int status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);

        // Releases the connection after the body has been read into json.
        urlConnection.disconnect();

        final TransferResultModel result = new TransferResultModel(status, json);
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));

        return result;
    }


    /**
     * Produces {"photos_attributes":[{"id":3,"_destroy":true}, ...]}, one entry per id. An empty
     * list sends an empty array, and the request goes through the general builder as a PUT to
     * /user.
     */
    public static TransferResultModel deletePhotos(final List<Integer> ids) throws IOException, JSONException {
        final JSONArray photos = new JSONArray();

        for (final Integer toDelete : ids) {
            JSONObject object = new JSONObject().put("id", toDelete).put("_destroy", true);
            photos.put(object);
        }

        final JSONObject json = new JSONObject().put("photos_attributes", photos);

        return getTransferModelFromUrl("PUT", API_ADDRESS + USER, json.toString(), null, null, null, null);
    }

    /**
     * Sends one id and position pair per picture in the same photos_attributes array shape that
     * deletePhotos uses.
     */
    public static TransferResultModel reoderPhotos(final List<RestPictures> pictures) throws IOException, JSONException {
        final JSONArray photos = new JSONArray();

        for (final RestPictures picture : pictures) {
            JSONObject object = new JSONObject().put("id", picture.getId()).put("position", picture.getPosition());
            photos.put(object);
        }

        final JSONObject json = new JSONObject().put("photos_attributes", photos);

        return getTransferModelFromUrl("PUT", API_ADDRESS + USER, json.toString(), null, null, null, null);
    }

    /**
     * Sends a single multipart file part named photos_for_verification_attributes[][file], with no
     * position part, using the same boundary, type rule and auth headers as the multi-photo
     * upload.
     */
    public static TransferResultModel uploadVerificationPhotoToServer(final File photoFile) throws IOException {

        int status;

        // open a URL connection
        final HttpURLConnection urlConnection = createUrlConnection(API_ADDRESS + USER);

        urlConnection.setUseCaches(false);
        urlConnection.setDoOutput(true); // Allow Outputs
        urlConnection.setRequestMethod("PUT");
        final String boundary = "__X_PAW_BOUNDARY__";

        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, "multipart/form-data; charset=utf-8; boundary=" + boundary);

        String auth = "";

        if (Preferences.getInstance().loggedViaEmail()) {
            auth = "Token token=\"" + Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN") + "\"";
            urlConnection.setRequestProperty(PARAM_USER_EMAIL, Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL"));
        } else if (Preferences.getInstance().loggedViaFacebook()) {
            auth = "Token token=\"" + FacebookManager.getInstance().getToken() + "\"";
        }

        urlConnection.setRequestProperty(PARAM_AUTH, auth);

        urlConnection.connect();

        final DataOutputStream outStream = new DataOutputStream(urlConnection.getOutputStream());


        final String fileNameWithExtension = photoFile.getName();
        final String extension = FilenameUtils.getExtension(fileNameWithExtension);

        // Uses the same case-sensitive rule: lowercase jpg or jpeg gives image/jpg and everything
        // else gives image/png.
        String mimeType = "image/png";
        if (extension.equals("jpg") || extension.equals("jpeg")) {
            mimeType = "image/jpg";
        }

        outStream.writeBytes("--" + boundary + "\r\n");

        outStream.writeBytes("Content-Disposition: form-data; name=\"" + "photos_for_verification_attributes[][file]" + "\"; filename=\"" + photoFile.getName() + "\"\r\n");
        outStream.writeBytes("Content-Type: " + mimeType + "\r\n");
        outStream.writeBytes("\r\n");


        final byte[] data = FileUtils.readFileToByteArray(photoFile);

        outStream.write(data);
        outStream.writeBytes("\r\n");


        // closing boundary
        outStream.writeBytes("--" + boundary + "--" + "\r\n");


        outStream.flush();
        outStream.close();

        status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);

        urlConnection.disconnect();

        final TransferResultModel result = new TransferResultModel(status, json);
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));

        return result;
    }

    /**
     * Returns at once without a result. The Retrofit call runs in the background, and the only
     * outcome shown is a Toast. Retrofit calls onResponse for every HTTP reply, whatever its
     * status, and onFailure for network or conversion errors.
     */
    public static void uploadToServer2(final Context context, final File photoFile){

        final UploadInterface serverCall = RetrofitClient.getRetrofitClient(context).create(UploadInterface.class);

        final RequestBody body = RequestBody.create(photoFile, MediaType.parse("multipart/form-data"));
        // The file part is named with index 0, unlike the empty brackets in
        // uploadVerificationPhotoToServer.
        final MultipartBody.Part multiPartBody = MultipartBody.Part.createFormData("photos_for_verification_attributes[0][file]", photoFile.getName(), body);
        final RequestBody type = RequestBody.create("Content-Type", MediaType.parse("image/jpeg"));

        String auth = "";

        // The token follows the same email-first rule as the other builders. The stored email is
        // passed below whatever the login method.
        if (Preferences.getInstance().loggedViaEmail()) {
            auth = "Token token=\"" + Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN") + "\"";
        } else if (Preferences.getInstance().loggedViaFacebook()) {
            auth = "Token token=\"" + FacebookManager.getInstance().getToken() + "\"";
        }

        final Call call = serverCall.uploadImage(
                auth,
                Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL"),
                multiPartBody,
                type);


        // On Android, Retrofit delivers these callbacks on the main thread, which is why the Toast
        // can be shown directly from them.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(final Call call, final Response response) {
                Toast.makeText(context, "Image uploaded succesfully!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(final Call call, final Throwable t) {
                Toast.makeText(context, "Image did not upload!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * openConnection picks the implementation from the URL scheme; the https branch only adds a
     * cast check. A scheme other than http or https makes the cast to HttpURLConnection fail with
     * a ClassCastException.
     */
    private static HttpURLConnection createUrlConnection(final String stringUrl) throws IOException {
        HttpURLConnection connection;

        if (stringUrl.contains("https://")) {
            final URL url = new URL(stringUrl);
            connection = (HttpsURLConnection) url.openConnection();
        } else {
            final URL url = new URL(stringUrl);
            connection = (HttpURLConnection) url.openConnection();
        }

        return connection;
    }

    /**
     * The status string is sent unchanged as the JSON body of a PUT to /users/{userID}/block.
     */
    public static TransferResultModel putBlock(final String userID, String status) throws IOException {
        return getTransferModelFromUrl("PUT", API_ADDRESS + USERS + "/" + userID + BLOCK, status, null, null, null, null);

    }

    /**
     * DELETE to /byebye with no body, authorised like every other general-builder call.
     */
    public static TransferResultModel deleteAccount() throws IOException {
        return getTransferModelFromUrl("DELETE", API_ADDRESS + BYEBYE, null, null, null, null, null);

    }

    /**
     * Posts a form-urlencoded body that the caller has already formatted. No Accept, Authorization
     * or user agent header is sent, and the result's ETag is never set.
     */
    public static TransferResultModel refreshGoogleToken(String message) throws IOException {
        final HttpURLConnection urlConnection = createUrlConnection(GOOGLE_API_ADDRESS + GOOGLE_TOKEN);

        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Connection", "close");


        urlConnection.setRequestProperty(PARAM_CONTENT_TYPE, CONTENT_TYPE_URLENCODED);

        // A null message sends the POST with no body at all.
        if(message!= null){
            final byte[] bytes = message.getBytes("UTF-8");

            urlConnection.setRequestProperty(PARAM_CONTENT_LENGTH,Integer.toString(bytes.length));
            urlConnection.setRequestProperty(PARAM_CHARSET, "utf-8");

            urlConnection.setDoOutput(true);
            final OutputStream os = urlConnection.getOutputStream();
            os.write(bytes);
            os.close();
        }

        urlConnection.connect();

        final int status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);

        return new TransferResultModel(status, json);
    }

    /**
     * Builds GOOGLE_API_ADDRESS +
     * /androidpublisher/v3/applications/{packageName}/purchases/voidedpurchases?access_token={token}.
     * The token is sent only in the query, with no Authorization header.
     */
    public static TransferResultModel getVoidedPurchases(final String packageName, final String token) throws IOException {
        final HttpURLConnection urlConnection = createUrlConnection(GOOGLE_API_ADDRESS + GOOGLE_PUBLISHER + "/" + packageName + GOOGLE_VOIDED + token);
        urlConnection.setUseCaches(false);
        urlConnection.setDefaultUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Connection", "close");


        urlConnection.connect();

        final int status = urlConnection.getResponseCode();

        final String json = getStringFromInputStream(urlConnection);
        final TransferResultModel result = new TransferResultModel(status, json);
        result.setETag(urlConnection.getHeaderField(PARAM_ETAG));

        return result;
    }


    /**
     * HttpURLConnection.getInputStream throws for statuses of 400 and above. The catch then reads
     * the error stream, so error bodies still reach the caller alongside their status.
     */
    private static String getStringFromInputStream(final HttpURLConnection httpUrlConnection) throws IOException {
        InputStream is;
        try {
            is = httpUrlConnection.getInputStream();
        } catch (final IOException e) {
            is = httpUrlConnection.getErrorStream();
        }
        // getErrorStream returns null when there is no error body, so the result is an empty
        // string rather than an exception.
        if (is == null) return "";
        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
        final StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops each line ending and the loop adds "\n" back, so "a\r\nb" becomes
        // "a\nb\n", always with a trailing newline.
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        br.close();

        return sb.toString();
    }




    /**
     * Combines a fixed app label, version and build number with Build.VERSION.RELEASE, so a device
     * running Android 13 gets a string ending in "Android 13".
     */
    private static String getUserAgent() {
        return "TravelApp " +
                "1.8.9" +
                " (" + "309" + ")" + " Android " +
                Build.VERSION.RELEASE;
    }
}
