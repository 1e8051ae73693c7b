/*
 * Sends leveled messages to the platform log and, once createInstance has opened them, to a pair
 * of rotating files in the app-private LOG directory, with an optional second pair for
 * troubleshooting lines. Every public logging method joins its parts with spaces and funnels into
 * the synchronized writeLog or writeDiagLog. Those filter by logLevel and stamp each line with
 * time, process, thread and level. Every hundredth line they flush and swap files when the current
 * one has grown too large. After close, lines reach only the platform log; setLogLevel at VERBOSE
 * also starts a text-to-speech engine that speak uses.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public final class DebugLog {
	private static final String TAG_PREFIX = "OM."; // prefix for all class
													// names.

	private static PrintWriter logWriter = null;
	/**
	 * The writer always targets currentLogFile; rotation swaps these two references, so the main
	 * log alternates between the two files.
	 */
	private static AppFile currentLogFile;
	private static AppFile backupLogFile;

	/**
	 * Null unless createInstance enabled troubleshooting; writeDiagLog writes no file line while
	 * it is null.
	 */
	private static PrintWriter troubleshootWriter = null;
	private static AppFile troubleshootLogFile;
	private static AppFile troubleshootBackupFile;

	/**
	 * When createInstance runs with troubleshooting off, these are overwritten with
	 * troubleshootFileName1 and troubleshootFileName2, so the main log then uses the ds files.
	 */
	private static String logFileName1 = "om1.txt";
	private static String logFileName2 = "om2.txt";

	private static String troubleshootFileName1 = "ds1.txt";
	private static String troubleshootFileName2 = "ds2.txt";

	// Saved log level values (must match platform android.util.Log values)
	private static final int VERBOSE = Log.VERBOSE;
	private static final int DEBUG = Log.DEBUG;
	private static final int INFO = Log.INFO;
	private static final int WARN = Log.WARN;
	private static final int ERROR = Log.ERROR;
	private static final int NONE = 8; // senseless value to disable all logs

	/**
	 * Messages below this level are dropped; with the DEBUG default, verbose lines are filtered
	 * until setLogLevel lowers it.
	 */
	private static int logLevel = DEBUG; // debug default

	private static int writeCount = 0; // count of logged messages; trigger
										// flush.
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);

	/**
	 * Counted apart from writeCount, so each file reaches its own flush and size check every
	 * hundred lines.
	 */
	private static int troubleshootWriteCount = 0;

	// Static-Methods
	private static char levelChar(int level) {
		// Levels 2 to 6 index the literal, so Log.ERROR (6) gives 'E' and Log.INFO (4) gives 'i';
		// any other value, such as NONE, gives '?'.
		char chr = '?';
		if (level >= 2 && level <= 6)
			chr = "__vdiwE".charAt(level);
		return chr;
	}

	/**
	 * Each non-null part is followed by one space and null parts are skipped, so join("a", null,
	 * "b") yields "a b " with a trailing space, and a null array yields an empty string.
	 */
	private static String join(String... strings) {
		StringBuilder sb = new StringBuilder();
		if (strings != null) {
			for (String s : strings) {
				if (s != null) {
					sb.append(s).append(" ");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Package-visible so TtsInitListener can tune it after initialization; setLogLevel creates and
	 * shuts it down.
	 */
	static TextToSpeech tts;

	/**
	 * Saved by createInstance; setLogLevel(VERBOSE) builds the speech engine from it, so
	 * createInstance must come first.
	 */
	private static Context context;

	/**
	 * Loggable messages always reach the platform log; the file copy needs an open writer,
	 * otherwise a notice goes to the platform log instead. Any Exception is caught and reported to
	 * the platform log, so none reaches the caller.
	 */
	private static synchronized void writeLog(int level, String tag, String message) {
		try {
			if (isLoggable(level)) {
				if (message == null)
					message = "";
				// The platform tag is always "OM"; the caller's tag and the thread id lead the
				// message instead.
				android.util.Log.println(level, "OM", tag + "(" + Thread.currentThread().getId() + ") " + message);
				if (logWriter != null) {
					Date now = new Date();
					String line = dateFormat.format(now) + " " + android.os.Process.myPid() + "/" + Thread.currentThread().getId() + "/"
							+ levelChar(level) + "/" + tag + " " + message; // time
																			// /
																			// pid
																			// /
																			// tid
																			// /
																			// level/
																			// message
					logWriter.println(line);
					// Flushing and the size check run only at writeCount 100, 200, 300 and so on,
					// so a file can pass 2,000,000 bytes by up to 99 lines before it rotates.
					if (++writeCount % 100 == 0) {
						logWriter.flush();
						if (currentLogFile.length() > 2000000) { // rotate once
																	// the file
																	// exceeds
																	// about
																	// 2 MB.
							logWriter.close();
							// After the swap the old file becomes the backup and the previous
							// backup is reopened with truncation, so the newest lines restart in
							// an emptied file.
							AppFile temp = currentLogFile;
							currentLogFile = backupLogFile;
							backupLogFile = temp;
							// switch to the other file and truncate it
							logWriter = new PrintWriter(new FileWriter(currentLogFile, false));
						}

						// Back up easywifi.txt in the OM directory
						AppFile from = new AppFile(StoragePaths.omDir + "easywifi" + ".txt");
						// On the same hundredth-line check, easywifi.txt in StoragePaths.omDir is
						// copied to easywifi_bak.txt and deleted once it exceeds 500000 bytes. A
						// failure is logged through DebugLog.e, which re-enters this method under
						// the same reentrant class lock.
						if (from.exists() && from.length() > 500000) {// backup
																		// easywifi.txt
																		// when
																		// hit
																		// 500kb
							try {
								AppFile to = new AppFile(StoragePaths.omDir + "easywifi_bak" + ".txt");
								to.copyFile(from);
								from.delete();
							} catch (Exception e) {
								DebugLog.e("Log", e.getMessage());
							}
						}
					}
				} else
					android.util.Log.println(level, "OM", "File handle is null");
			}
		} catch (Exception e) {
			android.util.Log.println(level, "OM", tag + "(" + Thread.currentThread().getId() + ") " + "log exception " + e.getMessage());
		}
	}

	/**
	 * With ifLevelHigh the message is also written to the main log at INFO. The troubleshoot line
	 * needs INFO to be loggable and an open troubleshoot writer, always carries the INFO level
	 * char, and rotates like the main log but at 1,000,000 bytes.
	 */
	private static synchronized void writeDiagLog(boolean ifLevelHigh, String tag, String message) {
		try {
			if (ifLevelHigh)
				writeLog(INFO, tag, message);

			if (isLoggable(INFO) && troubleshootWriter != null) {
				if (message == null)
					message = "";
				Date now = new Date();
				String line = dateFormat.format(now) + " " + android.os.Process.myPid() + "/" + Thread.currentThread().getId() + "/"
						+ levelChar(INFO) + "/" + tag + " " + message; // time /
																		// pid /
																		// tid /
																		// level/
																		// message
				if (troubleshootWriter != null) {
					troubleshootWriter.println(line);
					if (++troubleshootWriteCount % 100 == 0) {
						troubleshootWriter.flush();
						if (troubleshootLogFile.length() > 1000000) { // rotate
																		// once
																		// the
																		// file
																		// exceeds
																		// about
																		// 1 MB.
							troubleshootWriter.close();
							AppFile temp = troubleshootLogFile;
							troubleshootLogFile = troubleshootBackupFile;
							troubleshootBackupFile = temp;
							// switch to the other file and truncate it
							troubleshootWriter = new PrintWriter(new FileWriter(troubleshootLogFile, false));
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors here go to the main log through e, not to the troubleshoot file.
			DebugLog.e(tag, e.getMessage());
		}
	}

	/**
	 * Example: with logLevel DEBUG (3), INFO (4) passes and VERBOSE (2) does not; a message level
	 * or logLevel of NONE blocks output.
	 */
	private static boolean isLoggable(int level) {
		return level >= logLevel && level != NONE && logLevel != NONE;
	}

	// Static methods
	public static void close() {
		// The troubleshoot writer is closed only inside this branch, so it stays open when the
		// main writer was never opened. Both fields are nulled, so later calls write to the
		// platform log only.
		if (logWriter != null) {
			try {
				if (troubleshootWriter != null) {
					try {
						troubleshootWriter.flush();
						troubleshootWriter.close();
					} catch (Exception e) {
						DebugLog.e(TAG_PREFIX + "Log", e.getMessage());
					}

					troubleshootWriter = null;
				}
				logWriter.flush();
				logWriter.close();
			} catch (Exception e) {
				android.util.Log.e(TAG_PREFIX + "Log", e.getMessage());
			}
			logWriter = null;
		}
	}

	/**
	 * For each pair, the file with the newer lastModified becomes current, ties going to the
	 * first, so logging resumes in the file written last. Opening failures are logged and leave
	 * the writer null.
	 */
	public static void createInstance(Context appContext, boolean enableTroubleshootLog) {
		context = appContext;
		if (!enableTroubleshootLog) {
			logFileName1 = troubleshootFileName1;
			logFileName2 = troubleshootFileName2;
		}

		File logDir = appContext.getDir("LOG", Context.MODE_PRIVATE);
		AppFile file1 = new AppFile(logDir + "/" + logFileName1);
		AppFile file2 = new AppFile(logDir + "/" + logFileName2);

		try {
			if (file1.lastModified() >= file2.lastModified()) {
				currentLogFile = file1;
				backupLogFile = file2;
			} else {
				currentLogFile = file2;
				backupLogFile = file1;
			}

			// Append mode keeps earlier lines across restarts; only rotation truncates.
			logWriter = new PrintWriter(new FileWriter(currentLogFile, true)); // always
																				// append.
		} catch (Exception e) {
			android.util.Log.e(TAG_PREFIX + "Log", "Error opening log file " + e.getMessage());
		}

		if (enableTroubleshootLog) {
			// Open diagnostic log file.
			File diagLogDir = appContext.getDir("LOG", Context.MODE_PRIVATE);
			AppFile troubleshootFile1 = new AppFile(diagLogDir + "/troubleshoot1.LOG");
			AppFile troubleshootFile2 = new AppFile(diagLogDir + "/troubleshoot2.LOG");

			try {
				if (troubleshootFile1.lastModified() >= troubleshootFile2.lastModified()) {
					troubleshootLogFile = troubleshootFile1;
					troubleshootBackupFile = troubleshootFile2;
				} else {
					troubleshootLogFile = troubleshootFile2;
					troubleshootBackupFile = troubleshootFile1;
				}
				troubleshootWriter = new PrintWriter(new FileWriter(troubleshootLogFile, true)); // always
																									// append.
			} catch (Exception e) {
				DebugLog.e(TAG_PREFIX + "Log", "Error opening troubleshoot log file " + e.getMessage());
			}
		}
	}

	/**
	 * The short-name methods each join their parts and forward at one fixed level; the long-name
	 * methods further down convert objects to strings first.
	 */
	public static void d(String tag, String... messages) {
		String message = join(messages);
		writeLog(DEBUG, tag, message);
	}

	public static void e(String tag, String... messages) {
		String message = join(messages);
		writeLog(ERROR, tag, message);
	}

	public static void flush() {
		if (logWriter != null)
			logWriter.flush();
	}

	public static void flushTS() {
		if (troubleshootWriter != null)
			troubleshootWriter.flush();
	}

	public static int getLogLevel() {
		return logLevel;
	}

	public static String getStackTraceString(Exception e) {
		return android.util.Log.getStackTraceString(e);
	}

	/**
	 * Throws on a null caller; yields the simple class name with the prefix, for example
	 * "OM.AutoConnectMgr".
	 */
	public static String getTag(Object caller) {
		String name = caller.getClass().getName();
		int pos = name.lastIndexOf(".");
		if (pos != -1) {
			name = name.substring(pos + 1);
		}
		return TAG_PREFIX + name;
	}

	public static void i(String tag, String... messages) {
		String message = join(messages);
		writeLog(INFO, tag, message);
	}

	/**
	 * Writes to the troubleshoot file only; logDiagInfoEx also copies the line to the main log at
	 * INFO.
	 */
	public static void logDiagInfo(String tag, String... messages) {
		String message = join(messages);
		writeDiagLog(false, tag, message);
	}

	public static void logDiagInfoEx(String tag, String... messages) {
		String message = join(messages);
		writeDiagLog(true, tag, message);
	}

	/**
	 * Takes any level; values outside 2 to 6 still log when they pass isLoggable, with '?' as
	 * their level char.
	 */
	public static void logEx(int level, String tag, String... messages) {
		String message = join(messages);
		writeLog(level, tag, message);
	}

	public static void send(Context context) {
		try {
			LogHelper herlper = new LogHelper();
			herlper.sendLog(context);
		} catch (Exception e) {
			DebugLog.e(TAG_PREFIX + "Log", "Exception: " + e.getMessage());
		}
	}

	/**
	 * The change is logged at INFO after the new level is set, so raising it to WARN (5) or higher
	 * drops that line. Any level other than VERBOSE shuts down an existing engine but leaves the
	 * field set, and speak then skips it because the level check fails.
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
		i(TAG_PREFIX + "Log", "setting log level to " + Integer.toString(logLevel));
		if (logLevel == VERBOSE) {
			tts = new TextToSpeech(context, new TtsInitListener());
		} else if (tts != null) { // log level changed..
			tts.shutdown();
		}
	}

	public static void speak(String msg) {
		if (logLevel <= VERBOSE) {
			if (tts != null) {
				tts.speak(msg, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	/**
	 * Prefixes "<UI> " and logs at INFO; join adds a trailing space, and a null message leaves
	 * just the prefix.
	 */
	public static void ui(String tag, String message) {
		String eventInfo = "<UI> " + join(message);
		writeLog(INFO, tag, eventInfo);
	}

	public static void v(String tag, String... messages) {
		String message = join(messages);
		writeLog(VERBOSE, tag, message);
	}

	public static void w(String tag, String... messages) {
		String message = join(messages);
		writeLog(WARN, tag, message);
	}

	// The long names most callers use; parts that are not strings print through String.valueOf.
	public static void debug(String tag, Object... messages) {
		d(tag, strings(messages));
	}

	public static void error(String tag, Object... messages) {
		e(tag, strings(messages));
	}

	public static void info(String tag, Object... messages) {
		i(tag, strings(messages));
	}

	public static void verbose(String tag, Object... messages) {
		v(tag, strings(messages));
	}

	public static void warning(String tag, Object... messages) {
		w(tag, strings(messages));
	}

	public static void userAction(String tag, String message) {
		ui(tag, message);
	}

	/**
	 * Null parts stay null so join skips them; a null array gives an empty array.
	 */
	private static String[] strings(Object... parts) {
		String[] out = new String[parts == null ? 0 : parts.length];
		for (int k = 0; k < out.length; k++)
			out[k] = parts[k] == null ? null : String.valueOf(parts[k]);
		return out;
	}

}
