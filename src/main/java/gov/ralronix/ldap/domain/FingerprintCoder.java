/*
 * Holds a user id and that user's fingerprint codes. The list is stored and returned as the same
 * reference, so changes made by any holder show through everywhere. The no-argument constructor
 * leaves both fields null.
 */
package gov.ralronix.ldap.domain;

import java.util.List;

public class FingerprintCoder {

	private String userId;
	private List<String> fingerprintCode;

	public FingerprintCoder() {

	}

	public FingerprintCoder(String userId, List<String> fingerprintCode) {
		this.userId = userId;
		this.fingerprintCode = fingerprintCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public List<String> getFingerprintCode() {
		return fingerprintCode;
	}

	public void setFingerprintCode(List<String> fingerprintCode) {
		this.fingerprintCode = fingerprintCode;
	}
}
