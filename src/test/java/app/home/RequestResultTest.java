/*
 * Checks how server replies and module pages are handled. It covers ActionResponseTask and
 * NotifyResponseTask fed JSON directly, the calendar permission flow from an event popup, the
 * WebViewClient states of WebFragment, and the image shown when a page has no data. Modules are
 * opened through TemplateRouter.openModuleWithRetry with a Code(0, 0) parent and both trailing
 * arguments 0, then read back with Host.page. Dialogs and toasts are read from Robolectric
 * shadows, which keep the latest one shown.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.mvgc.monavale.R;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Code;
import app.pages.TextPage;
import app.template.TemplateRouter;

@RunWith(RobolectricTestRunner.class)
public class RequestResultTest
{
    Context context;
    MainActivity main;

    @Before
    public void setUp() throws Exception
    {
        context = Host.install();
        main = Host.main(false);
    }

    /**
     * The result is cast to ModulePage, so open only suits templates whose page is a ModulePage.
     */
    ModulePage open(int templateId, int moduleId)
    {
        TemplateRouter.openModuleWithRetry(main, main, templateId, moduleId, null, new Code(0, 0), 0, 0);
        return (ModulePage) Host.page(main);
    }

    void assertDialog(String title, String message)
    {
        // Only the most recent alert dialog is checked, so each call must come right after the
        // step that shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        assertEquals(message, shadowOf(dialog).getMessage());
    }

    @Test
    public void actionMenuSendsTheChosenAction() throws Exception
    {
        // Clicking item 0 of the menu shown for template 30 posts an "action" request. The wait
        // ends once a different dialog, the reply, replaces the menu.
        TemplateRouter.openModuleWithRetry(main, main, 30, 1, null, new Code(0, 0), 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
        assertEquals("Book a tee time", Host.server.received.get("action").getString("action"));
        assertDialog("Success", "Book a tee time: Bookings");
    }

    @Test
    public void actionResults() throws Exception
    {
        // A null reply and a reply without "response" both give the generic error. A non-200
        // response shows the server's message; for example, 404 with "Unknown action" gives Error
        // / "Unknown action".
        ActionResponseTask task = new ActionResponseTask(main, "");
        task.onResponse(null);
        assertDialog("Error", "Something went wrong, please try again.");
        task.onResponse(new JSONObject("{message: 'x'}"));
        assertDialog("Error", "Something went wrong, please try again.");
        task.onResponse(new JSONObject("{response: 404, message: 'Unknown action'}"));
        assertDialog("Error", "Unknown action");
    }

    @Test
    public void notifyResultsInADialog() throws Exception
    {
        // With the dialog flag true, a 200 reply shows Success with its message, a missing code
        // gives the generic error, and a 400 reply shows the server's message.
        NotifyResponseTask task = new NotifyResponseTask(main, "", true);
        task.onResponse(new JSONObject("{response: 200, message: 'Sent'}"));
        assertDialog("Success", "Sent");
        task.onResponse(new JSONObject("{message: 'Sent'}"));
        assertDialog("Error", "Something went wrong, please try again.");
        task.onResponse(new JSONObject("{response: 400, message: 'Invalid email address'}"));
        assertDialog("Error", "Invalid email address");
    }

    @Test
    public void notifyResultsWithoutADialogReachVisibleModulePages() throws Exception
    {
        // With the dialog flag false and a ModulePage visible, success shows a "Success" toast.
        // Once the page is hidden, a null reply adds no toast, so the count stays at 1.
        ModulePage page = open(12, 1);
        new NotifyResponseTask(main, "", false).onResponse(new JSONObject("{response: 200, message: ''}"));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        main.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        new NotifyResponseTask(main, "", false).onResponse(null);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // opens the event's popup and taps add to calendar
    void addToCalendar()
    {
        // Clicks "Twilight golf" on the page for template 12, module 1, then clicks "Add to
        // calendar" inside the popup that the first click opens.
        ModulePage page = open(12, 1);
        assertTrue(Host.click(page.getView(), "Twilight golf"));
        assertTrue(Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Add to calendar"));
    }

    String addedEvent()
    {
        // Reads the title of the first insert made through the content resolver; get(0) throws if
        // nothing was inserted.
        return shadowOf(context.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(CalendarContract.Events.TITLE);
    }

    @Test
    public void addToCalendarWithThePermission()
    {
        // With the permission already granted, the event is inserted without a request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        addToCalendar();
        assertEquals("Twilight golf", addedEvent());
    }

    @Test
    public void calendarPermissionIsRequestedThenTheEventAdded()
    {
        // Without the permission, WRITE_CALENDAR is requested. Passing the grant back through
        // onRequestPermissionsResult with the same request code completes the insert.
        addToCalendar();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Twilight golf", addedEvent());
    }

    @Test
    public void calendarRationaleAllowOrDeny() throws Exception
    {
        // When a rationale is due, no request is made; a "Calendar access" dialog appears instead.
        // Pressing its negative button shows the permission_unable_calendar toast, while the
        // positive button on the second try leads to a permission request.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);
        addToCalendar();
        assertNull(shadowOf(main).getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calendar access", shadowOf(rationale).getTitle());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals(context.getString(R.string.permission_unable_calendar), ShadowToast.getTextOfLatestToast());

        addToCalendar();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertNotNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void webPageStates()
    {
        // Template 20, module 1 opens a WebFragment that loads the URL asserted below.
        WebFragment page = (WebFragment) open(20, 1);
        WebView web = (WebView) page.contentView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("https://monavale.example/news", shadowOf(web).getLastLoadedUrl());

        // The progress view is visible between onPageStarted and onPageFinished.
        client.onPageStarted(web, "", null);
        assertEquals(View.VISIBLE, page.progress.getVisibility());
        client.onPageFinished(web, "");
        assertEquals(View.GONE, page.progress.getVisibility());

        // A mailto link is handled by starting an activity with that URL as its data, and the
        // method returns true. An https link returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:club@monavale.example"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:club@monavale.example", mail.getDataString());
        assertEquals(false, client.shouldOverrideUrlLoading(web, "https://monavale.example/events"));

        // Neither a timeout nor a resource error leaves the error view shown. The proxy answers
        // false to every boolean query, so that request is not for the main frame. Only the
        // host-lookup error shows errorView with the generic message and makes the WebView
        // INVISIBLE.
        client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "timeout", "");
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> false);
        client.onReceivedError(web, image, new WebResourceError()
        {
            @Override
            public int getErrorCode()
            {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription()
            {
                return "no host";
            }
        });
        assertEquals(View.GONE, page.errorView.getVisibility());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "");
        assertEquals(View.VISIBLE, page.errorView.getVisibility());
        assertEquals("Something went wrong, please try again.", page.errorText.getText().toString());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void modulePageWithNothingToShowShowsNoData() throws Exception
    {
        // Each module page ends with an ImageView. The page for (12, 1) leaves it without a
        // drawable, while (45, 2) sets the no_data drawable after an idle.
        LinearLayout events = (LinearLayout) open(12, 1).getView();
        assertNull(((ImageView) events.getChildAt(events.getChildCount() - 1)).getDrawable());

        LinearLayout alerts = (LinearLayout) open(45, 2).getView();
        Host.waitFor(() -> true);
        ImageView image = (ImageView) alerts.getChildAt(alerts.getChildCount() - 1);
        assertEquals(R.drawable.no_data, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
