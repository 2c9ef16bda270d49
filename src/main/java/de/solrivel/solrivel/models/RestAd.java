/*
 * Ad model filled from JSON. Public fields mirror the JSON keys, and nested static classes
 * describe the photo with its author, provider and sized sources. createAdFromCursor rebuilds an
 * ad from JSON text stored in a database row, and printAd writes the main fields to the debug log.
 */
package de.solrivel.solrivel.models;

import android.database.Cursor;
import android.util.Log;

import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.utils.CursorUtils;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.type.TypeReference;

public class RestAd {

    public int id;
    public String title;
    public String country;
    public String url;
    public Photo photo;
    /**
     * Stays null when the JSON has no highlights key.
     */
    public List<String> highlights = null;
    public String provider;

    /**
     * Excluded from JSON mapping, so it is set only by code after parsing.
     */
    @JsonIgnore
    public int type;

    public static class Photo {
        public Author author;
        public Provider provider;
        public List<Source> sources = null;
    }


    public static class Author {

        public String name;
        public String url;
    }

    public static class Source {

        public String source;
        public int width;
        public int height;
    }


    public static class Provider {

        public String name;
        public String url;
    }


    /**
     * Reads the "ad_json" column and passes it to the mapper. The anonymous TypeReference subclass
     * carries RestAd as the target type.
     */
    public static RestAd createAdFromCursor(Cursor cursor, ObjectMapperStyled mapper) {
        String adJson = CursorUtils.getString(cursor, "ad_json", false);
        return mapper.fromJSON(new TypeReference<RestAd>() {
        }, adJson);
    }

    public void printAd(){
        Log.d("RestAd", "//////////////////////////////////");
        Log.d("RestAd", "id: " + this.id);
        Log.d("RestAd", "title: " + this.title);
        Log.d("RestAd", "country: " + this.country);
        Log.d("RestAd", "url: " + this.url);
        Log.d("RestAd", "provider: " + this.provider);
        // Photo logging is skipped when there is no photo. Each source URL goes on its own log
        // line.
        if (this.photo!=null){
            for (int i=0; i<this.photo.sources.size(); i++){
                Log.d("RestAd", "photo: " + this.photo.sources.get(i).source);
            }
        }
    }
}
