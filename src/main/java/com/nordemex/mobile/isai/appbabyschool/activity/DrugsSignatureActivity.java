/*
 * Lets the user draw a signature with a finger on a PadView added into the layout's frame, then
 * returns it to the caller. The header's right button, labelled done, and the clear button both go
 * to this activity's onClick: done encodes the current drawing and finishes with RESULT_OK, and
 * clear empties the path.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nordemex.mobile.isai.appbabyschool.R;

import java.io.ByteArrayOutputStream;

/**
 * A drawing pad for the parent's signature. Done returns the drawing as a Base64 PNG under
 * HAND_WRITTEN_SIGNATURE, or "" when nothing was drawn.
 */
public class DrugsSignatureActivity extends BaseActivity {

    public static final String HAND_WRITTEN_SIGNATURE = "HAND_WRITTEN_SIGNATURE";

    private PadView mPadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_signature);
        initView();
        setHeaderTitle(getString(R.string.drugs_signature_title));
        setHeaderRightBtnTitle(R.string.done);
        // Passing the activity itself makes onClick dispatch by view id; the back button keeps the
        // listener initView gave it.
        setHeaderRightBtnOnClickListener(this);
        mPadView = new PadView(this);
        ((FrameLayout) findViewById(R.id.drugs_signature_pad_fl)).addView(mPadView);
        findViewById(R.id.drugs_signature_clear_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_right_btn) {
            // RESULT_OK is set even when nothing was drawn; the caller tells that case apart by
            // the empty string.
            setResult(RESULT_OK, new Intent().putExtra(HAND_WRITTEN_SIGNATURE, mPadView.toBase64Png()));
            finish();
        } else if (view.getId() == R.id.drugs_signature_clear_btn) {
            mPadView.clear();
        } else {
            super.onClick(view);
        }
    }

    /** Draws the strokes the finger makes. */
    private static class PadView extends View {
        /**
         * One Path holds every stroke, so clear resets them all and onDraw redraws them in a
         * single call.
         */
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PadView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
            // The white background is also what draw() paints behind the strokes in the exported
            // bitmap, so the PNG is opaque.
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A touch-down starts a new stroke with moveTo; every later event, each move and the
            // lift alike, extends it with lineTo.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else {
                mPath.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the moves that follow the down keep arriving
            // here.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        void clear() {
            mPath.reset();
            invalidate();
        }

        String toBase64Png() {
            // The path is empty before any touch and after clear, which gives the empty string
            // instead of a blank image.
            if (mPath.isEmpty()) {
                return "";
            }
            // The bitmap is as large as the view on screen, so its size follows the device layout;
            // draw() paints the background and then onDraw's strokes into it.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        }
    }
}
