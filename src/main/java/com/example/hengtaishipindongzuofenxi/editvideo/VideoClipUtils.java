package com.example.hengtaishipindongzuofenxi.editvideo;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Cuts a part of an MP4 video into a new file without re-encoding it.
 */
public class VideoClipUtils {

    /**
     * Writes the part of src between startMs and endMs (milliseconds) to out. The start moves back
     * to the video's key frame at or before startMs, since the pictures after a key frame need it
     * to be decoded; every track is cut at the same times. out may be the same path as src.
     *
     * @throws Exception whose message starts with "clip failed" when src cannot be read, no part
     *                   of it lies between the two times, or out cannot be written
     */
    public static void clip(String src, String out, long startMs, long endMs) throws Exception {
        File outFile = new File(out);
        // Written beside out first, so a failed clip leaves no broken file at out and src can be
        // read to the end even when out is the same path.
        File tmpFile = new File(outFile.getParentFile(), outFile.getName() + ".clip");
        FileInputStream in = null;
        RandomAccessFile source = null;
        try {
            if (endMs <= startMs) {
                throw new IOException("the end " + endMs + " ms is not after the start " + startMs + " ms");
            }
            in = new FileInputStream(src);
            source = new RandomAccessFile(src, "r");
            Movie movie = MovieCreator.build(in.getChannel(), new FileRandomAccessSourceImpl(source), src);

            double startTime = startMs / 1000.0;
            double endTime = endMs / 1000.0;
            for (Track track : movie.getTracks()) {
                long[] syncSamples = track.getSyncSamples();
                if (syncSamples != null && syncSamples.length > 0) {
                    if (startTime * track.getTrackMetaData().getTimescale() >= track.getDuration()) {
                        throw new IOException("the start " + startMs + " ms is not before the end of the video");
                    }
                    startTime = syncSampleTimeAtOrBefore(track, startTime);
                    break;
                }
            }

            Movie clipped = new Movie();
            clipped.setMatrix(movie.getMatrix());
            for (Track track : movie.getTracks()) {
                long[] durations = track.getSampleDurations();
                double timescale = track.getTrackMetaData().getTimescale();
                long fromSample = -1;
                long toSample = 0;
                long ticks = 0;
                for (int i = 0; i < durations.length; i++) {
                    // Times are worked out from whole ticks each time, so no rounding adds up.
                    double time = ticks / timescale;
                    if (fromSample < 0 && time >= startTime) {
                        fromSample = i;
                    }
                    if (time < endTime) {
                        toSample = i + 1;
                    }
                    ticks += durations[i];
                }
                if (fromSample < 0 || toSample <= fromSample) {
                    throw new IOException("no " + track.getHandler() + " samples between "
                            + startMs + " ms and " + endMs + " ms");
                }
                clipped.addTrack(new ClippedTrack(track, fromSample, toSample));
            }

            Container container = new DefaultMp4Builder().build(clipped);
            FileOutputStream fos = new FileOutputStream(tmpFile);
            try {
                container.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            tmpFile.delete();
            throw new Exception("clip failed: " + e.getMessage(), e);
        } finally {
            if (in != null) {
                in.close();
            }
            if (source != null) {
                source.close();
            }
        }
        if (!tmpFile.renameTo(outFile)) {
            tmpFile.delete();
            throw new Exception("clip failed: cannot write " + out);
        }
    }

    /**
     * Returns the time in seconds of the last sync (key) sample of track that starts at or before
     * time, or of its first sync sample when none does.
     */
    private static double syncSampleTimeAtOrBefore(Track track, double time) {
        long[] syncSamples = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double result = -1;
        long ticks = 0;
        int next = 0;
        // Sync sample numbers count from 1 and are in ascending order.
        for (int i = 0; i < durations.length && next < syncSamples.length; i++) {
            if (syncSamples[next] == i + 1) {
                double sampleTime = ticks / timescale;
                if (result >= 0 && sampleTime > time) {
                    break;
                }
                result = sampleTime;
                next++;
            }
            ticks += durations[i];
        }
        return result;
    }
}
