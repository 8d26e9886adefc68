// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

import java.util.Map;

public interface MobbSignDocumentFormSavedListener {
    void onDocumentFormSaved(Map<String, String> documentFormFields);
}
