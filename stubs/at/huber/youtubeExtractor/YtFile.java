// Stand-in for the YouTube extractor's YtFile (the real library is not served here): keeps what the app builds.
package at.huber.youtubeExtractor;

public class YtFile {

    private final Format format;
    private final String url;

    public YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }
}
