/*
 * Reads one picture entry's camera serial, event date and picture URL, all as plain strings by
 * key.
 */
package com.taltatix.eclients.model.parser;

public class VideoPicture extends BaseResponse{
	
	public VideoPicture()
	{
		super();
	}
	
	public String serialCamera()
	{
		return getString("serialCamera");
	}
	
	public String eventDate()
	{
		return getString("eventDate");
	}
	
	public String pictureURL()
	{
		return getString("pictureURL");
	}
}
