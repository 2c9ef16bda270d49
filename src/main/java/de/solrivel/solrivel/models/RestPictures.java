/*
 * Serializable picture model: an optional id, a position, and a list of sources, each a
 * RestSources with a source string and pixel width and height. Constructors build it with one
 * source from a string or a Uri, with one blank source, or as a copy of another picture.
 */
package de.solrivel.solrivel.models;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RestPictures implements Serializable {
    /**
     * Boxed Integer, so null is allowed here, unlike position.
     */
    private Integer id;
    private int position;

    private List<RestSources> sources;

    /**
     * The no-argument form starts with one empty RestSources, so the first entry of getSources
     * exists from the start.
     */
    public RestPictures(){
        RestSources source = new RestSources();
        sources = new ArrayList<>();
        sources.add(source);
    }

    public RestPictures(String source, int width, int height, String type, int position, Integer id){
        RestSources pictureSource = new RestSources();
        pictureSource.setSource(source);
        pictureSource.setWidth(width);
        pictureSource.setHeight(height);
        sources = new ArrayList<>();
        sources.add(pictureSource);
        this.position = position;
        this.id = id;
    }

    /**
     * Only the Uri's path is stored, so the scheme and authority are dropped from the source
     * string.
     */
    public RestPictures(Uri source, int width, int height, String type, int position, Integer id){
        RestSources pictureSource = new RestSources();
        pictureSource.setSource(source.getPath());
        pictureSource.setWidth(width);
        pictureSource.setHeight(height);
        sources = new ArrayList<>();
        sources.add(pictureSource);
        this.position = position;
        this.id = id;
    }

    /**
     * Builds new RestSources objects with the same source, width and height, so editing the copy's
     * sources leaves the original's alone. If the original's list is null, sources stays null.
     */
    public RestPictures(RestPictures pic){
        List<RestSources> sourcesList = pic.getSources();
        if (sourcesList!=null){
            this.sources = new ArrayList<>();
            for (RestSources source : sourcesList){
                RestSources newSource = new RestSources();
                newSource.setSource(source.getSource());
                newSource.setWidth(source.getWidth());
                newSource.setHeight(source.getHeight());
                this.sources.add(newSource);
            }
        }
        this.position = pic.getPosition();
        this.id = pic.getId();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public List<RestSources> getSources() {
        return sources;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show up here.
     */
    public void setSources(List<RestSources> sources) {
        this.sources = sources;
    }

    public Integer getId() {
        return id;
    }
}
