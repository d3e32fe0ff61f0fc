/*
 * Turns the "picturesSets" array in the response result into PictureSet wrappers, each of which
 * parses its own pictures on demand.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicturesSetResponse extends BaseResponse {
    private ArrayList<PictureSet> pictureSets;

    public PicturesSetResponse() {
        super();
        pictureSets = null;
    }

    /**
     * Built once and cached. Note that the key is "picturesSets", with the plural on pictures. A
     * missing key or a null array gives an empty list, and a JSONException keeps the sets parsed
     * before it.
     */
    public ArrayList<PictureSet> getPictureSets() {
        if (pictureSets != null) {
            return pictureSets;
        }
        BaseResponse tmpResponse = new BaseResponse();
        tmpResponse.setJsonObject(getResultAsObject());

        try {
            pictureSets = new ArrayList<PictureSet>();
            if (tmpResponse.hasEntry("picturesSets")) {
                JSONArray pictureSetsArray = tmpResponse.getArray("picturesSets");
                if (pictureSetsArray == null) {
                    return pictureSets;
                }
                for (int i = 0; i < pictureSetsArray.length(); i++) {
                    JSONObject tmpPictureSet = pictureSetsArray.getJSONObject(i);
                    PictureSet tmp = new PictureSet();
                    tmp.setJsonObject(tmpPictureSet);
                    pictureSets.add(tmp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pictureSets;
    }
}
