package de.solrivel.solrivel.network;

/**
 * One HTTP reply: the status code, the body text (the error body for failed requests) and the
 * reply's ETag header, which is null when the server sent none.
 */
public class TransferResultModel {
    private int responseCode;
    private String response;
    private String eTag;

    public TransferResultModel(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
