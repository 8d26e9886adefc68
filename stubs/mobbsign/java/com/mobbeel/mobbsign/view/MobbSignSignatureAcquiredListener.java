// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

public interface MobbSignSignatureAcquiredListener {
    void onSignatureAcquired();
}
