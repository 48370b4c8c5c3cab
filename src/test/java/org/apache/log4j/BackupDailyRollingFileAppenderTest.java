/*
 * Tests that BackupDailyRollingFileAppender deletes dated backup files beyond MaxBackupIndex days
 * when a message is logged. Each test configures the root logger through properties in a temporary
 * folder and creates empty backups named app.log plus a '.yyyy-MM-dd' suffix, dated back from the
 * log file's last-modified time.
 */
package org.apache.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackupDailyRollingFileAppenderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File current;

	private void configure(final int maxBackupIndex) {
		current = new File(folder.getRoot(), "app.log");
		final Properties props = new Properties();
		props.put("log4j.rootLogger", "INFO, A");
		props.put("log4j.appender.A", BackupDailyRollingFileAppender.class.getName());
		props.put("log4j.appender.A.File", current.getPath());
		props.put("log4j.appender.A.MaxBackupIndex", "" + maxBackupIndex);
		props.put("log4j.appender.A.layout", PatternLayout.class.getName());
		PropertyConfigurator.configure(props);
	}

	/**
	 * The long literal keeps daysBack * 86400000 from overflowing int; daysBack 2 subtracts
	 * 172800000 ms.
	 */
	private File backup(final int daysBack) {
		return new File(current.getPath() + new SimpleDateFormat("'.'yyyy-MM-dd")
				.format(new Date(current.lastModified() - daysBack * 86400000L)));
	}

	/**
	 * createNewFile returns false for an existing file, so a duplicate day fails the assertion.
	 */
	private void createBackups(final int... daysBack) throws Exception {
		for (final int k : daysBack)
			assertTrue(backup(k).createNewFile());
	}

	@After
	public void reset() {
		// Removes the appenders so each test starts from a fresh configuration.
		LogManager.resetConfiguration();
	}

	@Test
	public void deletesBackupsOlderThanMaxBackupIndexDays() throws Exception {
		configure(3);
		createBackups(1, 2, 3, 4, 5, 6, 8);
		// Logging triggers the scan, which keeps days 1–3 and deletes 4, 5, 6 and 8.
		Logger.getRootLogger().info("hello");
		for (final int k : new int[] { 1, 2, 3 })
			assertTrue(backup(k).exists());
		for (final int k : new int[] { 4, 5, 6, 8 })
			assertTrue(!backup(k).exists());
		// PatternLayout's default "%m%n" writes the message and a newline.
		assertEquals("hello\n", new String(Files.readAllBytes(current.toPath())));
	}

	@Test
	public void zeroKeepsOneDayAndScansOncePerPeriod() throws Exception {
		configure(0);
		createBackups(1, 2);
		Logger.getRootLogger().info("first");
		assertTrue(backup(1).exists());
		assertTrue(!backup(2).exists());
		// This backup, recreated after the first scan, must survive the second message.
		createBackups(2);
		Logger.getRootLogger().info("second");
		assertTrue(backup(2).exists());
	}
}
