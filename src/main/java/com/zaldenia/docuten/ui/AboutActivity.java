package com.zaldenia.docuten.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zaldenia.docuten.BuildConfig;
import com.zaldenia.docuten.R;

/**
 * Shows the app's name and version under a top bar whose back button closes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        ((TextView) findViewById(R.id.version_textview)).setText(BuildConfig.VERSION_NAME);
    }
}
