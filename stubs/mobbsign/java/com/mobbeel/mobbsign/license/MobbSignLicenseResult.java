// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.license;

/** License check outcome; the stand-in always reports INVALID. */
public enum MobbSignLicenseResult { VALID, GRACE_PERIOD, INVALID }
