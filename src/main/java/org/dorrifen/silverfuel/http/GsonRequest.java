/*
 * Volley hands the raw response to parseNetworkResponse, which decodes the text with the
 * response's charset and maps it with Gson onto clazz. The object then reaches the listener
 * through deliverResponse. A body that is not valid JSON for the class becomes a ParseError on the
 * error listener instead. The protected constructor lets subclasses such as GsonWithBodyRequest
 * choose another method.
 */
package org.dorrifen.silverfuel.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley GET request whose JSON response is read by Gson into the given class.
 */
public class GsonRequest<T> extends Request<T> {

	private final Gson gson = new Gson();
	private final Class<T> clazz;
	/**
	 * Null means Volley's default headers are sent.
	 */
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, clazz, headers, listener, errorListener);
	}

	protected GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// parseCharset falls back to ISO-8859-1 when the Content-Type names no charset.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// An empty body makes Gson return null, which is still delivered as a success.
			return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			// Both decoding failures end here, so the listener only ever receives a parsed object.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
