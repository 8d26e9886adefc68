// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

import android.view.MotionEvent;

public interface SignatureBoxOnTouchListener {
    void onTouch(MotionEvent motionEvent, float signatureBoxLeft, float signatureBoxTop, float clearButtonLeft, float clearButtonTop);
}
