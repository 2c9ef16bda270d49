package de.solrivel.solrivel.chat.purchaseHelper;

/**
 * The outcome of an IabHelper operation: the billing response code and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = response == IabHelper.BILLING_RESPONSE_RESULT_OK ? message : message + " (response: " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
