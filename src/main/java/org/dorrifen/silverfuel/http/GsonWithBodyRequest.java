package org.dorrifen.silverfuel.http;

import com.android.volley.Response;

import java.util.Map;

/**
 * A Gson Volley request of the given method that sends the given bytes as its body.
 */
public class GsonWithBodyRequest<T> extends GsonRequest<T> {

	static final String BODY_CONTENT_TYPE = "application/octet-stream";

	private final byte[] body;

	public GsonWithBodyRequest(int method, String url, byte[] body, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, clazz, headers, listener, errorListener);
		this.body = body;
	}

	@Override
	public String getBodyContentType() {
		return BODY_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		return body;
	}
}
