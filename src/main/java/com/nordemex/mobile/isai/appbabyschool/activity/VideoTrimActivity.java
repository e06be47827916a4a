/*
 * Shortens a video to a maximum length without re-encoding. On a background thread, trim reads the
 * duration and, when it is over the limit, copies every track's compressed samples up to the limit
 * into a new MPEG-4 file. The UI thread shows a progress dialog before the thread starts and, once
 * trim returns, closes it and finishes with the original file, the trimmed copy or a cancel. On
 * success the caller gets a file Uri as the result intent's data.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Returns the video at VIDEO_FILE_PATH, cut to its first TRIM_MAX_DURATION seconds (a copy in the
 * cache folder) when it is longer.
 */
public class VideoTrimActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("VIDEO_FILE_PATH");
        // Seconds to microseconds as a long: the default 300 gives 300,000,000 µs, and the
        // 1000000L literal keeps the product from overflowing an int.
        final long maxUs = getIntent().getIntExtra("TRIM_MAX_DURATION", 300) * 1000000L;
        showProgressDialog(R.string.processing);
        // Remuxing reads the whole file, so it runs off the main thread; the outcome goes back
        // through runOnUiThread, because the dialog, toast and finish belong on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = trim(path, maxUs);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (file == null) {
                            showToast(R.string.code_error_upload_file_fail);
                            setResult(RESULT_CANCELED);
                        } else
                            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                        finish();
                    }
                });
            }
        }).start();
    }

    private File trim(String path, long maxUs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // The metadata duration is a string in milliseconds; multiplying by 1000 puts it in
            // the same microseconds as maxUs.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();
            // A video no longer than the limit is returned as the original file, and no copy is
            // made.
            if (durationUs <= maxUs)
                return new File(path);
            // A name carrying the current time in the cache folder gives each trim its own output
            // file.
            File out = new File(Tool.getCacheDir(this), "trim_" + System.currentTimeMillis() + ".mp4");
            extractor.setDataSource(path);
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            // Every track is selected and added, video and audio alike; tracks maps each extractor
            // track index to the muxer's index for that track.
            for (int i = 0; i < tracks.length; i++) {
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
            }
            // The source's rotation metadata is carried over as an orientation hint, which must be
            // set before start.
            if (rotation != null)
                muxer.setOrientationHint(Integer.parseInt(rotation));
            muxer.start();
            // A buffer of 1 << 20 = 1,048,576 bytes holds one compressed sample at a time.
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // getSampleTrackIndex returns -1 once every sample has been read; continue still runs
            // advance, so samples past the limit are skipped while the read carries on to the end.
            for (int track; (track = extractor.getSampleTrackIndex()) >= 0; extractor.advance()) {
                if (extractor.getSampleTime() > maxUs)
                    continue;
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                info.presentationTimeUs = extractor.getSampleTime();
                // The extractor's sync flag becomes the muxer's key-frame flag, so the copy keeps
                // its seek points.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[track], buffer, info);
            }
            muxer.stop();
            return out;
        } catch (Exception e) {
            // Any failure, from a missing duration to a muxer error, makes trim return null, which
            // the UI thread turns into a toast and a cancel.
            e.printStackTrace();
            return null;
        } finally {
            // Release runs on every path, including the early return of the original file.
            extractor.release();
            if (muxer != null)
                muxer.release();
        }
    }
}
