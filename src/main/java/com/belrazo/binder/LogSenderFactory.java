/*
 * Gives ACRA, which names this class in CrashReporter, a new CrashLogSender that uses the SDK
 * manager's data folder each time it asks for a sender.
 */
package com.belrazo.binder;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class LogSenderFactory implements ReportSenderFactory
{
	@Override
	public ReportSender create(Context context, ACRAConfiguration acraConfiguration)
	{
		return new CrashLogSender(context);
	}
}
