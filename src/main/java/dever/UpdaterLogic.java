/*
 * Runs a software update on a background thread. It fetches an archive named by a URL or path into
 * a versions folder and runs the startup process check. It then copies lib into a timestamped
 * backup, unpacks the archive into a temp folder and copies its contents over lib. Each step
 * reports to the GUI's action list, and each failing step logs and calls systemExit. A failed
 * download instead shows a dialog and returns without exiting. handlePIDLogic gives PIDUtils
 * callbacks that read and write the process record as JSON and end an earlier process.
 */
package dever;

import com.google.gson.GsonBuilder;

import gui.Skeleton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import pid.PIDUtils;
import pid.PidCheckingInterface;
import pid.PidJsonBean;

import utils.FileUtils;
import utils.Formatters;
import utils.GeneralUtils;
import utils.Logger;
import utils.ZipUtils;

public class UpdaterLogic {
	
	private static final String BACKUP_DIR = "update_bkp";
	private static final String UP_TMP_DIRECTORY = "update_tmp";
	private static final String UPDATE_ARH_VERSIONS = "update_versions";
	
	/**
	 * The whole sequence runs on a new thread, so this method returns right after start.
	 */
	public static void takeCareUpdating(final String url) {
		Thread updateThread = new Thread(new Runnable() {
			
			public void run() {
				// mkdirs reports true only when it creates the folder now, so the message appears
				// on the first run only; the download goes ahead either way.
				if (FileUtils.buildDir(UPDATE_ARH_VERSIONS))
					Skeleton.getInstance().appendToUnfoldedActions("Am creat folder-ul de versiuni...");
				
				if (FileUtils.copyFileFromURI(url, UPDATE_ARH_VERSIONS)) {
					
					// The process check runs after the download but before any file in lib is
					// touched.
					handlePIDLogic();
					
					Skeleton.getInstance().appendToUnfoldedActions("Am descarcat arhiva...");
					
					FileUtils.buildDir(BACKUP_DIR);
					// The timestamp has minute precision, so two updates in the same minute share
					// one backup folder and the second copy overwrites the first.
					String todayBkp = BACKUP_DIR + File.separator + new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date());
					FileUtils.buildDir(todayBkp);
					
					File src = new File("lib");
					String dest = todayBkp + File.separator + src.getName();
					FileUtils.buildDir(dest);
					
					try {
						FileUtils.copyFiles("lib", dest);
						Skeleton.getInstance().appendToUnfoldedActions("Am facut backup...");
					} catch (IOException e1) {
						Logger.logException(UpdaterLogic.class, e1);
						Skeleton.getInstance().appendToUnfoldedActions("Au intervenit probleme la backup...");
						GeneralUtils.systemExit();
					}
					
					// Wiping and recreating the temp folder keeps files from an earlier unpack out
					// of lib.
					FileUtils.removeFileRecurse(new File(UP_TMP_DIRECTORY));
					FileUtils.buildDir(UP_TMP_DIRECTORY);
					// The archive name is the text after the last '/', the same name
					// copyFileFromURI saves under; "dl/v3/upd.zip" gives "upd.zip".
					String archiveName = url.substring(url.lastIndexOf("/") + 1,url.length());
					try {
						ZipUtils.zipUnpack(UPDATE_ARH_VERSIONS + File.separator + archiveName, UP_TMP_DIRECTORY);
						Skeleton.getInstance().appendToUnfoldedActions("Am despachetat arhiva...");
					} catch (IOException e) {
						Logger.logException(UpdaterLogic.class, e);
						Skeleton.getInstance().appendToUnfoldedActions("Au intervenit probleme la dezarhivare...");
						GeneralUtils.systemExit();
					} 
					
					try {
						// Files from the archive overwrite same-named files in lib; files the
						// archive lacks stay as they are.
						FileUtils.copyFiles(UP_TMP_DIRECTORY, "lib");
						Skeleton.getInstance().appendToUnfoldedActions("Am copiat fisierele din arhiva in lib...");
					} catch (IOException e) {
						Logger.logException(UpdaterLogic.class, e);
						Skeleton.getInstance().appendToUnfoldedActions("Au intervenit probleme la copierea fisierelor in lib...");
						GeneralUtils.systemExit();
					}
					
					JOptionPane.showMessageDialog(null, "Update-ul s-a finalizat cu succes!\nUpdater-ul se va inchide!");
					GeneralUtils.systemExit();
				} else {
					Skeleton.getInstance().appendToUnfoldedActions("Update-ul a fost intrerupt!");
					JOptionPane.showMessageDialog(null, "Nu s-a putut descarca niciun fisier cu versiunea introdusa!\nVerificati numarul de versiune!\nRemediati problema si reincercati!");
				}				
			}
		});
		
		updateThread.start();
	}
	
	public static void handlePIDLogic() {
		PidCheckingInterface pidInterface = new PidCheckingInterface() {

			public PidJsonBean decodePidFile(String existentPidContent) {
				return new GsonBuilder().create().fromJson(existentPidContent, PidJsonBean.class);
			}

			// If the earlier process cannot be killed, systemExit is called before the update
			// reaches the backup or lib.
			public void handleOldProcessRunning(PidJsonBean oldProcess) {
				boolean killed = PIDUtils.killProcess(oldProcess.getProcessId());
				if (!killed) {
					JOptionPane.showMessageDialog(null, "Procesul este inca in picioare !");
					GeneralUtils.systemExit();
				}
			}

			// The record holds the process id and the current time, serialized with Gson in the
			// same shape decodePidFile reads back.
			public String generatePidFile(int processId) {
				PidJsonBean json = new PidJsonBean();
				json.setProcessId(processId);
				json.setStartedAt(Formatters.DATE_TIME_SECONDS_MILLIS_FORMAT.format(new Date()));
				return new GsonBuilder().create().toJson(json);
			}

			public String[] getPossibleProcessNames() {
				return new String[] { "fiscalwire", "fprint", "fiscalwire_win10", "fprint_win10" };
			}

			public boolean deletePidFileWithShutdownHook() {
				return true;
			}
		};

		try {
			// An IOException here is only logged, and the update continues.
			PIDUtils.pidCheckingsAtStartup("fiscalwire", pidInterface);
		} catch (IOException e1) {
			Logger.logError(UpdaterLogic.class, e1);
		}
	}
}
