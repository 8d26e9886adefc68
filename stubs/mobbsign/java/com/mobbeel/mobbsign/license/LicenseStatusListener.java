// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.license;

import java.util.Date;

public interface LicenseStatusListener {
    void onLicenseStatusChecked(Date mobbSignInitializationDate, MobbSignLicenseResult result);
}
