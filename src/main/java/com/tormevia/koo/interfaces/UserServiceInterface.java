/*
 * Callback for screens that call the user service; WorkProfileFragment, for example, gets
 * updateUserFinished with the sent request, the new onboarding step and the verification status.
 */
package com.tormevia.koo.interfaces;

import com.google.gson.JsonObject;
import com.tormevia.koo.models.PhotoModel;
import com.tormevia.koo.models.UserModel;

import java.util.ArrayList;

public interface UserServiceInterface {
    void postUserFinished(UserModel user, ArrayList<PhotoModel> photos);
    void updateUserFinished(JsonObject request, int onboardingStep, int verificationStatus);
}
