/*
 * Reads the "picture" and "MIMEType" entries of a JSON object; getSitePicture turns any exception
 * into null, while getMimeType has no such guard.
 */
package com.taltatix.eclients.model.parser;

import org.json.JSONObject;

public class SitePictureResponse extends BaseResponse{

	public SitePictureResponse(JSONObject jsonObject)
	{
		if(jsonObject != null)
			setJsonObject(jsonObject);
	}
	
	public String getSitePicture()
	{
		try
		{
			return getString("picture");
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public String getMimeType()
	{
		return getString("MIMEType");
	}
}
