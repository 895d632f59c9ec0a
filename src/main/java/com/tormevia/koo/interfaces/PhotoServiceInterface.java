/*
 * Callback through which photo operations report the slot position and photo after a post or
 * update, and the id after a delete.
 */
package com.tormevia.koo.interfaces;

import com.tormevia.koo.models.PhotoModel;

public interface PhotoServiceInterface {
    void postPhotoFinished(int position, PhotoModel photo);
    void updatePhotoFinished(int position, PhotoModel photo);
    void deletePhotoFinished(int id);
}
