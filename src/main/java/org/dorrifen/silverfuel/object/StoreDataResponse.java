package org.dorrifen.silverfuel.object;

/**
 * Result of storing data: the data id it was stored under, and whether it was stored.
 */
public class StoreDataResponse {

	private final String uuid;
	private final boolean status;

	public StoreDataResponse(String uuid, boolean status) {
		this.uuid = uuid;
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isStatus() {
		return status;
	}
}
