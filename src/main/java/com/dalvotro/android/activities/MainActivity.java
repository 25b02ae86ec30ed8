/*
 * Shows the school's web pages in a WebView inside a navigation drawer, whose entries call back
 * into onElementClicked to load a section. onCreate loads either the URL saved before recreation
 * or the students or agenda URL with username and api_key appended, then registers a notification
 * receiver and starts a version check; onResume refreshes the unread chat badge. A WebViewClient
 * switches between loading, content and error layouts, hands map, mail, phone and outside links to
 * other apps, and adds credentials to school links that lack them. A WebChromeClient routes web
 * file inputs to openChooser or onFileChooser, which store a callback that onActivityResult
 * answers and then clears.
 */
package com.dalvotro.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.dalvotro.android.BuildConfig;
import com.dalvotro.android.R;
import com.dalvotro.android.adapters.MenuAdapter;
import com.dalvotro.android.classes.APIUnreadMessages;
import com.dalvotro.android.classes.APIUrls;
import com.dalvotro.android.classes.APIVersion;
import com.dalvotro.android.listeners.MenuListener;
import com.dalvotro.android.listeners.WebAppInterface;
import com.dalvotro.android.notifications.FirebaseMessagingService;
import com.dalvotro.android.services.UpdateService;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.utils.Utils;
import com.dalvotro.android.webservices.WebServices;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements MenuListener {

    /**
     * Canonical name gives a unique prefix for the saved-state key below, so it cannot collide
     * with keys written by superclasses.
     */
    private static final String TAG = MainActivity.class.getCanonicalName();
    private static final String ORIENTATION_CHANGE_ACTION_KEY = TAG + ":OrientationChangeAction";
    /**
     * Request code shared by both pickers; onActivityResult ignores results carrying any other
     * code.
     */
    private static int FILECHOOSER_RESULTCODE = 808;
    private DrawerLayout mDrawerLayout;
    private ListView menu_list;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    /**
     * Set just before a load started from the menu or settings, then consumed by onPageFinished,
     * which wipes the back stack so Back cannot return into the previous section.
     */
    private boolean clearHistory = false;
    /**
     * True while the finished page's URL contains "chat"; onPrepareOptionsMenu reads it to decide
     * whether the refresh action is shown.
     */
    private boolean showRefreshMenu = false;
    /**
     * Once preventReopen becomes true nothing resets it for this activity instance, so the drawer
     * is no longer opened automatically on resume.
     */
    private boolean preventReopen, userIsAdmin = false;
    private MenuAdapter adapter;
    /**
     * Pending WebView file callbacks; onActivityResult answers mUploadMessage if set, otherwise
     * mUploadMessageArray, and clears both afterwards.
     */
    private ValueCallback<Uri[]> mUploadMessageArray;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Camera output target; used as the picked file when the picker returns OK with no intent, as
     * camera apps that write to EXTRA_OUTPUT may do.
     */
    private Uri mCapturedImageURI;
    /**
     * Set only by openChooser so the onResume that follows the picker keeps the drawer closed;
     * onResume resets it after folding it into preventReopen.
     */
    private boolean selectPicker;
    private WebView webView;
    /**
     * Horizontal position recorded at ACTION_DOWN by the touch listener and reused for later
     * events of the same gesture.
     */
    private float m_downX;
    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Opening the drawer rebuilds the menu so badges are current; both callbacks invalidate
        // the options menu so it is prepared again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                refreshMenu();
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        webView = findViewById(R.id.webview);
        loadingLayout = findViewById(R.id.loading_layout);
        SpinKitView loadingSpin = findViewById(R.id.loading_progressbar);
        TextView loadingText = findViewById(R.id.loading_text);
        loadingSpin.setColor(Utils.getPrimaryColor(this));
        loadingText.setTextColor(Utils.getPrimaryColor(this));

        errorLayout = findViewById(R.id.error_layout);
        Button errorButton = findViewById(R.id.error_reload);

        errorButton.setOnClickListener((v) -> {
            if (webView != null) {
                // Reloads through JavaScript on the current page; if nothing has loaded yet, this
                // does nothing useful.
                webView.loadUrl("javascript:window.location.reload( true )");
            }
        });

        // Clients, JavaScript bridge and settings must be in place before the first loadUrl below.
        configWebview();
        prepareToolbar(null);
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        Preferences prefs = new Preferences(this);
        APIUrls urls = prefs.readAPIUrls();
        String username = prefs.read("username");
        String apiKey = prefs.read("api_key");
        // Comparing from the literal side means a missing role simply yields false.
        userIsAdmin = "admin".equals(prefs.read("role"));

        // After recreation only the saved URL is loaded; if it was null, no page is loaded and
        // preventReopen stays false, so the drawer opens.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString(ORIENTATION_CHANGE_ACTION_KEY);
            if (url != null) {
                webView.loadUrl(url);
                preventReopen = true;
            }
        } else {
            // Students takes precedence over agenda; if both are empty nothing loads. Credentials
            // are percent-encoded, so a username "a b" is sent as a%20b.
            if (!urls.getStudents().isEmpty()) {
                webView.loadUrl(urls.getStudents() + "?username=" + Uri.encode(username) + "&api_key=" + Uri.encode(apiKey));
            } else if (!urls.getAgenda().isEmpty()) {
                webView.loadUrl(urls.getAgenda() + "?username=" + Uri.encode(username) + "&api_key=" + Uri.encode(apiKey));
            }
        }

        menu_list = findViewById(R.id.left_drawer);
        adapter = new MenuAdapter(this, userIsAdmin);

        menu_list.setAdapter(adapter);

        // preventReopen can only be true here when a saved URL was restored.
        if (preventReopen) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }

        // Paired with unregisterReceiver in onDestroy; removing either side leaks or throws.
        registerReceiver(mNotificationReceived, new IntentFilter(FirebaseMessagingService.NOTIFICATIONRECEIVED));

        FirebaseMessagingService.updateDeviceTokenIfNecessary(this);

        getAppVersion();
    }

    /**
     * Every path hides the progress dialog shown first: immediately when credentials are missing,
     * otherwise in success or failure.
     */
    private void getAppVersion() {
        showProgressDialog(getString(R.string.loading));
        Preferences prefs = new Preferences(this);
        String username = prefs.read("username");
        String apiKey = prefs.read("api_key");

        if (!username.isEmpty() && !apiKey.isEmpty()) {
            new WebServices(this)
                    .getService(prefs.read("school_domain"))
                    .getVersions(username, apiKey, new Callback<APIVersion>() {
                        @Override
                        public void success(APIVersion apiVersion, Response response) {
                            MainActivity.this.hideProgressDialog();

                            // The minimum check comes first, so a version below both thresholds
                            // gets the dialog that cannot be skipped.
                            if (apiVersion.isBelowMinimumVersion()) {
                                Utils.logwtf(this, "The app is below minimum version");
                                String message = MainActivity.this.getString(R.string.version_update_min);
                                showUpdateModal(message, false, apiVersion.getStoreLink());
                            } else if (apiVersion.isBelowSuggestedVersion()) {
                                Utils.logwtf(this, "The app is below suggested version");
                                String message = MainActivity.this.getString(R.string.version_update_suggested);
                                showUpdateModal(message, true, apiVersion.getStoreLink());
                            } else {
                                Utils.logwtf(this, "The app is updated");
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Utils.logwtf(getBaseContext(), "Failed to get Application version");
                            MainActivity.this.hideProgressDialog();
                        }
                    });
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Sums unread counts over all returned objects into the "badge_chat" preference and rebuilds
     * the menu; for counts 2, 0 and 5 it stores 7. Without credentials no request is made, and on
     * failure the stored badge stays as it was.
     */
    private void getCountMessages() {
        Preferences prefs = new Preferences(this);
        String username = prefs.read("username");
        String apiKey = prefs.read("api_key");

        if (!username.isEmpty() && !apiKey.isEmpty()) {
            new WebServices(this)
                    .getService(prefs.read("school_domain"))
                    .getCountMessages(username, apiKey, new Callback<APIUnreadMessages>() {
                        @Override
                        public void success(APIUnreadMessages unreadMessages, Response response) {

                            // An empty list stores 0, so an older badge value is cleared.
                            if (!unreadMessages.getObjects().isEmpty()) {
                                int unread = 0;
                                for (int i = 0; i < unreadMessages.getObjects().size(); i++) {
                                    unread += unreadMessages.getObjects().get(i).getUnreadMessages();

                                }
                                prefs.writeInteger("badge_chat", unread);
                            } else {
                                prefs.writeInteger("badge_chat", 0);
                            }

                            refreshMenu();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Utils.logwtf(getBaseContext(), "Failed to get Messages Count");
                        }
                    });
        }
    }

    /**
     * Listeners are attached after show() because getButton returns the buttons only once the
     * dialog exists; a listener set directly on the Button replaces the dialog's auto-dismiss, so
     * a forced update leaves the dialog open after the store opens.
     */
    private void showUpdateModal(String message, boolean skippable, final String storeUrl) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.version_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.version_dialog_update_btn, null)
                .setNegativeButton(R.string.version_dialog_cancel_btn, null)
                .setCancelable(false)
                .create();

        alertDialog.show();

        Button buttonOK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOK.setOnClickListener((v) -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
            if (skippable) {
                alertDialog.dismiss();
            }
        });

        // With skippable false the cancel button is disabled and setCancelable(false) blocks Back
        // and outside taps, so the dialog cannot be closed.
        Button buttonCancel = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonCancel.setEnabled(skippable);
    }

    /**
     * A result other than OK passes null to the callback, which tells the WebView the chooser
     * ended with no file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                result = intent == null ? mCapturedImageURI : intent.getData();
            }

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
            } else if (mUploadMessageArray != null) {

                // Data string wins over clip data; picking three files that arrive only as clip
                // data yields an array of three. With no intent the camera URI is used, and any
                // exception yields null.
                Uri[] results = null;
                try {
                    if (intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        } else if (clipData != null && clipData.getItemCount() > 0) {
                            int numSelectedFiles = clipData.getItemCount();
                            results = new Uri[numSelectedFiles];
                            for (int i = 0; i < numSelectedFiles; i++) {
                                results[i] = clipData.getItemAt(i).getUri();
                            }
                        }
                    } else {
                        if (mCapturedImageURI != null && result != null) {
                            results = new Uri[]{result};
                        }
                    }
                } catch (Exception e) {
                    results = null;
                }

                mUploadMessageArray.onReceiveValue(results);
            }

            // Both are cleared so the next chooser starts with no stale callback.
            mUploadMessage = null;
            mUploadMessageArray = null;
        }
    }

    /**
     * Only chat pages are reloaded, so new messages appear without disturbing other sections.
     */
    @Override
    protected void onNotificationReceived() {
        if (webView != null && webView.getUrl() != null && webView.getUrl().contains("chat")) {
            webView.reload();
        }

        super.onNotificationReceived();
    }

    /**
     * Rebuilds the menu so badges change, then runs the activity's notification handling.
     */
    private BroadcastReceiver mNotificationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logwtf(getBaseContext(), "Received Broadcast: notificationreceived");
            refreshMenu();
            onNotificationReceived();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Clearing first discards what onCreateOptionsMenu inflated; the refresh item is inflated
     * again only while showRefreshMenu is true.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (showRefreshMenu) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // A refresh still falls through to super, which returns false for this item.
        if (item.getItemId() == R.id.action_refresh) {
            if (webView != null) {
                webView.reload();
            }
        }
        // Handle action bar actions click
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();

        // start the background update service
        Intent mServiceIntent = new Intent(this, UpdateService.class);
        // Runs on every creation, including recreation after rotation, so the service is started
        // each time.
        MainActivity.this.startService(mServiceIntent);
    }

    /**
     * Called from onPageFinished with the finished URL; invalidating makes the framework call
     * onPrepareOptionsMenu again.
     */
    private void changeMenu(String url) {
        showRefreshMenu = url.contains("chat");
        invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back first walks the WebView history; at its start the first Back opens the drawer and a
     * second Back, with the drawer open, leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            // For URLs containing '#', the page is reloaded after going back so it is rendered
            // again and not only moved to another fragment.
            if (webView.getUrl() != null && webView.getUrl().contains("#")) {
                webView.goBack();
                webView.reload();
            } else {
                webView.goBack();
            }
        } else {
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Replaces the adapter instead of notifying the old one, so the list is rebuilt from scratch
     * with the current admin flag.
     */
    private void refreshMenu() {
        adapter = new MenuAdapter(this, userIsAdmin);
        menu_list.setAdapter(adapter);
    }

    @Override
    public void onElementClicked(String url) {
        boolean connected = Utils.isNetworkAvailable(this);

        // Loads only a non-empty URL, when online and different from the current page; the same
        // URL or a null URL just closes the drawer.
        if (url != null && !url.isEmpty() && connected && !url.equals(webView.getUrl())) {
            clearHistory = true;
            webView.loadUrl(url);
        } else if (!connected) {
            showNotification(R.string.no_internet);
        }

        mDrawerLayout.closeDrawers();

    }

    /**
     * clearHistory is set before the reload, so when the reloaded page finishes the back stack is
     * wiped.
     */
    @Override
    public void onSettingsPressed() {
        clearHistory = true;
        webView.reload();
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNotificationReceived);
        super.onDestroy();
    }

    /**
     * Saves the current URL, which can be null before any page has loaded; onCreate then loads
     * nothing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String url = webView.getUrl();
        outState.putString(ORIENTATION_CHANGE_ACTION_KEY, url);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // preventReopen is sticky: after returning once from a picker started by openChooser,
        // selectPicker makes it true and the drawer stays closed on later resumes too.
        preventReopen = preventReopen || selectPicker;
        if (!preventReopen) {
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }

        selectPicker = false;
        // Refreshes the chat badge on every resume.
        getCountMessages();
    }

    /**
     * JavaScript is required by the pages and by the AndroidInterface bridge; file access is off
     * while content access stays on for content URIs. Remote debugging follows the debug flag of
     * the build.
     */
    private void configWebview() {
        webView.setWebViewClient(getOldWebviewClient());
        webView.setWebChromeClient(getModernWebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLongClickable(true);
        webView.setHapticFeedbackEnabled(false);
        webView.addJavascriptInterface(new WebAppInterface(this), "AndroidInterface");
        // Downloads are handed to whichever app handles ACTION_VIEW for the URL instead of being
        // saved by the WebView.
        webView.setDownloadListener(((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }));

        webView.setOnTouchListener(getOnTouchListener());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.addJavascriptInterface(new WebAppInterface(this), "AndroidInterface");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
    }

    // Pins the horizontal touch position to where the gesture started
    private View.OnTouchListener getOnTouchListener() {
        // Returning false lets the WebView still handle each event; since x stays at its down
        // value, only vertical movement has an effect, so a move from x=120 to x=300 is reported
        // at 120.
        return (v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_downX = event.getX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    event.setLocation(m_downX, event.getY());
                    break;
                case MotionEvent.ACTION_BUTTON_PRESS:
                    v.performClick();
                    break;
            }
            return false;
        };
    }

    /**
     * Tracks page loads to drive the loading, content and error layouts, the refresh action,
     * history clearing and link routing.
     */
    private WebViewClient getOldWebviewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each load starts with the loading layout; chat pages also refresh the unread
                // count.
                showWebviewLoading();

                if (url.contains("/chat/")) {
                    getCountMessages();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When offline the loading layout stays up unless an error callback switches to
                // the error layout.
                boolean connected = Utils.isNetworkAvailable(MainActivity.this);
                if (connected) {
                    showWebviewContent();
                }

                if (url.contains("chat")) {
                    // Passing true scrolls chat pages to their bottom, where the latest messages
                    // are.
                    view.pageDown(true);
                }

                // Clearing here, after the new page finished, leaves that page as the only history
                // entry.
                if (clearHistory) {
                    clearHistory = false;
                    view.clearHistory();
                }

                changeMenu(url);
                super.onPageFinished(view, url);
            }

            // Used on API levels before 23; any error it reports switches to the error layout.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showWebviewError();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures other than ERROR_IO show the error layout, so a failing
                // image or script does not hide a page that otherwise loaded.
                if (request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_IO) {
                    showWebviewError();
                }
            }

            // Map, mail and phone tests match substrings anywhere in the URL and run before the
            // school-host test, so they take priority over it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.logwtf(getBaseContext(), url);

                boolean containsMaps = url.contains("maps.google");
                boolean containsMail = url.contains("mailto:");
                boolean containsTel = url.contains("tel:");

                if (containsMaps) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (containsMail) {
                    // Only the recipient is taken from the mailto link; the subject is set to the
                    // school domain and the message/rfc822 type limits the targets to mail apps.
                    MailTo mmt = MailTo.parse(url);
                    Intent mail = new Intent(Intent.ACTION_SEND);
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{mmt.getTo()});
                    mail.putExtra(Intent.EXTRA_SUBJECT, Utils.getDomain(MainActivity.this));
                    mail.setType("message/rfc822");
                    startActivity(mail);
                    return true;
                } else if (containsTel) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (isSchoolUrl(url) && !url.contains("api_key") && !url.contains("username")) {
                    Preferences prefs = new Preferences(getBaseContext());
                    String username = prefs.read("username");
                    String apiKey = prefs.read("api_key");

                    String newURL = url;
                    try {
                        Uri.Builder builder = new Uri.Builder();
                        URI uri = new URI(url);

                        builder.scheme(uri.getScheme());
                        builder.encodedAuthority(uri.getRawAuthority());
                        builder.encodedPath(uri.getRawPath());
                        builder.encodedFragment(uri.getRawFragment());
                        builder.encodedQuery(uri.getRawQuery());
                        builder.appendQueryParameter("username", username);
                        builder.appendQueryParameter("api_key", apiKey);


                        newURL = builder.build().toString();
                    } catch (URISyntaxException e) {
                        Log.e(TAG, e.getMessage(), e);
                        e.printStackTrace();
                    }

                    view.loadUrl(newURL);
                    return true;
                } else if (!isSchoolUrl(url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    return true;
                } else {
                    // Reached only by school URLs that already carry credentials, which the
                    // WebView loads itself.
                    return false;
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                handler.proceed("HTTP_AUTH_USER_PLACEHOLDER", "HTTP_AUTH_PASSWORD_PLACEHOLDER");
            }
        };
    }

    private boolean isSchoolUrl(String url) {
        String domain = Utils.getDomain(MainActivity.this);
        String host = Uri.parse(url).getHost();
        if (domain == null || domain.isEmpty() || host == null) {
            return false;
        }
        domain = domain.toLowerCase();
        String domainHost = Uri.parse(domain.contains("://") ? domain : "http://" + domain).getHost();
        if (domainHost == null || domainHost.isEmpty()) {
            return false;
        }
        host = host.toLowerCase();
        return host.equals(domainHost) || host.endsWith("." + domainHost);
    }

    private WebChromeClient getModernWebChromeClient() {
        // All three openFileChooser overloads end in onFileChooser with a single-file callback;
        // onShowFileChooser goes to openChooser with the array callback.
        return new WebChromeClient() {
            void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                MainActivity.this.onFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // Returning true tells the WebView the app will invoke filePathCallback, which
            // onActivityResult or openChooser's catch block does.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                boolean isMultiple = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;

                MainActivity.this.openChooser(null, filePathCallback, "", isMultiple);
                return true;

            }
        };
    }

    /**
     * Prepares a timestamped camera file under the public Pictures folder, then starts a picker.
     * If the folder cannot be created, no picker is started.
     */
    private void onFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        try {
            String url = "";

            if (webView != null) {
                url = webView.getUrl();
            }

            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , "EvoStudyFolder");

            if (!imageStorageDir.exists()) {
                if (!imageStorageDir.mkdirs()) {
                    return;
                }
            }

            File file = new File(
                    imageStorageDir + File.separator + "IMG_"
                            + System.currentTimeMillis() + ".jpg");
            mCapturedImageURI = Uri.fromFile(file);

            // A null page URL throws here and is handled by the catch block, which answers the
            // callback with null.
            if (url.contains("pictures")) {
                // Offer the camera next to the image picker
                final Intent captureIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            } else {
                // Chose the canonical file picker
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(i, FILECHOOSER_RESULTCODE);
            }

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Exception:" + e,
                    Toast.LENGTH_LONG).show();
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    /**
     * Creates a MediaStore entry so the camera writes to a content URI; RELATIVE_PATH is only set
     * from Android Q, the first level that has that column.
     */
    private void openChooser(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgArray,
                             String acceptType, boolean isMultiple) {
        mUploadMessage = uploadMsg;
        mUploadMessageArray = uploadMsgArray;
        try {
            String url = "";

            if (webView != null) {
                url = webView.getUrl();
            }

            String displayName = String.format("IMG_%s.jpg", System.currentTimeMillis());
            String storagePath = Environment.DIRECTORY_PICTURES + "/Schooltivity";

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, storagePath);
            }

            mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Makes the next onResume keep the drawer closed after the picker returns.
            selectPicker = true;

            // Pages whose URL contains "pictures" get an image picker with the camera offered next
            // to it; all others get an any-type picker.
            if (url.contains("pictures")) {
                // Offer the camera next to the image picker
                final Intent captureIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Only this image branch sets EXTRA_ALLOW_MULTIPLE, so multiple selection is
                    // never requested from the any-type picker.
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
                }
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            } else {
                // Chose the canonical file picker
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(i, FILECHOOSER_RESULTCODE);
            }

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Exception:" + e,
                    Toast.LENGTH_LONG).show();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            if (mUploadMessageArray != null) {
                mUploadMessageArray.onReceiveValue(null);
            }
            mUploadMessage = null;
            mUploadMessageArray = null;
        }
    }

    private void showWebviewError() {
        showWebviewStatus(false, true);
    }

    private void showWebviewContent() {
        showWebviewStatus(false, false);
    }

    private void showWebviewLoading() {
        showWebviewStatus(true, false);
    }

    /**
     * Exactly one view is shown: loading wins over error, so (true, true) shows only the loading
     * layout, and the WebView is visible only when neither flag is set.
     */
    private void showWebviewStatus(boolean loading, boolean error) {
        errorLayout.setVisibility(!loading && error ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        webView.setVisibility((loading || error ? View.GONE : View.VISIBLE));
    }
}
