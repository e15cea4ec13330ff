/*
 * Carries the server's digest challenge out of the response parser to the retry logic in the check
 * thread.
 */
package my.cybelix.messages;

/**
 * Indicates that digest challenge is required.
 * 
 */
public final class DigestChallengeException extends Exception {

	private DigestChallenge challenge;

	public DigestChallengeException(DigestChallenge challenge) {
		this.challenge = challenge;
	}

	public final DigestChallenge getChallenge() {
		return this.challenge;
	}
}
