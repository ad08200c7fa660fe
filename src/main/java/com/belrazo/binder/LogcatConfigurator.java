/*
 * Provides a lazily created singleton that rebuilds logback's setup. Afterwards, SLF4J messages at
 * debug level and above go to Android logcat as bare message text followed by a newline.
 */
package com.belrazo.binder;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;

import org.slf4j.LoggerFactory;

public class LogcatConfigurator
{
	private static volatile LogcatConfigurator instance;

	public static LogcatConfigurator getInstance()
	{
		if (instance == null)
		{
			synchronized (LogcatConfigurator.class)
			{
				if (instance == null)
				{
					instance = new LogcatConfigurator();
				}
			}
		}
		return instance;
	}

	public void configureLogcat()
	{
		final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
		// reset drops any appenders and levels set earlier, so calling this again leaves a single
		// logcat appender rather than stacking a second one.
		context.reset();

		final PatternLayoutEncoder logcatTagPattern = new PatternLayoutEncoder();
		logcatTagPattern.setPattern("%msg%n");
		logcatTagPattern.setContext(context);
		// Logback components have to be started before they produce output, which is why both the
		// encoder and the appender are started before being attached.
		logcatTagPattern.start();

		final Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

		root.setLevel(Level.DEBUG);

		final LogcatAppender logcatAppender = new LogcatAppender();
		logcatAppender.setContext(context);
		logcatAppender.setEncoder(logcatTagPattern);
		logcatAppender.setName("logcat");
		logcatAppender.start();

		root.addAppender(logcatAppender);
	}
}
