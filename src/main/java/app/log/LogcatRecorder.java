/*
 * Records the device log to a timestamped file by running an external logcat process, and keeps
 * its Process handle in one shared instance. start first runs ps, parses its rows and kills every
 * process named logcat. It then sets up the log folder, trims it to at most 30 files and launches
 * logcat to write the new file. stop destroys that process and clears the handle, so start can run
 * again. The ps output is read on a separate thread while the caller waits for both the process
 * and the reader.
 */
package app.log;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogcatRecorder {

	/**
	 * Created when the class loads; getInstance always returns this object, so every caller shares
	 * one process handle.
	 */
	private static LogcatRecorder instance = new LogcatRecorder();
	/**
	 * Set while recording; start returns at once when it is set, so a second start never launches
	 * another logcat.
	 */
	private Process process = null;
	
	/**
	 * start replaces this with appDataDir + "/logs/" before the folder is used.
	 */
	@SuppressLint("SdCardPath") 
	private String logDir = "/mnt/sdcard/mBroker/logs/";
	
	private LogcatRecorder() {

	}
	
	/**
	 * Returns every line ps printed, the header row included; if something fails, it returns
	 * whatever lines were already read.
	 */
	private List<String> readProcessList() {
		List<String> list = new ArrayList<String>();
		Process process = null;
		try {
			String command = "ps";
			process = Runtime.getRuntime().exec(command);
			StreamReader reader = new StreamReader(process.getInputStream(), list);
			// The reader drains the output while ps runs, so ps does not stall on a full pipe;
			// join comes after waitFor so that every line is in the list before it is returned.
			reader.start();
			process.waitFor();
			reader.join();
		} catch (Exception e) {
			DebugLog.logException("RDLog:", e);
		} finally {
			try {
				process.destroy();
			} catch (Exception e) {
				DebugLog.logException("RDLog:", e);
			}
		}
		return list;
	}
	
	public static LogcatRecorder getInstance() {
		return instance;
	}
	
	/**
	 * Copies each line of the stream into the shared list until the stream ends; with a null list
	 * it only drains the stream.
	 */
	class StreamReader extends Thread {

		InputStream input;
		List<String> lines;

		StreamReader(InputStream input, List<String> lines) {
			this.input = input;
			this.lines = lines;
		}

		@Override
		public void run() {
			try {
				InputStreamReader ir = new InputStreamReader(this.input);
				BufferedReader br = new BufferedReader(ir);
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					if (lines != null)
						lines.add(line);
				}
			} catch (IOException e) {
				DebugLog.logException("RDLog:", e);
			}
		}

	}
	
	class ProcessInfo {
		public String user;
		public String pid;
		public String ppid;
		public String name;
		@Override
		public String toString() {
			return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name=" + name;
		}
	}
	
	/**
	 * Skips the header row, splits on single spaces and drops the empty pieces, so runs of spaces
	 * act as one separator. Only rows with exactly nine columns are kept, using columns 0, 1, 2
	 * and 8; for example "root 812 1 ... logcat" gives user root, pid 812, ppid 1 and name logcat.
	 * Rows with any other count are dropped.
	 */
	private List<ProcessInfo> parseProcessList(List<String> list) {
		List<ProcessInfo> items = new ArrayList<ProcessInfo>();
		for(int i = 1; i < list.size(); i++) { // start from 1, 0 is the data title, we do not care
			String line = list.get(i);
			String[] words = line.split(" ");
			List<String> wordlist = new ArrayList<String>();
			for(String word : words) {
				if (!"".equals(word)) {
					wordlist.add(word);
				}
			}
			if (wordlist.size() == 9) {
				ProcessInfo item = new ProcessInfo();
				item.user = wordlist.get(0);
				item.pid = wordlist.get(1);
				item.ppid = wordlist.get(2);
				item.name = wordlist.get(8);
				items.add(item);
			}
		}
		return items;
	}
	
	private void killLogcatProcesses() {
		List<String> list = readProcessList();
		List<ProcessInfo> items = parseProcessList(list);
		for(ProcessInfo item : items) {
			// The name is lowercased before the compare, so "Logcat" matches too; a pid column
			// that is not a number makes parseInt throw out of start.
			if (item.name.toLowerCase(Locale.TAIWAN).equals("logcat")) {
				// kill it if the process is logcat
				android.os.Process.killProcess(Integer.parseInt(item.pid));
			}
		}
	}
	
	/**
	 * Sorts the names as strings. Because start names its files yyyyMMdd_HHmmss.log, that order is
	 * also age order, and the first (count - max) names are the oldest: with 33 files and a
	 * maximum of 30, the three earliest are deleted. Every entry counts, not only .log files; a
	 * missing folder makes listFiles return null, and then nothing is done.
	 */
	private void trimOldLogs(File dir, int iFileMax) {
		List<String> files = new ArrayList<String>();
		String fileName;
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (int i = 0; i < list.length; i++) {
			fileName = list[i].getName();
			files.add(fileName);
		}
		Collections.sort(files);
		int logCount = files.size();
		if (logCount > iFileMax) {
			int over = logCount - iFileMax;
			int i = 0;
			for (i = 0; i < over; i++) {
				String path = dir.getPath() + "/" + files.get(i);
				File log = new File(path);
				log.delete();
			}
		}
	}
	
	public void start(String appDataDir, String logLevel, boolean deleteOldLogs) {
		if(this.process != null) {
			return;
		}
		killLogcatProcesses();
		// Log files go in a "logs" folder under the directory the caller passes in.
		this.logDir = appDataDir + "/logs/";

		int appPid = android.os.Process.myPid();
		String pid = "" + appPid;
        // The file name is the current local time in the form yyyyMMdd_HHmmss, so names sort by
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.TAIWAN);
        String curDateTime = formatter.format(new Date(System.currentTimeMillis()));
        File dir = new File(logDir);
        if(!dir.exists()) {
        	// mkdir creates only the last folder level, so appDataDir must already exist.
        	dir.mkdir();
        }
        
        int iLogMaxCount = 30; // log files max count
        // Trimming happens before the new file is created, so at most 30 older files sit beside
        // it.
        trimOldLogs(dir, iLogMaxCount);
        
        final String fullLogName = logDir + curDateTime + ".log";
		try {
			// "logcat -c" empties the device's log buffer, so the new file starts without earlier
			// entries.
			if (deleteOldLogs) {
				String[] clearCommand = new String[]{"logcat", "-c"};
				Runtime.getRuntime().exec(clearCommand);
			}
			// "-v time" puts a timestamp on each line, and "*:" + logLevel sets the minimum level
			// for all tags; for example "D" gives "*:D", which keeps debug and above.
			String[] command3 = new String[] {"logcat", "-f", fullLogName, "-v", "time", "*:" + logLevel, "|", "grep", pid};
			process = Runtime.getRuntime().exec(command3);
		} catch(Exception e) {
			DebugLog.logException("RDLog:", e);
		}
		
	}
	
	/**
	 * Does nothing if recording never started; clearing the handle lets the next start go ahead.
	 */
	public void stop() {
		if(process != null) {
			process.destroy();
			process = null;
		}
	}
	
}
