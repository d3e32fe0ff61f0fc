/*
 * Wraps one JSON object and reads typed fields from it. When a field is missing or has the wrong
 * type, the getters return a default (null, 0, 0.0 or false) instead of throwing. Subclasses put
 * named getters over these helpers. The list responses wrap the nested "Result" object in a
 * temporary instance so they can reuse the same helpers. The object is set either by parsing text
 * or by handing over an existing JSONObject.
 */
package com.taltatix.eclients.model.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	
	/**
	 * Key of the nested object that the getResult* methods and setResultAsObject read from.
	 */
	public static final String RESULT_NAME = "Result";
	public static final int REQUEST_ERROR_SUCCESS = 0;
	
	private JSONObject jsonObject  = null;
	private JSONArray jsonArray = null;


	/**
	 * If the text is malformed, the constructor throws before the assignment, so the previously
	 * held object stays in place.
	 */
	public void setJsonResponse(String response) throws JSONException {
		jsonObject = new JSONObject(response);
	}
	
	/**
	 * Keeps the reference itself, so setters on this wrapper also change the caller's object, such
	 * as an element still held inside a parent array.
	 */
	public void setJsonObject(JSONObject anObject) {
		jsonObject = anObject;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public int getErrorCode() {
		return getInt("Code");
	}

	public String getMessage() {
		return getString("Message");
	}

	/**
	 * Success needs both Code 0 and an empty Message. A missing Code reads as 0. A missing Message
	 * makes getMessage return null, the length call then throws, and the catch reports false.
	 */
	public boolean isSuccess() {
		try {
			return getErrorCode() == REQUEST_ERROR_SUCCESS && getMessage().length() == 0;
		} catch(Exception e) {
			return false;
		}
	}
	
	public Object get(String propertyName) {
		Object value = null;
		try {
			value = jsonObject.get(propertyName);
		} catch (JSONException e) {
		}
		
		return value;
	}

	/**
	 * org.json getString coerces non-string values, so a number comes back as its digits and a
	 * JSON null comes back as the text "null".
	 */
	public String getString(String fieldName){
		String value = null;
		try {
			value = jsonObject.getString(fieldName);
		} catch (JSONException e) {
		}

		return value;
	}

	/**
	 * Also catches NullPointerException, so it returns 0 even when no object has been set;
	 * getErrorCode and the subclasses' int getters depend on this.
	 */
	public int getInt(String fieldName){
		int value = 0;
		try {
			value = jsonObject.getInt(fieldName);
		} catch (JSONException | NullPointerException e) {
		}

		return value;
	}
	
	public double getDouble(String fieldName){
		double value = 0;
		try {
			value = jsonObject.getDouble(fieldName);
		} catch (JSONException e) {
		}

		return value;
	}
	
	public boolean getBool(String fieldName){
		boolean value = false;
		try {
			value = jsonObject.getBoolean(fieldName);
		} catch (JSONException e) {
		}

		return value;
	}


	public JSONArray getArray(String fieldName) {
		JSONArray array = null;
		try {
			array = jsonObject.getJSONArray(fieldName);
		} catch (JSONException e) {
		}

		return array;
	}
	
	/**
	 * The parse runs in the device's default time zone, and text after the seconds is ignored. A
	 * missing field passes null to parse, which throws NullPointerException, so a missing value
	 * and a malformed value both return null.
	 */
	public Date getDate(String fieldName) {
		String dateString = getString(fieldName);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		try {
			return df.parse(dateString);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
	
	/**
	 * Same handling as getDate, but the day comes first, separated by dashes, and a space stands
	 * before the time.
	 */
	public Date getDayFirstDate(String fieldName) {
		String dateString = getString(fieldName);
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
		try {
			return df.parse(dateString);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}
	
	public boolean hasEntry(String entryName) {
	    try {
            return jsonObject.has(entryName);
        }catch(NullPointerException e){
	        return false;
        }
	}
	
	/**
	 * Overwrites any existing value. put rejects NaN and infinite values with a JSONException,
	 * which is dropped here, so the old value remains.
	 */
	public void setDouble(String propertyName, double v) {
		try {
			jsonObject.put(propertyName, v);
		} catch (JSONException e) {
		}
	}

	public String convertToString(){
		return jsonObject.toString();
	}

	/**
	 * Reads a field inside the nested Result object. A missing Result object or a missing field
	 * both give the default.
	 */
	public int getResultInt(String fieldName) {
		int value = 0;
		try {
			value = jsonObject.getJSONObject(RESULT_NAME).getInt(fieldName);
		} catch (JSONException e) {
		}

		return value;
	}
	
	
	public String getResultString(String fieldName) {
		String value = null;
		try {
			value = jsonObject.getJSONObject(RESULT_NAME).getString(fieldName);
		} catch (JSONException e) {
		}
		
		return value;
	}
	
	public boolean getResultBool(String fieldName) {
		boolean value = false;
		try {
			value = jsonObject.getJSONObject(RESULT_NAME).getBoolean(fieldName);
		} catch (JSONException e) {
		}

		return value;
	}

	public JSONObject getResultAsObject() {
		JSONObject result = null;
		
		try {
			result = jsonObject.getJSONObject(RESULT_NAME);
		} catch (JSONException e) {}
		
		return result;
	}

	/**
	 * Replaces the held object with its Result child, so the plain getters then read inside it.
	 * Nothing changes when Result is absent or is not an object. A second call descends one level
	 * further.
	 */
	public void setResultAsObject() {
		try {
			jsonObject = jsonObject.getJSONObject(RESULT_NAME);
		} catch (JSONException e) {}
	}
	
	/**
	 * For responses whose Result is an array rather than an object; returns null otherwise.
	 */
	public JSONArray getResultAsArray() {
		JSONArray result = null;
		
		try {
			result = jsonObject.getJSONArray(RESULT_NAME);
		} catch (JSONException e) {}
		
		return result;
	}
	
	public JSONArray getResultArray(String fieldName) {
		JSONArray result = null;
		
		try {
			result = jsonObject.getJSONObject(RESULT_NAME).getJSONArray(fieldName);
		} catch (JSONException e) {}
		
		return result;
	}
	
	
}
