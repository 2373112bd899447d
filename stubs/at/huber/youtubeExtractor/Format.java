// Stand-in for the YouTube extractor's Format (the real library is not served here): keeps what the app builds.
package at.huber.youtubeExtractor;

public class Format {

    private final int itag;
    private final String ext;
    private final int height;
    private final int fps;
    private final boolean isDashContainer;

    public Format(int itag, String ext, int height, int fps, boolean isDashContainer) {
        this.itag = itag;
        this.ext = ext;
        this.height = height;
        this.fps = fps;
        this.isDashContainer = isDashContainer;
    }

    public int getItag() {
        return itag;
    }

    public String getExt() {
        return ext;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public boolean isDashContainer() {
        return isDashContainer;
    }
}
