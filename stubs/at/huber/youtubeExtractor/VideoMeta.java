// Stand-in for the YouTube extractor's VideoMeta (the real library is not served here): keeps what the app builds.
package at.huber.youtubeExtractor;

public class VideoMeta {

    private final String videoId;
    private final String title;

    public VideoMeta(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }
}
