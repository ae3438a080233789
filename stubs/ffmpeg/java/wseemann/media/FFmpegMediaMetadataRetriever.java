// Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (FFmpegMediaMetadataRetriever AAR, whose native FFmpeg code cannot load here): reads MP4 files with the pure-Java jcodec library.
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.TrakBox;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Gives the duration and rotation of an MP4 (H.264) video and the picture shown at a given time.
 * The file stays open from setDataSource until release or the next setDataSource.
 */
public class FFmpegMediaMetadataRetriever {

    /** Duration in milliseconds, as text. */
    public static final String METADATA_KEY_DURATION = "duration";
    /** Clockwise degrees (0, 90, 180 or 270) the video's pictures are turned when shown, as text. */
    public static final String METADATA_KEY_VIDEO_ROTATION = "rotate";
    /** Frame whose time is closest to the time asked for, key frame or not. */
    public static final int OPTION_CLOSEST = 3;

    private FileChannelWrapper channel;
    private MovieBox movie;
    private FrameGrab frameGrab;

    /**
     * Opens the video file at path and reads its header.
     *
     * @throws IllegalArgumentException if the file cannot be read as an MP4 movie
     */
    public void setDataSource(String path) throws IllegalArgumentException {
        release();
        try {
            channel = NIOUtils.readableChannel(new File(path));
            movie = MP4Util.parseMovieChannel(channel);
        } catch (IOException | RuntimeException e) {
            release();
            throw new IllegalArgumentException("cannot read video " + path + ": " + e, e);
        }
        if (movie == null) {
            release();
            throw new IllegalArgumentException("no movie header in " + path);
        }
    }

    /**
     * Headers are sent with network requests; a file path is read directly, so they are not used.
     */
    public void setDataSource(String path, Map<String, String> headers) throws IllegalArgumentException {
        setDataSource(path);
    }

    /**
     * Returns the value for key as text, or null when no video is set or the key is not one this
     * retriever reads.
     */
    public String extractMetadata(String key) {
        if (movie == null) {
            return null;
        }
        if (METADATA_KEY_DURATION.equals(key)) {
            return String.valueOf(movie.getDuration() * 1000 / movie.getTimescale());
        }
        if (METADATA_KEY_VIDEO_ROTATION.equals(key)) {
            TrakBox video = movie.getVideoTrack();
            if (video == null) {
                return null;
            }
            // The track header matrix is {a, b, u, c, d, v, x, y, w} with a = cos and b = sin of
            // the clockwise turn, in 16.16 fixed point.
            int[] matrix = video.getTrackHeader().getMatrix();
            long degrees = Math.round(Math.toDegrees(Math.atan2(matrix[1], matrix[0])));
            return String.valueOf((degrees + 360) % 360);
        }
        return null;
    }

    /**
     * Decodes the picture shown at timeUs microseconds. Only OPTION_CLOSEST is known here.
     *
     * @return the picture as it is stored (not turned by the rotation), or null when no video is
     * set or no picture can be decoded at that time
     */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (option != OPTION_CLOSEST) {
            throw new IllegalArgumentException("unknown option " + option);
        }
        if (channel == null) {
            return null;
        }
        try {
            if (frameGrab == null) {
                channel.setPosition(0);
                frameGrab = FrameGrab.createFrameGrab(channel);
            }
            Picture picture = frameGrab.seekToSecondPrecise(timeUs / 1000000.0).getNativeFrame();
            if (picture == null) {
                return null;
            }
            return toBitmap(picture);
        } catch (IOException | JCodecException | RuntimeException e) {
            return null;
        }
    }

    /** Closes the video file. */
    public void release() {
        if (channel != null) {
            NIOUtils.closeQuietly(channel);
        }
        channel = null;
        movie = null;
        frameGrab = null;
    }

    private static Bitmap toBitmap(Picture picture) {
        int width = picture.getWidth();
        Picture rgb = Picture.create(width, picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        // jcodec keeps each sample as a signed byte, value - 128, in R, G, B order.
        byte[] data = rgb.getPlaneData(0);
        int left = picture.getStartX();
        int top = picture.getStartY();
        int cropWidth = picture.getCroppedWidth();
        int cropHeight = picture.getCroppedHeight();
        int[] colors = new int[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            for (int x = 0; x < cropWidth; x++) {
                int i = ((top + y) * width + left + x) * 3;
                int r = data[i] + 128;
                int g = data[i + 1] + 128;
                int b = data[i + 2] + 128;
                colors[y * cropWidth + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
    }
}
