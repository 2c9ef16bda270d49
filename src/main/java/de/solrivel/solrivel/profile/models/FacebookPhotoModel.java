package de.solrivel.solrivel.profile.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoModel extends FacebookModel
{
    private String mId, mSource;
    private int mWidth, mHeight;

    /**
     * Reads one entry of a Graph API {album}/photos reply requested with the fields
     * id,source,width,height. A missing field throws JSONException.
     */
    public FacebookPhotoModel(JSONObject photo) throws JSONException
    {
        mId = photo.getString("id");
        mSource = photo.getString("source");
        mWidth = photo.getInt("width");
        mHeight = photo.getInt("height");
    }

    public String getmId()
    {
        return mId;
    }

    public String getmSource()
    {
        return mSource;
    }

    public int getmWidth()
    {
        return mWidth;
    }

    public int getmHeight()
    {
        return mHeight;
    }
}
