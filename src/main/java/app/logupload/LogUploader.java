/*
 * Collects the app's log files and posts them, with driver and device metadata, to a log endpoint.
 * init creates the single instance that getInstance hands out, so getInstance returns null until
 * init has run. sendUsageReport logs request statistics and then starts an UploadTask. Its
 * background thread runs uploadLog, which fills a LogDocument from the clock, buildMeta, the
 * SessionManager version name and readLogs, and then hands it to post to send as JSON. Errors
 * while reading or posting are printed or dropped, and nothing is reported back to the caller.
 */
package app.logupload;

import android.os.AsyncTask;
import android.os.Environment;

import com.cyridor.common.data.CommonJSONMapper;
import com.cyridor.driver.app.DriverApp;

import app.callback.JsonService;
import app.callback.RequestStats;
import app.dispatch3.User;
import app.jobs.SessionManager;
import dispatch.ServerRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import json.JsonException;
import json.JsonObject2;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUploader {

	Logger log = LoggerFactory.getLogger(LogUploader.class);

	private static LogUploader instance;
	/**
	 * An AsyncTask can execute only once, so sendUsageReport creates a new one on every call.
	 * Running the upload off the main thread keeps network I/O away from the Android UI thread.
	 */
	private class UploadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			uploadLog();
			return null;
		}
	}

	private SessionManager store;
	private final DriverApp app;

	public LogUploader(DriverApp driverApp) {
		this.store = driverApp.getSessionManager();
		this.app = driverApp;
	}

	/**
	 * With the debug server switch on, the log goes to the node chosen there, as the app's other
	 * requests do; otherwise to the log service.
	 */
	private String logUrl() {
		String node = ServerRegistry.currentBaseUrl();
		// The settings object and a current node are both required; if either is null, the fixed
		// log service address is used.
		if (app.getServerSettings() != null && app.getServerSettings().debug && node != null) {
			return node + "/driver/log";
		}
		return "https://debug.example/driver/log";
	}

	private void post(LogDocument logDoc) {
		HttpClient client = new DefaultHttpClient();
		 HttpPost post = new HttpPost(logUrl());
		try {
			JsonObject2 wrapper = new JsonObject2();
			// The document is nested under a "doc" key rather than sent as the top-level object.
			wrapper.put("doc", logDoc.toJson());
			StringEntity json = new StringEntity(wrapper.toString(), "UTF-8");
			post.setEntity(json);
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json; charset=UTF-8");

			post.setHeader("User-Agent", "Mozilla/5.0");
			post.setHeader("Accept-LanguageUtils", "en-US,en;q=0.5");

			client.execute(post);
		} catch(IOException e) {
			e.printStackTrace();
		} catch(JsonException e) {
			e.printStackTrace();
		} finally {
			// Shutting down in finally releases the per-call client whether execute returned or
			// threw.
			client.getConnectionManager().shutdown();
		}

	}

	private LogDocument.LogMeta buildMeta() {
		LogDocument.LogMeta meta = new LogDocument.LogMeta();
		User driver = store.getDriverInfo();
		// Without both a driver and an active session the meta keeps its defaults: uid, cid and
		// serverOffset are zero and extra is null.
		if (driver != null && store.hasSession()) {
			meta.uid = (int) driver.userId;
			meta.cid = driver.companyId;
			meta.extra = store.buildDeviceInfo();
			meta.serverOffset = store.getSyncOffset();
		}
		return meta;
	}

	private String readLogs() {
		StringBuilder sb = new StringBuilder();
		// Files are appended in enum order, LOG3 first and LOG0 last, with no separator between
		// them.
		for (LogFile log : LogFile.values()) {
			sb.append(readLogFile(log));
		}
		return sb.toString();
	}

	public static LogUploader getInstance() {
		return instance;
	}

	private String readLogFile(LogFile logFile) {
		File sd = Environment.getExternalStorageDirectory();
		File f = new File(sd, "/.tcdriver/" + logFile.getFileName());
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			// If opening or reading fails, the exception is swallowed and whatever was read so
			// far, possibly nothing, is returned, so one missing file does not stop the upload.
			br = new BufferedReader(new FileReader(f));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				// readLine strips line terminators, so each line gets '\n' back; the result ends
				// in a newline and CRLF lines come out as LF.
				sb.append('\n');
			}
			br.close();
		} catch(IOException e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch(IOException e) {
				}
			}
		}
		return sb.toString();
	}

	public static void init(DriverApp app) {
		instance = new LogUploader(app);
	}

	public enum LogFile {
		LOG3("log3.log"), LOG2("log2.log"), LOG1("log1.log"), LOG0("log0.log");

		private String fileName;

		private LogFile(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return this.fileName;
		}
	}

	private void uploadLog() {
		LogDocument logDoc = new LogDocument();
		// Seconds since the epoch, narrowed to int for the unix_time field.
		logDoc.unixTime = (int)(System.currentTimeMillis() / 1000L);
		logDoc.meta = this.buildMeta();
		logDoc.version = store.getVersionName();
		logDoc.log = this.readLogs();
		this.post(logDoc);
	}

	public void sendUsageReport() {
		RequestStats stats = JsonService.getStats();
		if (stats != null) {
			try {
				log.info("tc json usage:\n {}", CommonJSONMapper.get().writerWithDefaultPrettyPrinter().writeValueAsString(stats));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The upload starts even when no statistics are available.
		new UploadTask().execute();
	}

}
