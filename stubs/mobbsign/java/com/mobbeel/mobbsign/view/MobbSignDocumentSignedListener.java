// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

public interface MobbSignDocumentSignedListener {
    void onDocumentSigned(byte[] documentBinary, byte[] signatureBinary, Bitmap scaledBitmap, int page, Rect relativeRectangle);
}
