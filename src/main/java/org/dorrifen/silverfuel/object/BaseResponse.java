package org.dorrifen.silverfuel.object;

/**
 * The server's JSON answer: {"success": true|false}.
 */
public class BaseResponse {

	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
