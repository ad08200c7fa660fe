/*
 * Holds a lazily created singleton that starts ACRA for the application. initAcra builds a
 * configuration that reports six fields in silent mode and names LogSenderFactory as the sender
 * factory, so reports are handled by CrashLogSender. It then adds CPU and product flavor entries
 * to the custom data.
 */
package com.belrazo.binder;

import android.app.Application;
import android.os.Build;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class CrashReporter
{
	private static volatile CrashReporter instance;

	public static CrashReporter getInstance()
	{
		if (instance == null)
		{
			synchronized (CrashReporter.class)
			{
				if (instance == null)
				{
					instance = new CrashReporter();
				}
			}
		}
		return instance;
	}


	public void initAcra(Application application, String dataFolder)
	{
		try
		{
			ACRAConfiguration config = new ConfigurationBuilder(application)
					.setCustomReportContent(ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
							ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE)
					.setReportingInteractionMode(ReportingInteractionMode.SILENT)
					.setReportSenderFactoryClasses(LogSenderFactory.class)
					.build();
			ACRA.init(application, config);
			putCustomData("CPU", Build.CPU_ABI2);
			putCustomData("PRODUCT_FLAVOR", "china");

		}
		catch (ACRAConfigurationException e)
		{
			e.printStackTrace();
		}
	}

	private void putCustomData(String key, String value)
	{
		ACRA.getErrorReporter().putCustomData(key, value);
	}
}
