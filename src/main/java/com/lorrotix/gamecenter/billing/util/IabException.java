/*
 * Carries an IabResult as a checked exception; each constructor funnels into the (IabResult,
 * Exception) one, which uses the result's message as the exception message.
 */
package com.lorrotix.gamecenter.billing.util;

public class IabException extends Exception {
	IabResult mResult;
	public IabException(IabResult r) {
		this(r, null);
	}
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		mResult = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}
	public IabResult getResult() { return mResult; }
}
