/*
 * Writes an ACRA crash report into lastcrash.exception inside a log folder and appends the app's
 * dumped log to it. send overwrites the file with the report text, has LogFileUtils dump the log
 * into log.txt under the app files directory, then copies that log onto the end of the crash file.
 */
package com.belrazo.binder;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.LogFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashLogSender implements ReportSender
{
	private String logDirPath;

	/**
	 * Reads the folder from the SDK manager once, at construction, so a folder set later is not
	 * seen by this instance.
	 */
	public CrashLogSender(Context context)
	{
		this(context, BinderSdkManager.getInstance().getAppDataFolder());
	}

	public CrashLogSender(Context context, String logDirPath)
	{
		this.logDirPath = logDirPath;
	}

	@Override
	public void send(Context context, CrashReportData report) throws ReportSenderException
	{
		// A null report or an empty folder path ends the call with nothing written.
		if (report == null)
		{
			return;
		}
		if (TextUtils.isEmpty(logDirPath))
		{
			return;
		}
		File dir = new File(logDirPath);
		File file = new File(dir, "lastcrash.exception");

		final String reportStr = report.toString();
		final File log = new File(context.getFilesDir(), "log.txt");

		// An IOException from either step is only printed, and the append below still runs
		// whenever log.txt exists.
		try
		{
			if (!org.apache.commons.lang3.StringUtils.isEmpty(reportStr))
			{
				org.apache.commons.io.FileUtils.writeStringToFile(file, reportStr + "\r\n", "utf-8");
			}
			LogFileUtils.dumpLog(log);
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		// 追加到最后一次崩溃log后🈶
		if (log.exists())
		{
			copyFileContents(log, file);
		}
	}


	private void copyFileContents(final File sourceFile, final File targetFile)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(sourceFile);
			// The buffer is sized from available() and filled by a single read. The true flag then
			// appends it to the target instead of overwriting.
			final byte[] bytes = new byte[in.available()];
			in.read(bytes);

			org.apache.commons.io.FileUtils.writeByteArrayToFile(targetFile, bytes, true);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			org.apache.commons.io.IOUtils.closeQuietly(in);
		}
	}
}
