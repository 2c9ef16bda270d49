package de.solrivel.solrivel.models;

import java.io.Serializable;

/**
 * One size of a picture: its URL or local path and its pixel size. A source of "-1" marks a
 * placeholder slot. Width and height default to 0.
 */
public class RestSources implements Serializable {
    private String source;
    private int width;
    private int height;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
