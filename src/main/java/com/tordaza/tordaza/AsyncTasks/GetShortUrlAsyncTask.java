/*
 * Looks up a short URL for an article on a background thread, using the article id and falling
 * back to the given full URL when the lookup returns null. On the UI thread it then passes the URL
 * to the delegate, together with the item, file Uri, content type, chooser title and share type
 * given to the constructor. Before starting, it clears Persistance.currentShortUrl and sets
 * Persistance.waitingForShortUrl, which is state shared with other code.
 */
package com.tordaza.tordaza.AsyncTasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tordaza.tordaza.Common.Helpers;
import com.tordaza.tordaza.Delegates.ShortUrlHelperTaskDelegate;
import com.tordaza.tordaza.Enumerations.ShareType;
import com.tordaza.tordaza.Models.TordaZaSection;
import com.tordaza.tordaza.Persistance;

public class GetShortUrlAsyncTask extends AsyncTask<String, Void, String> {

	private static final String TAG = "GetShortUrlAsyncTask";
	/**
	 * Called from onPostExecute, so the delegate runs on the UI thread.
	 */
	private  ShortUrlHelperTaskDelegate _delegate;
	/**
	 * Each task keeps its own item and share details, so tasks started close together each report
	 * back what they were given.
	 */
	private ShareType _shareType;
	private String _shareString;
	private TordaZaSection _sectionToShare;
	private Uri _downloadedFile;
	private String _downloadedFileContentType;

	public GetShortUrlAsyncTask(TordaZaSection item, Uri downloadedFile, String downloadedFileContentType, String shareString, ShareType shareType, ShortUrlHelperTaskDelegate delegate) {
		_sectionToShare = item;
		_downloadedFile = downloadedFile;
		_downloadedFileContentType = downloadedFileContentType;
		_shareString = shareString;
		_shareType = shareType;
		_delegate = delegate;
	}

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "onPreExecute: ");
		// Clears the shared short URL and marks a lookup as pending. This class sets the flag but
		// never clears it.
		Persistance.currentShortUrl = null;
		Persistance.waitingForShortUrl = true;
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String url) {
		Log.d(TAG, "onPostExecute: sending " + url + " to calling delegate " + _delegate);
		_delegate.TaskCompletionResult(url, _shareType, _sectionToShare, _downloadedFile, _downloadedFileContentType, _shareString);
	}

	@Override
	protected String doInBackground(String... params) {
		Log.d(TAG, "doInBackground: got params 0 ==" + params[0] + " 1 == " + params[1]);
		String shortUrl = Helpers.ProcessShortUrlForStory(Helpers.Authenticate(), params[0]);
		// With a null short URL the full item URL is shared, so the delegate always receives
		// params[1] at least.
		if(shortUrl==null){
			shortUrl = params[1];
		}
		Log.d(TAG, "doInBackground: found short url " + shortUrl);
		return shortUrl;
	}
}
