/*
 * Wraps one picture set with its trigger date and picture count, plus a cached list of Picture
 * wrappers built from its "picturesList" array.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureSet extends BaseResponse {
    private ArrayList<Picture> picturesList;

    public PictureSet() {
        super();
        picturesList = null;
    }

    public Date triggerDate() {
        return getDate("triggerDate");
    }

    public int picturesNumber() {
        return getInt("picturesNumber");
    }

    /**
     * Reads from this object's own JSON rather than from getResultAsObject(), because each set is
     * already one element of the response array. The stored picturesNumber is not checked against
     * the list size. The list is built once and cached.
     */
    public ArrayList<Picture> picturesList() {
        if (picturesList != null) {
            return picturesList;
        }

        try {
            picturesList = new ArrayList<Picture>();
            if (hasEntry("picturesList")) {
                JSONArray picturesListArray = getArray("picturesList");
                if (picturesListArray == null) {
                    return picturesList;
                }
                for (int i = 0; i < picturesListArray.length(); i++) {
                    JSONObject tmpPicture = picturesListArray.getJSONObject(i);
                    Picture tmp = new Picture();
                    tmp.setJsonObject(tmpPicture);
                    picturesList.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picturesList;
    }
}
