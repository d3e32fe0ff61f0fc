/*
 * Reads one video event from the JSON object set on it: the camera serial and three URLs come back
 * as strings by key, and the event and activation times as Date values.
 */
package com.taltatix.eclients.model.parser;

import java.util.Date;

public class VideoEvent extends BaseResponse {

	public VideoEvent()
	{
		super();
	}
	
	public String serialCamera()
	{
		return getString("serialCamera");
	}
	
	/**
	 * Both dates go through getDayFirstDate, not getString.
	 */
	public Date eventDate()
	{
		return getDayFirstDate("eventDate");
	}
	
	public Date activationDate()
	{
		return getDayFirstDate("activationDate");
	}
	
	public String activationPictureUrl()
	{
		return getString("activationPictureURL");
	}
	
	public String eventPictureUrl()
	{
		return getString("eventPictureURL");
	}
	
	public String videoUrl()
	{
		return getString("videoURL");
	}
}
