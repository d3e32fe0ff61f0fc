/*
 * Wraps one picture entry with its order and picture fields, and sorts pictures ascending by
 * order, with equal orders comparing as 0.
 */
package com.taltatix.eclients.model.parser;

public class Picture extends BaseResponse implements Comparable<Picture> {

    public Picture() {
        super();
    }

    public int order() {
        return getInt("order");
    }

    public String picture() {
        return getString("picture");
    }

    @Override
    public int compareTo(Picture picture) {
        if (order() > picture.order()) {
            return 1;
        } else if (order() < picture.order()) {
            return -1;
        }
        return 0;    }
}
