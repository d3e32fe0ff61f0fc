package com.taltatix.eclients.model.parser;

import java.util.Date;

/**
 * One item of the "events" array. Each getter reads its key from that item's JSON when called.
 */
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
	 * Both dates go through getDate2, not getString.
	 */
	public Date eventDate()
	{
		return getDate2("eventDate");
	}
	
	public Date activationDate()
	{
		return getDate2("activationDate");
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
