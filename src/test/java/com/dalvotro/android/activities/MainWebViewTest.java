/*
 * Robolectric tests that drive MainActivity's WebView the way the browser engine would, without
 * loading real pages. Each test opens MainActivity as "teacher" through openMain and takes the
 * WebViewClient, WebChromeClient, download listener or JavaScript interface from the WebView's
 * shadow. It calls that object directly and checks the outcome: the next started intent, view
 * visibility, stored preferences, the clipboard or the latest toast. The choose helper plays a
 * page's file input and returns the picker intent, which each test then answers through
 * onActivityResult. The request and error helpers build the minimal objects that onReceivedError
 * needs.
 */
package com.dalvotro.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvotro.android.AppTest;
import com.dalvotro.android.R;
import com.dalvotro.android.listeners.WebAppInterface;
import com.dalvotro.android.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainWebViewTest extends AppTest {

    @Test
    public void linksGoToTheirAppsAndSchoolPagesGetTheCredentials() throws Exception {
        MainActivity main = openMain("teacher");
        WebView webView = main.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String school = server.getDomain();

        // An external map link is taken away from the WebView: true is returned and an ACTION_VIEW
        // intent is started. getNextStartedActivity consumes the intent it returns, so each later
        // check sees only the intent started after it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/?q=school"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // A mailto link becomes ACTION_SEND with the address as a one-element EXTRA_EMAIL array
        // and the school domain as the subject.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:head@school.test"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"head@school.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(school, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:600000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());

        // A school page requested without credentials is intercepted and reloaded in the same
        // WebView with the login appended. For example, domain + "/agenda/" becomes domain +
        // "/agenda/?username=teacher&api_key=" followed by the teacher's key from the server.
        assertTrue(client.shouldOverrideUrlLoading(webView, school + "/agenda/"));
        assertEquals(school + "/agenda/?username=teacher&api_key=" + server.users.get("teacher").apiKey,
                shadowOf(webView).getLastLoadedUrl());

        // Once the URL already carries username and api_key, false lets the WebView load it, so
        // the reload above does not intercept itself again. The key value "x" shows the key is not
        // compared at this step.
        assertFalse(client.shouldOverrideUrlLoading(webView, school + "/agenda/?username=teacher&api_key=x"));

        // Any other host is handed to an outside app as ACTION_VIEW, with the unchanged URL as the
        // intent data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://elsewhere.test/page"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/page", browser.getDataString());
        assertFalse(webView.getSettings().getAllowFileAccess());
    }

    @Test
    public void pageLoadingShowsLoadingThenPageOrErrorWithReload() throws Exception {
        MainActivity main = openMain("teacher");
        WebView webView = main.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View loading = main.findViewById(R.id.loading_layout);
        View error = main.findViewById(R.id.error_layout);
        // The chat badge is zeroed first, so the wait below can only end once starting the chat
        // page has written the new count of 5.
        new Preferences(main).writeInteger("badge_chat", 0);

        // onPageStarted hides the WebView and shows the loading layout until onPageFinished swaps
        // them back.
        client.onPageStarted(webView, server.getDomain() + "/chat/", null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // waitFor gives the badge update time to arrive after onPageStarted has returned.
        waitFor(() -> new Preferences(main).readInteger("badge_chat") == 5);

        client.onPageFinished(webView, server.getDomain() + "/chat/");
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Of these three errors, only code -2 on a main-frame request shows the error layout and
        // hides the WebView. Code -7 on the main frame and -2 on a subresource both leave the
        // layout hidden.
        client.onReceivedError(webView, request(true), error(-7));
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(webView, request(false), error(-2));
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(webView, request(true), error(-2));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // The reload button makes the WebView load a javascript: URL that forces a reload, and the
        // shadow records that URL as the last one loaded.
        main.findViewById(R.id.error_reload).performClick();
        assertEquals("javascript:window.location.reload( true )", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadOpensAViewerForItsUrl() throws Exception {
        MainActivity main = openMain("teacher");
        WebView webView = main.findViewById(R.id.webview);

        // The arguments are URL, user agent, content disposition, MIME type and length. Only the
        // URL reaches the viewer intent.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.getDomain() + "/files/report.pdf", "agent", "", "application/pdf", 10);

        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(server.getDomain() + "/files/report.pdf", viewer.getDataString());
    }

    @Test
    public void fileChooserOffersTheCameraOnPicturesAndHandsOnWhatIsPicked() throws Exception {
        MainActivity main = openMain("teacher");
        WebView webView = main.findViewById(R.id.webview);
        // The slot receives whatever the chooser callback delivers, through picked::set in choose.
        AtomicReference<Uri[]> picked = new AtomicReference<>();

        // On a page other than /pictures/, the picker is a plain ACTION_GET_CONTENT accepting any
        // type.
        Intent chooser = choose(main, webView, picked, "/agenda/");
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("*/*", chooser.getType());
        Uri file = Uri.parse("content://files/1");
        // The activity answers result 808 by passing the returned data URI to the page as a
        // one-element array.
        main.onActivityResult(808, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked.get());

        // On /pictures/ the picker is wrapped in ACTION_CHOOSER, with a camera capture intent
        // first among its initial intents.
        chooser = choose(main, webView, picked, "/pictures/");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent camera = (Intent) extra[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result carries no data intent, so the activity answers with the EXTRA_OUTPUT
        // URI it gave the camera.
        main.onActivityResult(808, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, picked.get());

        // For a multiple pick delivered as ClipData, every item's URI reaches the page in clip
        // order.
        choose(main, webView, picked, "/pictures/");
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://photos/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://photos/2")));
        several.setClipData(clip);
        main.onActivityResult(808, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{Uri.parse("content://photos/1"), Uri.parse("content://photos/2")}, picked.get());

        choose(main, webView, picked, "/pictures/");
        // Cancelling delivers null rather than an empty array. The non-null empty array that
        // choose stored first shows that the callback was really called.
        main.onActivityResult(808, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
    }

    @Test
    public void fileChooserBelowAndroid10OpensAndAFailedPreparationAnswersThePage() throws Exception {
        MainActivity main = openMain("teacher");
        WebView webView = main.findViewById(R.id.webview);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // Media store inserts now go to a provider that rejects relative_path, as the media store
        // of Android 9 and older does.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProviderBeforeAndroid10());

        // SDK_INT is changed through reflection and restored in finally, so a failed assertion
        // cannot leave Android 9 in place for later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // With SDK_INT at P, the chooser still opens against the provider that rejects
            // relative_path.
            assertEquals(Intent.ACTION_CHOOSER, choose(main, webView, picked, "/pictures/").getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Here the insert with the Android 10 column fails: no picker opens and the page gets no file
        choose(main, webView, picked, "/pictures/");
        // The failed preparation is reported as a toast starting with "Exception:". The page's
        // callback is answered with null, replacing the empty array that choose stored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception:"));
        assertNull(picked.get());
    }

    /** The media store of Android 9 and older, which has no relative_path column. */
    private static class MediaProviderBeforeAndroid10 extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * An insert without relative_path succeeds and returns the given URI with id 1 appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH))
                throw new IllegalArgumentException("Invalid column relative_path");
            return ContentUris.withAppendedId(uri, 1);
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pageCopiesAMessageToTheClipboard() throws Exception {
        MainActivity main = openMain("teacher");
        // The bridge that page scripts call is registered on the WebView under the name
        // "AndroidInterface".
        WebAppInterface page = (WebAppInterface) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("AndroidInterface");

        // This calls the bridge method the way page JavaScript would; the text becomes the primary
        // clip and the message_copied toast is shown.
        page.copyMessage("See you at nine");

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you at nine", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.message_copied), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the page, then the file chooser as the page's file input does; gives the picker's intent. */
    private Intent choose(MainActivity main, WebView webView, AtomicReference<Uri[]> picked, String page) {
        // The page is loaded first because the chooser's kind depends on the page open, /pictures/
        // or not, as the tests above show.
        webView.loadUrl(server.getDomain() + page);
        // Resetting to a non-null empty array lets callers tell a null answer apart from no answer
        // at all.
        picked.set(new Uri[0]);
        // The params ask for a single file with no accept types and no capture.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::set, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[0]; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        // Returns null when no activity was started for a result, as when preparation fails.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /**
     * Only isForMainFrame varies; the URL and the other fields are fixed.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("http://127.0.0.1/logo.png"); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "failed"; }
        };
    }
}
