/*
 * Holds one album's data: id, name, item count and cover URL, plus an optional list of string ids.
 * The first constructor fills the id, name, count and cover fields, and the list stays null. The
 * list constructor fills the name, count and list, sets the id to "-1", and the cover stays null.
 * Every field also has a getter and a setter.
 */
package de.solrivel.solrivel.profile.models;

import java.util.ArrayList;

public class FacebookAlbumModel extends FacebookModel
{
    private String mId, mName, mCoverUrl;
    private int mCount;
    private ArrayList<String> mIds;

    public FacebookAlbumModel(String id, String name, int count, String coverUrl)
    {
        mId = id;
        mName = name;
        mCount = count;
        mCoverUrl = coverUrl;
    }

    /**
     * Leaves every field at its default: null strings, a null list and a count of 0.
     */
    public FacebookAlbumModel()
    {

    }

    public ArrayList<String> getmIds()
    {
        return mIds;
    }

    public void setmIds(ArrayList<String> mIds)
    {
        this.mIds = mIds;
    }

    /**
     * The id is set to "-1" rather than left null, and the cover URL stays null.
     */
    public FacebookAlbumModel(String name, int count, ArrayList<String> ids)
    {
        mName = name;
        mCount = count;
        mId = "-1";
        mIds = ids;
    }

    public String getmId()
    {
        return mId;
    }

    public void setmId(String mId)
    {
        this.mId = mId;
    }

    public String getmName()
    {
        return mName;
    }

    public void setmName(String mName)
    {
        this.mName = mName;
    }

    public int getmCount()
    {
        return mCount;
    }

    public void setmCount(int mCount)
    {
        this.mCount = mCount;
    }

    public String getmCoverUrl()
    {
        return mCoverUrl;
    }

    public void setmCoverUrl(String mCoverUrl)
    {
        this.mCoverUrl = mCoverUrl;
    }
}
