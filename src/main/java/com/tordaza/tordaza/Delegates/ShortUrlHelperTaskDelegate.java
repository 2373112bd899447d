package com.tordaza.tordaza.Delegates;

import android.net.Uri;

import com.tordaza.tordaza.Enumerations.ShareType;
import com.tordaza.tordaza.Models.TordaZaSection;

/**
 * Told by GetShortUrlAsyncTask once the short URL (or the story's own URL) is known.
 */
public interface ShortUrlHelperTaskDelegate {
    void TaskCompletionResult(String shortUrl, ShareType shareType, TordaZaSection item, Uri fileUri, String fileContentType, String chooserTitle);
}
