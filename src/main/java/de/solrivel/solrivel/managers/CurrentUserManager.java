/*
 * Holds the signed-in user as a process-wide singleton and drives the work that follows a login.
 * syncDataAndSave runs on a worker thread: getUser parses or fetches the user, caches it and
 * copies its feature flags into Preferences. The sync then checks email confirmation, verification
 * state and gender, updates the Intercom profile, and fetches trips and activities before
 * reporting through OnUserSavedListener. mUser is the state all these methods share, and
 * getUser(File) falls back to the disk cache while it is null. logout clears local data and the
 * chat connection, and configureStreamClient registers the user and push device with the chat
 * client.
 */
package de.solrivel.solrivel.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.qualerex.sdk.chat.StreamChat;
import com.qualerex.sdk.chat.rest.User;
import com.qualerex.sdk.chat.rest.core.Client;
import com.qualerex.sdk.chat.rest.interfaces.CompletableCallback;
import com.qualerex.sdk.chat.rest.response.CompletableResponse;

import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.login.OnMaintenanceListener;
import de.solrivel.solrivel.models.ModelLanguage;
import de.solrivel.solrivel.models.RestActivity;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.utils.StringUtils;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;

public class CurrentUserManager {

  private static final String       TAG                   = "CurrentUserManager";
  public static final  String       EMAIL_LOGIN_TYPE      = "email_login_type";
  public static final  String       FACEBOOK_LOGIN_TYPE   = "facebook_login_type";
  private static       CurrentUserManager ourInstance       = new CurrentUserManager();
  /**
   * This is static, so the last listener passed to getInstance(listener) is the one notified on a
   * 503, whichever caller uses the instance afterwards.
   */
  private static       OnMaintenanceListener
                                    maintenanceListener;
  /**
   * The current user. getUser parsing, the placeholder users set on error codes, and the profile
   * update in checkLanguages all replace it, and getUser(File) fills it from the cache while it is
   * null.
   */
  private RestUser mUser;

  public static CurrentUserManager getInstance() {
    if (ourInstance == null) {
      ourInstance = new CurrentUserManager();
    }
    return ourInstance;
  }
  /**
   * Returns the same singleton as getInstance() and also replaces the maintenance listener, so
   * call this before a login flow that may receive a 503.
   */
  public static CurrentUserManager getInstance(OnMaintenanceListener listener) {
    maintenanceListener = listener;
    if (ourInstance == null) {
      ourInstance = new CurrentUserManager();
    }
    return ourInstance;
  }
  private CurrentUserManager() {
  }

  /**
   * Returns at once, because all work and every onUserSaved call happen on a new background
   * thread, so listeners must switch to the UI thread themselves. responseUser may be null or
   * empty, in which case getUser asks the Facebook check call instead.
   */
  public void syncDataAndSave(String responseUser, final Resources res, final ContentResolver
      resolver, final OnUserSavedListener listener, final File cacheDir, final String token) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          boolean saved;

          // A non-empty Facebook id enables getUser's lookup when responseUser is empty; without
          // one only the given response can be parsed.
          if (!FacebookManager.getInstance().getUserId().isEmpty()) {
            saved = getUser(responseUser, cacheDir, token, FacebookManager.getInstance().getUserId());
          } else {
            saved = getUser(responseUser, cacheDir, token, null);
          }

          // Passes on the state getUser left behind, so a 403 reaches the listener as isValid
          // false with "blocked".
          if (!saved) {
            listener.onUserSaved(false, mUser.getState());
            return;
          }

          String userEmail = Preferences.getInstance().getString(
              "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL");
          // Registration happens before any of the checks below, so users rejected for
          // verification or gender are still identified in Intercom.
          Intercom.client().registerIdentifiedUser(Registration.create().withUserId("" + mUser
              .getId()).withEmail(userEmail));

          // Adds the device language to the user's languages when it is missing; the server update
          // runs on its own thread and does not delay the checks below.
          if (mUser.getPreferences() != null && mUser.getPreferences().getLanguages() != null) {
            checkLanguages(mUser.getId(), mUser.getPreferences().getLanguages(), cacheDir, res);
          }

