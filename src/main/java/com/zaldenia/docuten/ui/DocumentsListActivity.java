/*
 * Shows the signed-in user's documents in three tabs, PENDING, WAITING and ENDED, each filled by a
 * WebServiceManager request that sends the stored token and the tab's tag. A tab change, the
 * refresh button, a swipe, onResume and a signing result all go through launchListWebService. Its
 * callbacks either rebuild the ListView adapter in onDocumentRetrieved or show an error dialog.
 * Expanding a row fetches that document's detail, writes it into the row's DocumentDetail and
 * records the id in documentsCache, which is emptied whenever the list is rebuilt. A side drawer
 * holds links, the version name and logout, and a row's sign or view action opens
 * MobbSignViewActivity for a result.
 */
package com.zaldenia.docuten.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldenia.docuten.R;
import com.zaldenia.docuten.Utils;
import com.zaldenia.docuten.adapter.DocumentsAdapter;
import com.zaldenia.docuten.api.RestClient;
import com.zaldenia.docuten.api.WebServiceManager;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.api.vo.DocumentDetail;
import com.zaldenia.docuten.api.vo.request.GetDocumentRequest;
import com.zaldenia.docuten.api.vo.response.GetDocumentDetailResponse;
import com.zaldenia.docuten.api.vo.response.GetDocumentResponse;
import com.zaldenia.docuten.listener.OnDocumentClickListener;
import com.zaldenia.docuten.listener.OnExpandableDetailListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both listeners the adapter calls back: it is passed twice as `this` when
 * onDocumentRetrieved builds DocumentsAdapter, once for row expansion and once for the sign or
 * view action.
 */
