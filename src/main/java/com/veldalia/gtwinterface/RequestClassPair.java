/*
 * Pairs a request with a class object in two final fields set by the constructor.
 */
package com.veldalia.gtwinterface;

import com.veldalia.gtwinterface.messages.AbsMsgReq;

public final class RequestClassPair {

	public final AbsMsgReq request;
	public final Class messageClass;
	
	
	public RequestClassPair(AbsMsgReq req, Class cls){
		request = req;
		messageClass = cls;
	}
	
}
