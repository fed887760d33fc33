package com.quanonor.sdk.pay.utils;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult r, Exception cause) {
		// The result's message becomes the exception message, so a null result throws here before
		// mResult is set.
		super(r.getMessage(), cause);
		mResult = r;
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/** Returns the IAB Result (error) that this exception signals. */
	public IabResult getResult() {
		return mResult;
	}
}
