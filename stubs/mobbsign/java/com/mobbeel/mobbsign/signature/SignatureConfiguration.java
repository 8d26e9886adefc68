// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.signature;

/** Settings for the next signature: the signer's name recorded in the stamp. */
public class SignatureConfiguration {
    private String signerName;

    public void setSignerName(String signerName) { this.signerName = signerName; }

    public String getSignerName() { return signerName; }
}
