/*
 * Lazily builds a list of VideoPicture wrappers from the "pictures" array inside the response's
 * result object, and hands back that cached list on every later call.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPictureResponse extends BaseResponse{
	
	private ArrayList<VideoPicture> pictureList = null;
	
	public VideoPictureResponse()
	{
		super();
	}
	
	public ArrayList<VideoPicture> videoPictures()
	{
		if(pictureList != null)
			return pictureList;
		
		BaseResponse response = new BaseResponse();
		
		response.setJsonObject(getResultAsObject());
		
		try
		{
			// Assigned before parsing, so a missing or null "pictures" entry yields an empty list.
			// A JSONException partway through leaves a partial list that later calls also receive.
			pictureList = new ArrayList<VideoPicture>();
			if(response.hasEntry("pictures"))
			{
				JSONArray eventArray = response.getArray("pictures");
				if(eventArray == null)
					return pictureList;
			
				for(int i = 0; i < eventArray.length(); i++)
				{
					JSONObject element = eventArray.getJSONObject(i);
					
					VideoPicture videoPicture = new VideoPicture();
					videoPicture.setJsonObject(element);
					
					pictureList.add(videoPicture);
				}
			}
		}
		catch(JSONException exception)
		{
			exception.printStackTrace();
		}
		
		return pictureList;
	}
}
