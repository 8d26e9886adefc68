// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

import java.util.HashMap;

public interface MobbSignErrorOccurredListener {
    void onErrorOccurred(int error, HashMap<String, Object> extras);
}
