/*
 * Stand-in for the LikeButton library's listener (com.like), which is not served: written from the
 * app's callers only. liked/unLiked are called when a click flips the button.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
