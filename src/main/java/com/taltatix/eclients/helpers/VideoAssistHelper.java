/*
 * getVideoFeed always returns an empty string, and the class holds no state.
 */
package com.taltatix.eclients.helpers;

public class VideoAssistHelper {

    public String getVideoFeed() {
        return "";
    }
}