          // The checks run in order and the first match ends the sync: unconfirmed email for email
          // logins, then the two verification states, then, for Facebook logins, a male gender or
          // a gender that is neither male nor female.
          if (Preferences.getInstance().loggedViaEmail() && !mUser.isEmail_confirmed()) {
            listener.onUserSaved(false, "email_not_confirmed");
            return;
          }
          if (TextUtils.equals(mUser.getState(), "verification_details_needed")) {
            listener.onUserSaved(false, mUser.getState());
            return;
          }
          if (TextUtils.equals(mUser.getState(), "verification_needs_purchase")) {
            listener.onUserSaved(false, mUser.getState());
            return;
          }

          if (Preferences.getInstance().loggedViaFacebook() && TextUtils.equals(mUser.getGender(),
              "male")) {
            listener.onUserSaved(false, "notFemale");
            return;
          }
          if (Preferences.getInstance().loggedViaFacebook() && !TextUtils.equals(mUser.getGender(),
              "male") && !TextUtils.equals(mUser.getGender(), "female")) {
            listener.onUserSaved(false, "noGender");
            return;
          }

          // The device language code; for example "fr" is replaced by "en" below, while "es" is
          // kept.
          String connectionLanguage = Locale.getDefault().getLanguage();

          // Only en, de and es are supported; anything else falls back to en
          UserAttributes attributes;
          if (Preferences.getInstance().loggedViaFacebook()) {
            if (!StringUtils.isEqual(connectionLanguage, "en") && !StringUtils.isEqual
                (connectionLanguage, "de")
                && !StringUtils.isEqual(connectionLanguage, "es"))
              connectionLanguage = "en";
            // Facebook logins also send the token and the granted and declined permissions.
            attributes = new UserAttributes.Builder()
                .withCustomAttribute("api_base_url", "https://api.service.example")
                .withCustomAttribute("app_build", "1.8.9")
                .withCustomAttribute("language", connectionLanguage)
                .withCustomAttribute("fb_access_token", token)
                .withCustomAttribute("fb_granted_permissions", FacebookManager.getInstance()
                    .getAllowedPermissions())
                .withCustomAttribute("fb_declined_permissions", FacebookManager.getInstance()
                    .getDeclinedPermissions())
                .build();
          } else {
            if (!StringUtils.isEqual(connectionLanguage, "en") && !StringUtils.isEqual
                (connectionLanguage, "de")
                && !StringUtils.isEqual(connectionLanguage, "es"))
              connectionLanguage = "en";
            attributes = new UserAttributes.Builder()
                .withCustomAttribute("api_base_url", "https://api.service.example")
                .withCustomAttribute("app_build", "1.8.9")
                .withCustomAttribute("language", connectionLanguage)
                .build();
          }
          Intercom.client().updateUser(attributes);
          // Trips are fetched only after Intercom is updated, and a non-200 ends the sync as
          // failed without fetching activities.
          TransferResultModel result = NetworkConnection.getTrips();

