package org.dorrifen.silverfuel.object;

/**
 * Result of requesting data: the data id, whether it came back, the decrypted data and its expiry
 * (ASCII epoch millis).
 */
public class RequestDataResponse extends StoreDataResponse {

	private final byte[] data;
	private final byte[] expire;

	public RequestDataResponse(String uuid, boolean status, byte[] data, byte[] expire) {
		super(uuid, status);
		this.data = data;
		this.expire = expire;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getExpire() {
		return expire;
	}
}
