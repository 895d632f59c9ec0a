/*
 * Callback receiving the request sent and the parsed response when a coin update finishes.
 */
package com.tormevia.koo.interfaces;

import com.google.gson.JsonObject;
import com.tormevia.koo.responses.CoinResponse;

public interface CoinServiceInterface {
    void updateCoinFinished(JsonObject request, CoinResponse response);
}
