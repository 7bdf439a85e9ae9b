/*
 * Callback pair through which a mission submission reports success or failure.
 */
package com.dalvevio;

public interface DalveVioNotifier {
	public void connectSuccess();
	public void connectFailure();
}