public class DocumentsListActivity extends BaseActivity implements OnExpandableDetailListener,
        OnDocumentClickListener {

    // Tab IDs
    private static final String PENDING_TAB = "PENDING";
    /**
     * Each tag both names a tab and is the value passed to GetDocumentRequest, so the tab the user
     * sees decides which document state is requested from the service.
     */
    private static final String WAITING_TAB = "WAITING";
    private static final String ENDED_TAB = "ENDED";

    /**
     * Kept in step by the drawer listener below, so the menu button can toggle the drawer open or
     * closed without querying the layout.
     */
    private boolean isDrawerOpen = false;
    // The Document data cache
    private Map<String, GetDocumentDetailResponse.Data> documentsCache = new HashMap<>();

    /**
     * Mirrors the three tab tags; the current value is handed to each new adapter so rows can be
     * drawn for the state of the tab they came from.
     */
    public enum DocState {
        PENDING, WAITING, ENDED
    }

    /**
     * Set by launchListWebService just after it issues a request, and read by onDocumentRetrieved
     * when the response builds the adapter.
     */
    DocState docState = DocState.PENDING;
    private DocumentsAdapter adapter;
    /**
     * Row index shared between onExpandableDetail and updateDocumentWithDetails; it tells the
     * detail callback which adapter item to fill in.
     */
    private int detailPosition;
    private DrawerLayout drawerLayout;
    private TabHost tabs;
    private SwipeRefreshLayout swipeLayout;
    WebServiceManager webServiceManager;
    /**
     * Last state tag taken from the launching intent or from a returned result, used to pick the
     * tab to reload.
     */
    String stDocState = null;
    String username = null;
    String token = null;
    /**
     * Default shared preferences; onCreate, onResume and setupUserConfigurations read credentials
     * and the logo path from it.
     */
    SharedPreferences prefs;

    /**
     * Wires the views, the drawer, the three tabs and their listeners; the first list load is left
     * to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_list);

        inflateProgress();

        // Create the Web service manager
        RestClient client = new RestClient(getBaseContext());
        // One manager with its RestClient serves every list and detail request made from this
        // screen.
        webServiceManager = new WebServiceManager(getBaseContext(), client);

        // Get user and token
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values are null when no login has been stored, which the check further down turns
        // into a logout.
        username = prefs.getString(KEY_USERNAME, null);
        token = prefs.getString(KEY_TOKEN, null);

        // Get the version name
        String versionName = "";
        // If the package lookup fails, versionName keeps its initial value and the version label
        // shows it unchanged.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Set swipe listener
        swipeLayout = findViewById(R.id.pullToRefresh);
        // A swipe reloads the current tab with showLoading false, because the swipe layout draws
        // its own spinner; both callbacks stop it with setRefreshing(false).
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String tabTag = tabs.getCurrentTabTag();
                if (tabTag != null) {
                    launchListWebService(tabTag, false);
                }
            }
        });

        // NavigationDrawer
        drawerLayout = findViewById(R.id.drawer_layout);
        // Only the open and closed events matter here; they keep isDrawerOpen current for the menu
        // button.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        //Button for opening the drawer
        ImageButton menuButton = findViewById(R.id.btn_menu);
        // Closes the drawer when it is open and opens it otherwise, always on the start edge.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDrawerOpen) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        // Button for Legal Warnings
        Button legalWarnings = findViewById(R.id.legal_warning_button);
        legalWarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/es/aviso-legal/"));
                startActivity(i);
            }
        });
        // Button for Privacy Policy
        Button privacyPolicyButton = findViewById(R.id.privacy_policy_button);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/es/politica-de-privacidad/"));
                startActivity(i);
            }
        });
        // Button for Logout
        Button logoutButton = findViewById(R.id.btn_logOut);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        // Text for the version
        TextView versionText = findViewById(R.id.version_textview);
        // The version name from the package info appears in the drawer.
        versionText.setText(versionName);

        // Validate if the user is logged in
        if (username == null || token == null) {
            logout();
        }
        // Set the click listener for the refresh button
        ImageButton refreshButton = findViewById(R.id.btn_refresh);
        // Unlike the swipe, the button reloads with the progress view shown.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tabTag = tabs.getCurrentTabTag();
                if (tabTag != null) {
                    launchListWebService(tabTag, true);
                }
            }
        });
        // Create the tabs
        createTabs();
        // The listener is attached only after the tabs exist, so adding them in createTabs sends
        // no request; afterwards every tab change reloads that tab with the progress view.
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override public void onTabChanged(String tabId) {
                launchListWebService(tabId, true);
            }
        });

        // Applies the stored logo after the rest of the layout is ready.
        setupUserConfigurations();
    }

    /**
     * Gather the user's configuration and apply it.
     */
    private void setupUserConfigurations() {
        // The path is read from preferences; when it is absent the layout's own logo stays.
        String logoPath = prefs.getString(KEY_LOGO_LOCAL_PATH, null);
        if (logoPath != null) {
            Log.d(TAG, "Logo path = " + logoPath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap logoBmp = BitmapFactory.decodeFile(logoPath, opts);
            // decodeFile returns null for a missing or unreadable file, in which case the default
            // image is kept.
            if (logoBmp != null) {
                ImageView logo = findViewById(R.id.app_logo);
                logo.setImageBitmap(logoBmp);
            }
        }
    }

    /**
     * Creates the Tabs header
     */
    private void createTabs() {
        tabs = findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById must have setup() called before tabs can be added.
        tabs.setup();

        tabs.addTab(getTab(PENDING_TAB, R.id.pending_tab, R.string.pending, R.drawable.tab_ic_pending));
        tabs.addTab(getTab(WAITING_TAB, R.id.waiting_tab, R.string.waiting, R.drawable.tab_ic_waiting));
        tabs.addTab(getTab(ENDED_TAB, R.id.ended_tab, R.string.ended, R.drawable.tab_ic_ended));

        // Hides the strip drawn under the tab headers.
        tabs.getTabWidget().setStripEnabled(false);

    }

    private TabHost.TabSpec getTab(String tabTag, int contentId, int title, int icon) {
        // The spec's tag is what getCurrentTabTag returns later and what the switch in
        // launchListWebService matches.
        TabHost.TabSpec tab = tabs.newTabSpec(tabTag);
        tab.setContent(contentId);

        // Inflated with the tab widget as parent for layout parameters but not attached;
        // setIndicator hands the view to the TabHost.
        View header = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabs.getTabWidget(), false);
        TextView tv = header.findViewById(R.id.title);
        tv.setText(title);
        ImageView iv = header.findViewById(R.id.icon);
        iv.setImageResource(icon);

        tab.setIndicator(header);
        return tab;
    }

    /**
     * Calls the WebService to obtain the document list.
     *
     * @param tabTag The Tag for the tab
     * @param showLoading if true the show the progress loading
     */
    private void launchListWebService(String tabTag, boolean showLoading) {
        // The progress view is shown only when asked; the swipe path passes false.
        if (showLoading) {
           showProgress();
        }

        // Each known tag issues the same request with its own tag and sets docState to match; any
        // other tag sends nothing but still reaches setCurrentTabByTag.
        switch (tabTag) {
            case PENDING_TAB:
                GetDocumentRequest getPendingDocsRequest = new GetDocumentRequest(PENDING_TAB);
                webServiceManager.getDocument(token,
                        getPendingDocsRequest,
                        new WebServiceManager.onGetDocumentCallback() {
                            @Override
                            public void onGetDocumentSuccess(GetDocumentResponse response) {
                                onDocumentRetrieved(response);
                                // The failure callback hides progress inside
                                // documentReceivedFailed, so the view is hidden on both outcomes.
                                hideProgress();
                                swipeLayout.setRefreshing(false);
                            }

                            @Override
                            public void onGetDocumentFailure(GetDocumentResponse response) {
                                documentReceivedFailed(response);
                                swipeLayout.setRefreshing(false);
                            }
                        });
                // Assigned after the request is issued, so onDocumentRetrieved builds the adapter
                // with whatever docState holds when the response is handled.
                docState = DocState.PENDING;
                break;
            case WAITING_TAB:
                GetDocumentRequest getWaitingDocsRequest = new GetDocumentRequest(WAITING_TAB);
                webServiceManager.getDocument(token,
                        getWaitingDocsRequest,
                        new WebServiceManager.onGetDocumentCallback() {
                            @Override
                            public void onGetDocumentSuccess(GetDocumentResponse response) {
                                onDocumentRetrieved(response);
                                hideProgress();
                                swipeLayout.setRefreshing(false);
                            }

                            @Override
                            public void onGetDocumentFailure(GetDocumentResponse response) {
                                documentReceivedFailed(response);
                                swipeLayout.setRefreshing(false);
                            }
                        });
                docState = DocState.WAITING;
                break;
            case ENDED_TAB:
                GetDocumentRequest getEndedDocsRequest = new GetDocumentRequest(ENDED_TAB);
                webServiceManager.getDocument(token,
                        getEndedDocsRequest,
                        new WebServiceManager.onGetDocumentCallback() {
                            @Override
                            public void onGetDocumentSuccess(GetDocumentResponse response) {
                                onDocumentRetrieved(response);
                                hideProgress();
                                swipeLayout.setRefreshing(false);
                            }

                            @Override
                            public void onGetDocumentFailure(GetDocumentResponse response) {
                                documentReceivedFailed(response);
                                swipeLayout.setRefreshing(false);
                            }
                        });
                docState = DocState.ENDED;
                break;
        }

        // Keeps the selected tab in line with the list being loaded, for calls that come from
        // onResume or onActivityResult with a tag from an intent.
        tabs.setCurrentTabByTag(tabTag);
    }

    private void documentReceivedFailed(GetDocumentResponse response) {
        // Shows the server's error text when it is non-empty, otherwise the generic
        // unexpected-error string.
        hideProgress();
        // There was an error retrieving the documents
        if (response.getErrorMessage() != null && !response.getErrorMessage().equals("")) {
            // There is an explanation
            showFragmentDialog(response.getErrorMessage());
        } else {
            // Display a generic message
            showFragmentDialog(R.string.error_unexpected);
        }
    }

    /**
     * Updates the list with the Documents retrieved
     *
     * @param response The webservice response
     */
    public void onDocumentRetrieved(GetDocumentResponse response) {
        // Every successful load replaces the whole adapter rather than updating the old one.
        ListView lst = findViewById(R.id.lst_documents);

        // Build the new documents list
        List<Document> wsDocList = response.getData().getDocuments();
        // Each Document is wrapped in a fresh DocumentDetail, so details fetched for the previous
        // list are not carried over.
        List<DocumentDetail> docList = new ArrayList<>();
        for (Document doc : wsDocList) {
            docList.add(new DocumentDetail(doc));
        }

        // Create a new adapter
        adapter = new DocumentsAdapter(this, docList, docState, this, this, username);

        // Set the adapter
        lst.setAdapter(adapter);
        // The empty view is shown in place of the list when the response has no documents.
        lst.setEmptyView(findViewById(R.id.empty_view));

        // Clean the cache
        documentsCache.clear();
    }

    /**
     * Called when the document detail is retrieved. It gather the data received and updates the
     * document and the cache
     *
     * @param response The webservice response
     */
    public void onDocumentDetailRetrieved(GetDocumentDetailResponse response) {
        // The row is updated before the id is cached, and the cache key comes from the response's
        // public id.
        updateDocumentWithDetails(response);
        documentsCache.put(response.getData().getPublicId(), response.getData());
    }

    /**
     * Updates the document detail
     *
     * @param response
     *              The webservice response
     */
    private void updateDocumentWithDetails(GetDocumentDetailResponse response) {
        // The detail goes into the row that detailPosition names: the callback sets it to the row
        // this request was made for, even if another row was expanded since.
        DocumentDetail doc = (DocumentDetail) adapter.getItem(detailPosition);
        // Copies nine detail fields onto the list item; updateDocumentWithDetails writes them in
        // place, so the adapter keeps the same object.
        doc.setHistory(response.getData().getHistory());
        doc.setMessages(response.getData().getMessages());
        doc.setOwner(response.getData().getOwner());
        doc.setSignatures_done(response.getData().getSignaturesDone());
        doc.setSignatures_total(response.getData().getSignaturesTotal());
        doc.setSigners(response.getData().getSigners());
        doc.setStatus_name(response.getData().getStatusName());
        doc.setStatus_code(response.getData().getStatusCode());
        doc.setThumbnail_url(response.getData().getThumbnailUrl());
        // Redraws the rows so the expanded one shows the new detail.
        adapter.notifyDataSetChanged();
    }

    // OnExpandableDetailListener Methods

    @Override
    public void onExpandableDetail(int position, Document doc, final View detailView) {
        // Recorded before the request; the success callback sets it again to this call's position
        // before the row is updated.
        detailPosition = position;
        // Check the cache
        if(!documentsCache.containsKey(doc.getPublic_id())) {
            showProgress();
            webServiceManager.getDocumentDetail(token, doc.getPublic_id(), new
                            WebServiceManager.onGetDocumentDetailCallback() {
                                @Override
                                public void onGetDocumentDetailSuccess(GetDocumentDetailResponse response) {
                                    // Resets the shared index to this request's row so the
                                    // response is written there even if another row was expanded
                                    // since.
                                    detailPosition = position;
                                    onDocumentDetailRetrieved(response);
                                    hideProgress();
                                }

                                @Override
                                public void onGetDocumentDetailFailure(GetDocumentDetailResponse response) {
                                    hideProgress();
                                    // There was an error retrieving the documents
                                    if (response.getErrorMessage() != null && !response.getErrorMessage().equals("")) {
                                        // There is an explanation
                                        showFragmentDialog(response.getErrorMessage());
                                    } else {
                                        // Display a generic message
                                        showFragmentDialog(R.string.error_unexpected);
                                    }
                                }
                            });
        }
    }

    // Activity Lifecycle Methods
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no intent leaves stDocState as it was.
        if (data != null) {
            stDocState = data.getStringExtra(EXTRA_DOC_STATE);
        }
        // RC_SIGN_NOW is only used when MobbSign was opened in sign mode. Only then, and with a
        // result other than RESULT_CANCELED, is the list reloaded, for the tab named in the
        // returned DOC_STATE extra.
        if (requestCode == RC_SIGN_NOW && resultCode != RESULT_CANCELED) {
            // When coming from Mobbsign with sth signed, refresh the list
            launchListWebService(stDocState, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get user and token
        username = prefs.getString(KEY_USERNAME, null);
        token = prefs.getString(KEY_TOKEN, null);
        // getIntent returns the intent that started the activity, so this extra, when present,
        // picks the tab on every resume.
        String value = getIntent().getStringExtra(EXTRA_DOC_STATE);
        stDocState = value;

        if (username == null || token == null) {
            logout();
        } else {
            // Without an extra the currently selected tab is reloaded.
            if (value == null) {
                launchListWebService(tabs.getCurrentTabTag(), true);
            } else {
                launchListWebService(value, true);
            }
        }
    }

    @Override
    public void onSignNowClick(int position, Document doc, Boolean signMode) {
        launchMobbSign(doc, signMode);
    }

    private void launchMobbSign(Document doc, Boolean signMode) {
        // With no connection the viewer is not opened and a connection error dialog appears.
        if (Utils.isInternetConnection(getApplicationContext())) {
            Intent myIntent = new Intent(DocumentsListActivity.this, MobbSignViewActivity.class);
            myIntent.putExtra(EXTRA_DOC, doc);
            myIntent.putExtra(EXTRA_SIGN_MODE, signMode);
            int requestCode;
            // Sign mode uses RC_SIGN_NOW and any other mode uses RC_VIEW. onActivityResult
            // refreshes the list only for RC_SIGN_NOW.
            if (signMode) {
                requestCode = RC_SIGN_NOW;
            } else {
                requestCode = RC_VIEW;
            }
            startActivityForResult(myIntent, requestCode);
        } else {
            // ERROR_CONNECTION is passed to showFragmentDialog in place of a server message.
            showFragmentDialog(ERROR_CONNECTION);
        }
    }

    private void showLogoutDialog() {
        // Shown as a DialogFragment under the tag "dialog" so the fragment manager owns it.
        DialogFragment newFragment = new LogoutDialogFragment();
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Public and static so the fragment manager can recreate it without an enclosing activity
     * instance.
     */
    public static class LogoutDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The themed context gives the AlertDialog the Holo light dialog look without an
            // action bar.
            Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            // OK casts getActivity() to DocumentsListActivity and calls logout, so this fragment
            // only works when shown from that activity.
            AlertDialog dialog = new AlertDialog.Builder(context).create();

            dialog.setTitle(R.string.dialog_logout_title);
            dialog.setMessage(getString(R.string.dialog_logout_msg));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((DocumentsListActivity)getActivity()).logout();
                }
            });
            // Cancel has an empty handler; the AlertDialog closes itself when the button is
            // pressed.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            return  dialog;
        }
    }
}
