/*
 * Callback contract for match operations: the next match's id, name, photo URL and new-match
 * count, update and timing responses, a stored match profile with its status and position flag,
 * and sample loading.
 */
package com.tormevia.koo.interfaces;

import com.google.gson.JsonObject;

public interface MatchServiceInterface {

    void getMatchesFinished(String nextMatchId, String nextMatchName, String nextMatchPhotoUrl, int newMatchCount);
    void updateMatchFinished(JsonObject request, JsonObject response);
    void nextMatchTime(JsonObject response);
    void getAndStoreProfileOfMatchFinished(String matchId, String matchTitle, String matchPhotoUrl, int status, int isDefaultPosition);
    void getSampleMatchesFinished();
}
