/*
 * Callback interface whose single method receives a picture path string.
 */
package com.taltatix.eclients.listeners;

public interface OnImageItemClick {
    void onImageClick(String pathPicture);
}
