/*
 * Launches the platform sound recorder with a duration cap and relays the Uri it returns to the
 * caller as this screen's own result, or a cancel when there is none.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nordemex.mobile.isai.appbabyschool.R;

/** Hands the capture to the system's sound recorder, at most AUDIO_MAX_DURATION seconds, and returns its Uri. */
public class AudioRecordingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the recorder is already running and its result
        // still comes back to onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, AUDIO_MAX_DURATION);
            try {
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                // Starting throws when no installed app handles the record action; the screen then
                // closes without setting a result, which the caller receives as a cancel.
                showToast(R.string.no_recorder);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, as this screen starts only one request; a result
        // without a Uri is passed on as a cancel.
        if (resultCode == RESULT_OK && data != null && data.getData() != null)
            setResult(RESULT_OK, new Intent().setData(data.getData()));
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
