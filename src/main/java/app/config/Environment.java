/*
 * Maps each deployment environment to the host authority its requests use, plus a flag for EAM
 * gateway configuration.
 */
package app.config;

public enum Environment
{
	PROD("online.bank.example"),
	/**
	 * SIT is the one constant built with the gateway flag set to false; every other constant takes
	 * the single-argument constructor.
	 */
	SIT("sit.portal.bank.example", false),
	SIT1("sit1.online.bank.example"),
	SIT2("sit2.online.bank.example"),
	SOCT1("soct1.portal.bank.example"),
	STG("online.stg.srv.bank.example"),
	SVP("svp.online.bank.example"),
	SYS1("sys1.online.bank.example"),
	UAT("uat.online.bank.example"),
	UAT2("uat2.online.bank.example"),
	TST2("online-dev2.internal.bank.example"),
	TST3("online-dev3.internal.bank.example"),
	SYS2("sys2.online.bank.example");

	private String uriAuthority;
	private boolean isEAMGatewayConfigured = true;

	Environment(String uriAuthority) {
		this.uriAuthority = uriAuthority;
		this.isEAMGatewayConfigured = true;
	}

	Environment(String uriAuthority, boolean isEAMGatewayConfigured) {
		this.uriAuthority = uriAuthority;
		this.isEAMGatewayConfigured = isEAMGatewayConfigured;
	}

	/**
	 * Returns the host authority, not the constant name, so code that needs the name must use
	 * name().
	 */
	@Override
	public String toString() {
		return uriAuthority;
	}

}
