package com.valdatix.camera.requests;

/**
 * A server reply as JSONParser.getContentTimeOut gives it: callers read only the HTTP response
 * code, as text. CameraInfos is the reply that carries it.
 */
public interface ResponseServer {

	String getCodeResponse();

}
