/*
 * Downloads one article image over HTTP on a background thread while a cancelable progress dialog
 * shows fixed percentage messages. A decoded bitmap is saved as a PNG in the app's files directory
 * and turned into a content Uri through FileProvider. It then starts GetShortUrlAsyncTask with
 * itself as the delegate. When that result arrives in TaskCompletionResult, the dialog is
 * dismissed and the result is passed unchanged to the caller's delegate. The dialog's cancel
 * listener sets _wasCancelled, which onPostExecute and ShareImage read, so the task must be
 * executed from the UI thread, where onPreExecute builds the dialog.
 */
package com.tordaza.tordaza.AsyncTasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ArticleImageDownloaderAsyncTask extends AsyncTask<Void,String,Bitmap>  implements DialogInterface.OnCancelListener, ShortUrlHelperTaskDelegate
{
	private static final String TAG="ArticleImageDownloader";

	/**
	 * Stays empty when the constructor is given an empty URL, so the request then fails to build
	 * or fetch and the task ends with a null bitmap.
	 */
	private String _imageUrl = "";
	private ProgressDialog _hud;
	private Context _ctx;
	private TordaZaSection _item;
	private int totalFileSize;
	/**
	 * Filled in onPreExecute so onCancel can cancel the running task; if the dialog were cancelled
	 * before that, the resulting exception is caught in onCancel, which still sets the flag.
	 */
	private AsyncTask<Void, String, Bitmap> thisTask = null;
	/**
	 * Set only by onCancel; checked twice, so a cancel that lands between decoding and saving
	 * still stops the share.
	 */
	private Boolean _wasCancelled;
	private ShortUrlHelperTaskDelegate _completionDelegate;

	public ArticleImageDownloaderAsyncTask(String imageUrl, Context ctx, TordaZaSection item, ShortUrlHelperTaskDelegate completionDelegate)
	{
		_ctx = ctx;
		_item = item;
		// startsWith("http") also accepts https; a value beginning with two slashes gets "http:"
		// prepended, and a null argument throws here.
		if(imageUrl.startsWith("http")) {
			_imageUrl = imageUrl;
		}else if(imageUrl.length() > 0){
			// protocol-relative URL
			_imageUrl = "http:" + imageUrl;
		}
		_wasCancelled = false;
		Log.d(TAG, "ArticleImageDownloaderAsyncTask: Will download image with URL " + _imageUrl);
		_completionDelegate = completionDelegate;
	}

	@Override
	protected void onPreExecute() {
		thisTask = this;
		ShowProgressHUDWithPercentageProgress();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		publishProgress("Fetching Article Image 75% ...");
		// On success the progress dialog stays open until TaskCompletionResult; a null image
		// closes it here, and a cancel has already closed it.
		if(!_wasCancelled) {
			if(bitmap!=null) {
				ShareImage(bitmap);
			}else{
				Log.e(TAG, "onPostExecute: image was null");
				HideProgressHUD();
			}
		}else{
			Log.d(TAG, "onPostExecute: was cancelled");
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Non-null here because onPreExecute creates the dialog before any progress can be
		// published.
		_hud.setMessage(values[0]);
		super.onProgressUpdate(values);
	}

	@Override
	protected Bitmap doInBackground(Void... voids) {
		return downloadBitmap(_imageUrl);
	}

	/**
	 * Returns null on a non-2xx response, on an IOException, or when BitmapFactory cannot decode
	 * the bytes. Decoding finishes inside the try-with-resources, so the stream is read completely
	 * before the response closes.
	 */
	private Bitmap downloadBitmap(String url) {
		OkHttpClient client = new OkHttpClient();

		Request request = new Request.Builder()
				.url(url)
				.build();

		publishProgress("Fetching Article Image 25% ...");
		try (Response response = client.newCall(request).execute()) {
			Log.d(TAG, "downloadImage: LENGTH == " + response.body().contentLength() + " bytes");
			if(response.isSuccessful()){
				InputStream inputStream = response.body().byteStream();
				publishProgress("Fetching Article Image 50% ...");
				return BitmapFactory.decodeStream(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Both branches build the same dialog; an already showing dialog is only shown again, while a
	 * hidden or missing one is replaced by a new one wired to this listener.
	 */
	public void ShowProgressHUDWithPercentageProgress()
	{
		if (_hud != null) {
			if(!_hud.isShowing()){
				_hud = new ProgressDialog(_ctx);
				_hud.setMessage("Fetching Article Image 0% ...");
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
			_hud.setMessage("Fetching Article Image 0% ...");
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

	private void ShareImage(Bitmap image) {
		if(!_wasCancelled) {
			// we have to store the image locally before we can share it at all
			if (new File(_ctx.getFilesDir(), "tordaza-share-image.png").getAbsoluteFile().exists()) {
				new File(_ctx.getFilesDir(), "tordaza-share-image.png").getAbsoluteFile().delete();
			}

			File savedImage = new File(_ctx.getFilesDir(), "tordaza-share-image.png");

			try (FileOutputStream out = new FileOutputStream(savedImage)) {
				// Quality 100 is ignored for PNG because it is lossless. If the write fails, the
				// dialog closes and nothing is shared.
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();

			} catch (Exception e) {
				e.printStackTrace();
				HideProgressHUD();
				return;
			}

			// The authority must match a FileProvider registered by the app, otherwise
			// getUriForFile throws IllegalArgumentException.
			Uri localImageUri = FileProvider.getUriForFile(_ctx.getApplicationContext(), "com.tordaza.tordaza", savedImage);
			// The argument order matters: GetShortUrlAsyncTask reads the article id as params[0]
			// and uses params[1], the item URL, as the fallback.
			new GetShortUrlAsyncTask(_item, localImageUri, "image/png", "Share image using", ShareType.Image, this).execute(_item.systemArticleId, _item.itemUrl);
		}else{
			Log.d(TAG, "ShareImage: was cancelled");
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		try {
			thisTask.cancel(true);
			_wasCancelled = true;
			Toast.makeText(_ctx, "Image download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
		}catch(Exception e){
			_wasCancelled = true;
			Toast.makeText(_ctx, "Image download has been cancelled as per your request.", Toast.LENGTH_LONG).show();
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
