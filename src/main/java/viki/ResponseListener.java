/*
 * Callback pair that receives a parsed FaiResponse on success or an error message on failure.
 */
package viki;

import fai.FaiResponse;

public interface ResponseListener {
    void onSuccess (FaiResponse faiRspJson);
    void onFailure (String errorMsg);
}
