package org.apache.log4j;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.spi.LoggingEvent;

/**
 * cette classe a pour but de sauvegarder un certain nombre de version de
 * fichier de log (basé sur le DailyRollingFileAppender de log4j)
 * 
 * les fichiers rolés ont comme format : FICHIER_BASE.yyyy-MM-dd
 */
public class BackupDailyRollingFileAppender extends DailyRollingFileAppender {

	/**
	 * nombre de version de fichier à conserver
	 */
	protected int maxBackupIndex = 0;

	/** prochaine vérification pour le roling **/
	private long nextCheck = System.currentTimeMillis() - 1;

	public final int getMaxBackupIndex() {
		return maxBackupIndex;
	}

	public final void setMaxBackupIndex(final int maxBackupIndex) {
		this.maxBackupIndex = maxBackupIndex;
	}

	/** gestion de la rotation **/
	RollingCalendar rc;

	public BackupDailyRollingFileAppender() {
		super();
		now = new Date();
		rc = new RollingCalendar();
		checkPeriod = -1;
		final int type = this.computeCheckPeriod();
		this.printPeriodicity(type);
		rc.setType(type);
	}

	/**
	 * redefinition
	 */
	@Override
	protected void subAppend(final LoggingEvent event) {
		final long n = System.currentTimeMillis();
		// Zero or negative values become 1, so deletion never starts closer than two days back.
		if (this.maxBackupIndex <= 0)
			maxBackupIndex = 1;
		if (n >= nextCheck) {
			File file = null;
			now.setTime(n);
			// The next check is set before the scan, so the scan runs once per rolling period.
			nextCheck = rc.getNextCheckMillis(now);

			final String datePattern = "'.'yyyy-MM-dd";
			final SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
			final File filecourant = new File(super.fileName);
			boolean fichierexistant = true;
			int ijour = 1;
			long oldest = Long.MAX_VALUE;
			for (final String nom : filecourant.getAbsoluteFile().getParentFile().list()) {
				final Date d = sdf.parse(nom, new ParsePosition(filecourant.getName().length()));
				if (d != null && nom.startsWith(filecourant.getName()))
					oldest = Math.min(oldest, d.getTime());
			}
			// suppression des fichiers plus anciens que maxBackupIndex jours
			while (fichierexistant) {
				// The date is the current file's last modification minus ijour + maxBackupIndex
				// days; with maxBackupIndex 3 it checks 4 days back, then 5, then 6.
				file = new File(super.fileName
						+ sdf.format(new Date(filecourant.lastModified() - ((ijour + maxBackupIndex) * 86400000L))));
				if (file.exists()) {
					fichierexistant = true;
					file.delete();
				} else
					fichierexistant = filecourant.lastModified() - ((ijour + maxBackupIndex) * 86400000L) >= oldest;
				ijour++;
			}
		}
		super.subAppend(event);
	}
}
