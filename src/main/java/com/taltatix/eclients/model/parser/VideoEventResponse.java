/*
 * Lazily builds a list of VideoEvent wrappers from the "events" array inside the response's result
 * object, and returns the same cached list on later calls.
 */
package com.taltatix.eclients.model.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEventResponse extends BaseResponse {
	private ArrayList<VideoEvent> videoEventList = null;
	
	public VideoEventResponse()
	{
		
	}
	
	public ArrayList<VideoEvent> videoEvents()
	{
		if(videoEventList != null)
			return videoEventList;
		
		BaseResponse response = new BaseResponse();
		
		response.setJsonObject(getResultAsObject());
		
		try
		{
			// The list is assigned before parsing, so a missing or null "events" entry gives an
			// empty list. A JSONException midway leaves a partial list that stays cached.
			videoEventList = new ArrayList<VideoEvent>();
			if(response.hasEntry("events"))
			{
				JSONArray eventArray = response.getArray("events");
				if(eventArray == null)
					return videoEventList;
			
				for(int i = 0; i < eventArray.length(); i++)
				{
					JSONObject element = eventArray.getJSONObject(i);
					
					VideoEvent videoEvent = new VideoEvent();
					videoEvent.setJsonObject(element);
					
					videoEventList.add(videoEvent);
				}
			}
		}
		catch(JSONException exception)
		{
			exception.printStackTrace();
		}
		
		return videoEventList;
	}
}
