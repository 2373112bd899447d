/*
 * Pairs an audio YtFile and a video YtFile with a height.
 */
package com.tordaza.tordaza.Models;

import at.huber.youtubeExtractor.YtFile;

public class YtFragmentedVideo
{
    public YtFile audioFile;
    public YtFile videoFile;
    public int height;
}
