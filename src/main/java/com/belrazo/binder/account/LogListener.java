/*
 * Callback interface that receives log events one at a time.
 */
package com.belrazo.binder.account;

public interface LogListener {
	public void onLogEvent(LogEvent event);
}
