/*
 * Callback through which a service reports an ad post's request and its parsed response.
 */
package com.tormevia.koo.interfaces;

import com.google.gson.JsonObject;
import com.tormevia.koo.responses.AdResponse;

public interface AdServiceInterface {
    void postAdFinished(JsonObject request, AdResponse response);
}
