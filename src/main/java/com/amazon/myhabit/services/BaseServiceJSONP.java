package com.amazon.myhabit.services;

import com.amazon.myhabit.json.JsonToaster;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseServiceJSONP<T, TPojo> extends BaseServiceUsingRawResponse<T> {
	private final Class<TPojo> pojoClass;
	
	public BaseServiceJSONP(Class<TPojo> pojoClass) {
		this.pojoClass = pojoClass;
	}
	
	@Override
	protected void processResult(String responseString) throws Exception {
		processJsonResult(parseJsonResponse(responseString));
	}
	
	/**
	 * Strips a JSONP callback wrapper such as
	 * "callback("+jsonString+");\n", if present, and parses the JSON.
	 * 
	 * @param response A string which can be either JSON or JSONP
	 */	
	protected TPojo parseJsonResponse(String response) throws IOException {
		// Only a "(" after position 0 counts as a wrapper; plain JSON starting with "(" is left as
		// is.
		int startPosition = response.indexOf("(");
		if(startPosition > 0 && response.endsWith(");\n")) {
			// After this cut, the next check sees the shortened string, so a body ending in ");\n"
			// is unwrapped once.
			response = response.substring(startPosition + 1, response.length() - 3);
		}
		String json = (startPosition > 0) && response.endsWith(");")?response.substring(startPosition+1, response.length()-2 ) : response;
		InputStream jsonStream = new ByteArrayInputStream(json.getBytes());
		try {
			return JsonToaster.INSTANCE.parse(jsonStream, pojoClass);
		} finally {
			jsonStream.close();
		}
	}
	
	protected abstract void processJsonResult(TPojo json);
}
