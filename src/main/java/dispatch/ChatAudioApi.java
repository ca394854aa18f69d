/*
 * Downloads chat audio messages into local files and uploads local audio files as multipart posts,
 * both against the chat audio-message endpoint under the session's configured API URL. Each public
 * request method builds an Apache HttpClient request carrying the bearer token and hands it to the
 * shared HttpManager with a private callback. That callback stores the HTTP status and an error
 * code in process(), and finish() turns them into one listener call. A request counts as
 * successful only when the status is 200 and process() left errorCode at 0.
 */
package dispatch;

import com.cyridor.driver.app.DriverApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;

import app.callback.HttpManager;
import json.JsonException;
import json.JsonObject2;

public class ChatAudioApi
	{
		private DriverApp app;
		
		public ChatAudioApi(DriverApp app)
		{
			this.app = app;
		}
		
		/**
		 * The URL is baseUrl() plus folder, but the local file is named folder + audioName inside
		 * savedPath. With folder "f/" and audioName "a.ogg" the GET goes to
		 * .../chat/audiomessage/f/ and the bytes go to savedPath/f/a.ogg, so that directory must
		 * already exist or opening the FileOutputStream throws.
		 */
		public void downloadAudio(final String userToken, String savedPath, String audioName, String folder, DownloadListener listener, Object userData)
		{
			String requestUrl = baseUrl() + folder;
			
			final HttpGet request = new HttpGet(requestUrl);
			
			request.setHeader("Authorization", "Bearer " + userToken);
			request.setHeader("Content-Type", "application/json");
			
			// userData is not used here; it is only handed back to the listener unchanged.
			HttpManager.ResponseHandler rh = new DownloadCallback(savedPath, folder + audioName, userData, listener);
			HttpManager.getInstance().execute(request, rh);
		}
		
		public interface DownloadListener
		{
			public void onSuccess(String audioName, Object userData);
			public void onError(int errorCode, int statusCode, String message, Object userData);
		}
		
		private class DownloadCallback implements HttpManager.ResponseHandler
		{
			/**
			 * Set only after the whole body has been written, so when the download fails onError
			 * receives null as its message argument.
			 */
			String downloadedName;
			int statusCode = 0;
			int errorCode = 0;
			Object userData;
			DownloadListener listener;
			String savePath;
			String savedName;
			
			public DownloadCallback(String path, String name, Object userData, DownloadListener listener)
			{
				this.savePath = path;
				this.savedName = name;
				this.userData = userData;
				this.listener = listener;
			}

			@Override
			public int process(HttpResponse response, int attempt)
			{
				// Only a call with attempt 0 and a response is read; any other call is marked as
				// failed with the same code used for read errors.
				if (attempt == 0 && response != null)
				{
					StatusLine status = response.getStatusLine();
					if (status != null)
					{
						statusCode = status.getStatusCode();
					}

					try
					{
						// The body is written whatever the status code, so a non-200 reply still
						// leaves a file even though finish() reports an error. Try-with-resources
						// closes both streams even if a write fails.
						try (InputStream is = response.getEntity().getContent();
								FileOutputStream fos = new FileOutputStream(new File(savePath, savedName)))
						{
						
						byte[] buffer = new byte[32*1024];
						int len;
						// read() returns -1 at end of stream, which ends the loop; each pass
						// copies up to 32 KiB.
						while((len = is.read(buffer)) > 0)
							fos.write(buffer, 0, len);
						
						}
						downloadedName = savedName;
						errorCode = 0;
					}
					catch (IOException e)
					{
						// error code reported when the response could not be read
						errorCode = 32768;
					}
				}
				else
				{
					errorCode = 32768;
				}

				return errorCode;
			}

			@Override
			public void finish()
			{
				if (statusCode == HttpStatus.SC_OK && errorCode == 0)
				{
					listener.onSuccess(downloadedName, userData);
				}
				else
				{
					listener.onError(errorCode, statusCode, downloadedName, userData);
				}
			}
		}
		
		/**
		 * Rebuilt on every call from the current server config, so a changed apiUrl applies to the
		 * next request.
		 */
		public String baseUrl()
		{
			StringBuilder sb = new StringBuilder();
			sb.append(this.app.getSessionManager().getServerConfig().apiUrl);
			sb.append("/chat/audiomessage/");
			return sb.toString();
		}
		
		public void uploadAudio(String userToken, String audiopath, String audioName, UploadListener listener, Object data)
		{
			
			String postUrl = baseUrl() + "upload";
			HttpPost request = new HttpPost(postUrl);

			request.setHeader("Cache-Control", "no-cache");
			request.setHeader("Authorization", "Bearer " + userToken);
			// The same boundary is set in the header and on the builder so that the header matches
			// the separators in the body.
			final String delim = "----AudioMessage7MA4YWxkTrZu0gW";
			request.setHeader("Content-Type", "multipart/form-data; boundary=" + delim);
			
			File audioFile = new File(audiopath, audioName);
			
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			entityBuilder.addPart("file", new FileBody(audioFile));
			entityBuilder.setBoundary(delim);
			
			HttpEntity uploadEntity = entityBuilder.build();
			request.setEntity(uploadEntity);
			HttpManager.ResponseHandler rh = new UploadCallback(data, listener);
			HttpManager.getInstance().execute(request, rh);
		}
		
		public interface UploadListener
		{
			public void onSuccess(JsonObject2 map, Object userData);
			public void onError(int errorCode, int statusCode, JsonObject2 response, Object userData);
		}
		
		private class UploadCallback implements HttpManager.ResponseHandler
		{
			int statusCode = 0;
			int errorCode = 0;
			JsonObject2 response;
			Object userData;
			UploadListener listener;
			
			public UploadCallback(Object userData, UploadListener listener)
			{
				this.userData = userData;
				this.listener = listener;
			}
			
			@Override
			public int process(HttpResponse response, int attempt)
			{
				if (attempt == 0 && response != null)
				{
					StatusLine status = response.getStatusLine();
					if (status != null)
					{
						statusCode = status.getStatusCode();
					}

					try
					{
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);

						String text = outstream.toString();
						outstream.close();
						
						// The body is parsed even for a non-200 status so the server's JSON
						// reaches onError; a body that is not JSON sets the error code and leaves
						// response null.
						this.response = new JsonObject2(text);
						errorCode = 0;
					}
					catch (IOException|JsonException e)
					{
						errorCode = 32768;
					}
				}
				else
					errorCode = 32768;

				return errorCode;
			}

			@Override
			public void finish()
			{
				// A parse success alone is not enough: a 200 status is also required.
				if (statusCode == HttpStatus.SC_OK && errorCode == 0)
					listener.onSuccess(response, userData);
				else
					listener.onError(errorCode, statusCode, response, userData);
			}
		}
}
