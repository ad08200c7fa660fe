/*
 * Plain data holder for one log entry and its extras.
 */
package com.belrazo.binder.account;

import java.util.Map;

public class LogEvent {
	public long timestamp;
	public int level;
	public String message;
	public Map<String, String> extras;
}