          if (result.getResponseCode() == 200) {
            // The parsed tree is cast to ArrayNode, so the trips response is read as a JSON array.
            ArrayNode root = (ArrayNode)new ObjectMapperStyled().readTree(result.getResponse());

            boolean tripsSaved;
            if (root != null) {
              if (root.size() > 0) {
                // If the first element nests its travels under user.travels, that array is saved;
                // otherwise the top-level array itself is saved as the travel list. path() yields
                // a missing node rather than null for an absent "user", and get() then returns
                // null for an absent "travels".
                ArrayNode travels = (ArrayNode)root.get(0).path("user").get("travels");
                if (travels == null) {
                  tripsSaved = StorageManager.getInstance().saveTravels(resolver, root);
                } else {
                  tripsSaved = StorageManager.getInstance().saveTravels(resolver, travels);
                }
              } else {
                // An empty array means the user has no trips, so stored trips are removed and this
                // counts as saved.
                StorageManager.getInstance().deleteTravels(resolver);
                tripsSaved = true;
              }
            } else {
              tripsSaved = true;
            }

            // Activities are fetched even when saving trips failed; both must succeed for a
            // positive result.
            boolean activitiesSaved = getActivities(resolver, token);

            if (tripsSaved && activitiesSaved) {
              listener.onUserSaved(true, mUser != null ? mUser.getState() : "");
            } else {
              listener.onUserSaved(false, mUser != null ? mUser.getState() : "");
            }
          } else {
            listener.onUserSaved(false, mUser != null ? mUser.getState() : "");
          }
        } catch (IOException e) {
          // A read error ends the sync as failed, reporting the current state, or an empty string
          // when no user was read.
          listener.onUserSaved(false, mUser != null ? mUser.getState() : "");
        }
      }
    }).start();
  }

  /**
   * Appends the device language to the user's languages when it is not already listed and the app
   * ships that language, then posts the new list and caches the returned user on a separate
   * thread. Example: with languages ["en"], device "de" and "de" in the bundled list, ["en", "de"]
   * is posted; with device "fr" not bundled, nothing is sent.
   */
  private void checkLanguages(final int userId, final String[] languages, final File cacheDir,
                              Resources resources) {
    String deviceLanguage = Locale.getDefault().getLanguage();

    if (languages == null) return;

    boolean exist = false;
    for (String l : languages) {
      if (StringUtils.isEqual(l, deviceLanguage)) {
        exist = true;
        break;
      }
    }

    if (exist) return;

    boolean internal = false;
    // The languages bundled in resources decide which device languages may be added.
    ModelLanguage[] internalLanguages = StorageManager.getInstance().getLanguage(resources);
    for (ModelLanguage l : internalLanguages) {
      if (StringUtils.isEqual(l.getCode(), deviceLanguage)) {
        internal = true;
        break;
      }
    }
    if (!internal) {
      return;
    }

    String[] array = new String[languages.length + 1];
    System.arraycopy(languages, 0, array, 0, languages.length);
    array[array.length - 1] = deviceLanguage;

    // The list is wrapped so Jackson writes it as an object with a single "languages" field.
    UpdateUserModel model = new UpdateUserModel(array);
    final ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();

    try {
      final String json = writer.writeValueAsString(model);

      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            TransferResultModel result = NetworkConnection.updateUserProfile(userId, json);
            if (result.getResponseCode() == 200) {
              // A 200 replaces mUser and the disk cache with the server's copy; any other code
              // keeps both unchanged.
              mUser = new ObjectMapperStyled().readValue(result.getResponse(), RestUser
                  .class);
              StorageManager.getInstance().saveUserToCache(cacheDir, mUser);
            }
          } catch (IOException e) {
            Log.e(TAG, "run: ", e);
          }
        }
      }).start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the user from response, or, when that is empty and facebookId is given, from
   * facebookCheck. 403, 401 and 503 leave a placeholder user with state "blocked", "emailInvalid" or
   * "maintenance".
   * Returns false without caching on any non-200, otherwise whether the cache write succeeded.
   */
  public boolean getUser(String response, final File cacheDir, final String token, String
      facebookId) throws IOException {
    ObjectMapperStyled mapper = new ObjectMapperStyled();

    // With no response and no facebookId nothing is fetched, and mUser keeps its previous value.
    if (response == null || response.isEmpty()) {
      if (facebookId != null) {
        TransferResultModel result = NetworkConnection.facebookCheck(facebookId);
        if (result.getResponseCode() == 200) {
          // The check response carries both the access token, stored for later requests, and the
          // user fields parsed below.
          String accessToken = mapper.readTree(result.getResponse()).get("access_token")
              .getTextValue();
          Log.d(TAG, "accessToken received");
          Preferences.getInstance().setString(
              "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN", accessToken);
          mUser = mapper.readValue(result.getResponse(), RestUser.class);
        } else if (result.getResponseCode() == 403) {
          mUser = new RestUser();
          mUser.setState("blocked");
          return false;
        } else if (result.getResponseCode() == 401) {
          mUser = new RestUser();
          mUser.setState("emailInvalid");
          return false;
        } else if (result.getResponseCode() == 503) {
          // Signals the listener set through getInstance(listener), which shows the dialog.
          mUser = new RestUser();
          mUser.setState("maintenance");
          maintenanceListener.onMaintenanceActive();
          return false;
        } else {
          return false;
        }
      }
    } else {
      mUser = mapper.readValue(response, RestUser.class);
    }

    // Copies the preferred languages to the top-level languages only when that field is missing,
    // so a list the server sent there is kept.
    if (mUser.getPreferences() != null && mUser.getPreferences().getLanguages() != null && mUser
        .getLanguages() ==
        null) {
      mUser.setLanguages(mUser.getPreferences().getLanguages());
    }

    Intercom.client().setUserHash(mUser.getIntercom_digest_for_android());

    // Each flag is stored as false when the user has no features object, so a true value left by a
    // previous user is overwritten.
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.UNLIMITED_CHAT", mUser
        .getFeatures() != null && mUser
        .getFeatures().isUnlimited_chats());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACTIVITIES", mUser
        .getFeatures() != null && mUser
        .getFeatures().isActivities());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME", mUser
        .getFeatures() != null && mUser
        .getFeatures().isAround_me());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MATCHING_ADD_CURRENT_USER", mUser
        .getFeatures() != null && mUser
        .getFeatures().isMatching_add_current_user());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACTIVITIES_NO_ADS", mUser
        .getFeatures() != null && mUser
        .getFeatures().isActivities_no_ads());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MATCHING_NO_ADS", mUser
        .getFeatures() != null && mUser
        .getFeatures().isMatching_no_ads());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MATCHING_REVERT_ACTION",
        mUser.getFeatures() != null && mUser
            .getFeatures().isMatching_revert_action());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION",
        mUser.getFeatures() != null && mUser
            .getFeatures().isSettings_change_location());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_SEARCH_RADIUS",
        mUser.getFeatures() != null && mUser
            .getFeatures().isSettings_search_radius());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHAT_REQUESTS", mUser
        .getFeatures() != null && mUser
        .getFeatures().isChat_requests());
    Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PREMIUM", mUser
        .getFeatures() != null && mUser
        .getFeatures().isPremium());

    return StorageManager.getInstance().saveUserToCache(cacheDir, mUser);
  }

  /**
   * Fetches the activity list for the device language, sending the stored ETag, and saves a
   * changed list. Unless the user has no-ads for activities, it also loads general offers in the
   * background. Returns true for a 200 or 304 when storing worked and false for any other code;
   * the offers result never affects it.
   */
  public boolean getActivities(ContentResolver resolver, String token) throws IOException {
    boolean saved;

    ObjectMapperStyled mapper = new ObjectMapperStyled();

    // Only en, de and es are supported; anything else falls back to en
    String connectionLanguage = Locale.getDefault().getLanguage();
    if (!StringUtils.isEqual(connectionLanguage, "en") && !StringUtils.isEqual(connectionLanguage,
        "de")
        && !StringUtils.isEqual(connectionLanguage, "es")) connectionLanguage = "en";

    TransferResultModel resultActivities = NetworkConnection.getActivities
        (connectionLanguage, Preferences
            .getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ETAG_ACTIVITIES"));

    // A 304 means the ETag still matches, so the stored activities and ETag are kept and the call
    // counts as saved.
    if (resultActivities.getResponseCode() == 200 || resultActivities.getResponseCode() == 304) {
      if (resultActivities.getResponseCode() != 304) {
        List<RestActivity> activities = mapper.fromJSON(new TypeReference<List<RestActivity>>() {
        }, resultActivities.getResponse());
        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ETAG_ACTIVITIES",
            resultActivities.getETag());

        // A null or empty list counts as saved without touching storage.
        if (activities != null && activities.size() > 0) {
          saved = StorageManager.getInstance().saveActivities(resolver, activities);
        } else {
          saved = true;
        }
      } else {
        saved = true;
      }

      // getUser writes this flag from the user's features, so getUser must run first for it to
      // reflect the current user.
      if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACTIVITIES_NO_ADS")) {
        final TransferResultModel adsResponse = NetworkConnection.getGeneralOffers();
        if (adsResponse.getResponseCode() == 200) {
          // Offers are parsed and stored on their own thread, and getActivities returns without
          // waiting for it.
          new Thread(new Runnable() {
            @Override
            public void run() {
              JSONArray array;
              try {
                array = new JSONArray(adsResponse.getResponse());
                // HAS_GENERAL_ADS becomes false for an empty array, and ads are stored only when
                // there is at least one.
                Preferences.getInstance().setBoolean(
                    "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.HAS_GENERAL_ADS", array.length() > 0);
                if (array.length() > 0) StorageManager.getInstance().saveAds(resolver,
                    array, "typeGeneral");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }).start();
        }
      }
    } else {
      saved = false;
    }

    return saved;
  }

  /**
   * Returns the in-memory user and reads the cache directory only while mUser is null; once a user
   * is held, cacheDir is ignored.
   */
  public RestUser getUser(final File cacheDir) {
    if (mUser == null) {
      mUser = StorageManager.getInstance().getUserFromCache(cacheDir);
    }
    return mUser;
  }

  /**
   * Logs to Intercom, passing params only when they are given, then to the Facebook app events
   * logger.
   */
  public void trackEvents(Context context, String event, Map<String, String> params) {
    if (params == null)
      Intercom.client().logEvent(event);
    else Intercom.client().logEvent(event, params);
    trackEventsWithFacebook(context, event, params);
  }

  public void trackEventsWithFacebook(Context context, String event, Map<String, String> params) {
    AppEventsLogger logger = AppEventsLogger.newLogger(context);
    if (params != null) {
      Bundle parameters = new Bundle();
      for (Map.Entry<String, String> parameter : params.entrySet()) {
        parameters.putString(parameter.getKey(), parameter.getValue());
      }
      logger.logEvent("fb_mobile_add_to_cart", parameters);
    } else {
      logger.logEvent(event);
    }
  }

  /**
   * Clears the cached user files, the database, the premium flag, the stored ids, ETag and access
   * token, and all places rows, then disconnects the chat client if it is connected. Clearing the
   * ETag means the next getActivities does not send the old one.
   */
  public void logout(Context context) {
    StorageManager.getInstance().cleanUserDir(context.getCacheDir());
    StorageManager.getInstance().deleteDatabase(context.getContentResolver());
    Preferences.getInstance().setPremiums(false);
    Preferences.getInstance().setString(
        "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CONVERSATION_ENABLED_IDS", "");
    Preferences.getInstance().setString(".MATCH_CONVERSATION_ID", null);
    Preferences.getInstance().setString(".MATCH_MESSAGE_ID", null);
    Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ETAG_ACTIVITIES", "");
    Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.CHAT_LIST_SAVED", "");
    Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN", "");

    int size = context.getContentResolver().delete(ProviderContract.Places.buildUri(), null, null);
    Log.d("StorageManager", "Rows deleted: " + size);

    Client client = StreamChat.getInstance(context.getApplicationContext());
    if (client.isConnected()) {
      client.disconnect();
    }
  }

  /**
   * Sets the chat user with its id, name and image url, then registers the stored push token as a
   * device when a token is stored and streamToken is non-empty.
   */
  public void configureStreamClient(Context context, int userId, String name, String
      iconUrl, String streamToken) {
    Client client = StreamChat.getInstance(context.getApplicationContext());

    HashMap<String, Object> extras = new HashMap<>();
    extras.put("name", name);

    if (iconUrl != null) {
      // Strip query parameters from the image url
      int queryStart = iconUrl.indexOf("?");
      extras.put("image", queryStart >= 0 ? iconUrl.substring(0, queryStart) : iconUrl);
    }

    client.setUser(new User(String.valueOf(userId), extras), streamToken);

    String registrationId = Preferences.getInstance().getString(
        "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PUSH_TOKEN");
    if (registrationId != null && !streamToken.isEmpty()) {
      client.addDevice(registrationId, new CompletableCallback() {
        @Override
        public void onSuccess(CompletableResponse completableResponse) {
          Log.d(TAG, "Add device was successful  " + completableResponse);
        }

        @Override
        public void onError(String errMsg, int errCode) {
          Log.e(TAG, "Failed to add device " + errCode + ": " + errMsg);
        }
      });
    }
  }

  /**
   * isValid is true only when the user, trips and activities were all saved. Otherwise state holds
   * the user's state or a reason such as "email_not_confirmed", "notFemale" or "noGender". It is
   * called on syncDataAndSave's worker thread.
   */
  public interface OnUserSavedListener {
    public void onUserSaved(boolean isValid, String state);
  }

  /**
   * Request body for the profile update in checkLanguages; only the languages list is sent.
   */
  private class UpdateUserModel {
    private String[] languages;

    public String[] getLanguages() {
      return languages;
    }

    public void setLanguages(String[] languages) {
      this.languages = languages;
    }

    UpdateUserModel(String[] languages) {
      this.languages = languages;
    }
  }
}
