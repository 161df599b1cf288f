package org.dorrifen.silverfuel.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.Map;

/**
 * A raw-bytes Volley request that sends the given bytes as its body, with the given headers (null for none).
 */
public class ByteWithBodyRequest extends ByteRequest {

	private final byte[] body;
	private final Map<String, String> headers;

	public ByteWithBodyRequest(int method, String url, byte[] body, Map<String, String> headers,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.body = body;
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return GsonWithBodyRequest.BODY_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() {
		return body;
	}
}
