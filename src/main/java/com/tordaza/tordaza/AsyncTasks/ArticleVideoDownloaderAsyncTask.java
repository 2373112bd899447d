/*
 * Streams an article video to a fixed MP4 file in the app's files directory in 4096-byte chunks,
 * showing a cancelable progress dialog with percentages computed from the response length. After
 * the download it returns a FileProvider content Uri, and onPostExecute hands that Uri to
 * GetShortUrlAsyncTask with this object as the delegate. TaskCompletionResult dismisses the dialog
 * and forwards the result to the caller's delegate. A null Uri dismisses the dialog and shows an
 * "unsupported" toast instead. The cancel flag is set either by the dialog's cancel listener or by
 * the download loop when it sees isCancelled().
 */
package com.tordaza.tordaza.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.tordaza.tordaza.Delegates.ShortUrlHelperTaskDelegate;
import com.tordaza.tordaza.Enumerations.ShareType;
import com.tordaza.tordaza.Models.TordaZaSection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ArticleVideoDownloaderAsyncTask extends AsyncTask<Void,String,Uri>	implements DialogInterface.OnCancelListener, ShortUrlHelperTaskDelegate
{
	private static final String TAG="ArticleVideoDownloader";

	private String _videoUrl;
	private ProgressDialog _hud;
	private final Context _ctx;
	private TordaZaSection _item;
	private String filename;
	/**
	 * Set in onPreExecute so onCancel can cancel the task; the catch in onCancel still sets the
	 * flag if this is null.
	 */
	private AsyncTask<Void, String, Uri> thisTask = null;
	private Boolean _wasCancelled;
	private ShortUrlHelperTaskDelegate _completionDelegate;

	public ArticleVideoDownloaderAsyncTask(String videoUrl, Context ctx, TordaZaSection item, ShortUrlHelperTaskDelegate completionDelegate)
	{
		_videoUrl = videoUrl;
		_ctx = ctx;
		_item = item;
		_wasCancelled = false;
		Log.d(TAG, "ArticleVideoDownloaderAsyncTask: Will download video with URL " + _videoUrl);
		_completionDelegate = completionDelegate;
	}

	@Override
	protected void onPreExecute() {
			thisTask = this;
		ShowProgressHUDWithPercentageProgress();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Uri uri) {
		// When cancelled nothing happens here, because onCancel has already closed the dialog and
		// shown its toast.
		if(!_wasCancelled){
			if(uri!=null) {
				ShareVideo(uri);
			}else{
				HideProgressHUD();
				Toast.makeText(_ctx, "Downloading this type of video is unsupported on your device at this time.  Sorry!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		_hud.setMessage(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected Uri doInBackground(Void... voids) {
		return downloadVideo(_videoUrl );
	}

	@NonNull
	private File generateFile() {
		// find out where we should place this video
		// we have to store the video locally before we can share it at all
		if (new File(_ctx.getFilesDir(), "tordaza-share-video.mp4").getAbsoluteFile().exists()) {
			new File(_ctx.getFilesDir(), "tordaza-share-video.mp4").getAbsoluteFile().delete();
		}

		return new File(_ctx.getFilesDir(), "tordaza-share-video.mp4");
	}

	private Uri downloadVideo(String videoUrl) {
		OkHttpClient client = new OkHttpClient();

		Request request = new Request.Builder()
				.url(videoUrl)
				.build();

		try {
			// On a non-2xx status the response is closed and null is returned, so onPostExecute
			// shows the unsupported toast.
			Response response = client.newCall(request).execute();
			if(!response.isSuccessful()){
				response.close();
				return null;
			}
			Log.d(TAG, "downloadVideo: LENGTH == " + response.body().contentLength() + " bytes");
			// When the length is unknown this is -1 and the percentage stays at 0. A zero length
			// would divide by zero, but a zero-length body ends the loop before any division.
			long fileLength = response.body().contentLength();
			InputStream is = response.body().byteStream();
			int count = 0;
			long total = 0;
			// The previous video is deleted before any bytes arrive, so a failed download leaves
			// no old file behind.
			File localVideoFile = generateFile();
			try {
				OutputStream fos = new FileOutputStream(localVideoFile);
				try {
					byte data[] = new byte[4096];

					long startTime = System.currentTimeMillis();
					while ((count = is.read(data)) != -1) {
						total += count;
						// For example, with fileLength 10000, reads of 4096 bytes give 40, then
						// 81, then 100. The multiplication is done in long, so large files do not
						// overflow int.
						int percent = fileLength > 0 ? (int) ((total * 100) / fileLength) : 0;
						// A cancel stops the loop before the current chunk is written, and the
						// partial file is still turned into a Uri, but AsyncTask then calls
						// onCancelled instead of onPostExecute.
						if (isCancelled()) {
							publishProgress("Cancelling ...");
							_wasCancelled = true;
							break;
						}
						fos.write(data, 0, count);
						// publishing the progress, onProgressUpdate will be called
						publishProgress("Fetching Article Video " + percent + "% ...");
					}
					fos.flush();
				}finally {
					// The nested finally blocks close the file and then the network stream even
					// when a read or write throws, and that IOException is caught by the outer
					// handler.
					fos.close();
				}
			}finally {
				is.close();
			}
			// The authority must match a FileProvider registered by the app, otherwise
			// getUriForFile throws IllegalArgumentException.
			return FileProvider.getUriForFile(_ctx.getApplicationContext(), "com.tordaza.tordaza", localVideoFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void ShowProgressHUDWithPercentageProgress()
	{
		if (_hud != null) {
			if(!_hud.isShowing()){
				_hud = new ProgressDialog(_ctx);
				_hud.setMessage("Fetching Article Video 0% ...");
				_hud.setIndeterminate(false);
				_hud.setProgress(0);
				_hud.setCancelable(true);
				_hud.setOnCancelListener(this);
				_hud.setCanceledOnTouchOutside(false);
				_hud.show();
			}else{
				_hud.show();
			}

		} else {
			_hud = new ProgressDialog(_ctx);
			_hud.setMessage("Fetching Article Video 0% ...");
			_hud.setIndeterminate(false);
			_hud.setProgress(0);
			_hud.setCancelable(true);
			_hud.setOnCancelListener(this);
			_hud.setCanceledOnTouchOutside(false);
			_hud.show();
		}

	}

	public void HideProgressHUD() {
		if (_hud != null) {
			if (_hud.isShowing()) {
				_hud.dismiss();
			}
		}
	}

	private void ShareVideo(Uri uri) {
		Log.d(TAG, "ShareVideo: ");

		// The "video/mp4" content type and chooser title come back unchanged through
		// TaskCompletionResult. The article id and item URL are passed in the order
		// GetShortUrlAsyncTask expects.
		new GetShortUrlAsyncTask(_item, uri, "video/mp4", "Share video using", ShareType.Image, this).execute(_item.systemArticleId, _item.itemUrl);
	}


	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			thisTask.cancel(true);
			_wasCancelled = true;
			Toast.makeText(_ctx, "Video download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
		}catch(Exception e){
			_wasCancelled = true;
			Toast.makeText(_ctx, "Video download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	@Override
	public void TaskCompletionResult(String shortUrl, ShareType shareType, TordaZaSection item, Uri fileUri, String fileContentType, String chooserTitle) {
		HideProgressHUD();
		Log.d(TAG, "TaskCompletionResult: passing result up the foodchain to what called me");
		this._completionDelegate.TaskCompletionResult(shortUrl, shareType, item, fileUri, fileContentType, chooserTitle);
	}
}
