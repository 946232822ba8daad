/*
 * Tests TemplateRouter against template files written with Host.put over the installed data.
 * openModuleWithRetry picks a page, an activity, a toast or a dialog from a template's type,
 * category and module keys. It can also fetch a missing template file from the server, keep a
 * locked module closed until a profile exists, and follow link modules. Further tests cover
 * openModuleInFragment and the helpers isKnownTemplate, hasCachedFile, loadTemplate and
 * createEmptyTemplate.
 */
package app.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import au.com.entegy.evie.Core.Page.CorePageFloorplan;
import au.com.entegy.evie.PhoneUI.PhoneMappingActivity;
import au.com.entegy.evie.TabletUI.TabletRootView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.Prefs;
import app.common.SessionState;
import app.fragments.ShareTool;
import app.home.Host;
import app.home.MainActivity;
import app.model.Code;
import app.pages.ListPage;
import app.pages.NewsPage;
import app.pages.ProductPage;
import app.pages.TextPage;

@RunWith(RobolectricTestRunner.class)
public class RouterTest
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
     * Opens with a Code(0, 0) parent and both trailing arguments 0, then idles so that the page is
     * in place before it is returned.
     */
    Fragment open(int templateId, int moduleId, Object pluginData) throws Exception
    {
        TemplateRouter.openModuleWithRetry(main, main, templateId, moduleId, pluginData, new Code(0, 0), 0, 0);
        Host.waitFor(() -> true);
        return Host.page(main);
    }

    @Test
    public void opensAModuleOnTheNextStackLevel() throws Exception
    {
        TextPage page = (TextPage) open(12, 1, null);
        // Texts are collected depth-first, each followed by ";", so this pins both the content and
        // its order.
        assertEquals("Events;This week at the club;Twilight golf;", Host.texts(page.getView()));
    }

    @Test
    public void missingTemplateIsFetchedThenOpened() throws Exception
    {
        // With 45.elf deleted, the router requests "45.elf" from the server as a "file" request
        // and then shows a NewsPage. Template 77, which has no installed file, ends in the "Unable
        // to open this page." toast.
        assertTrue(Prefs.getFile(context, "45.elf").delete());
        TemplateRouter.openModuleWithRetry(main, main, 45, 2, null, new Code(0, 0), 0, 0);
        Host.waitFor(() -> Host.page(main) instanceof NewsPage);
        assertEquals("45.elf", Host.server.received.get("file").getString("name"));

        TemplateRouter.openModuleWithRetry(main, main, 77, 1, null, new Code(0, 0), 0, 0);
        Host.waitFor(() -> "Unable to open this page.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lockAndLevelLimit() throws Exception
    {
        // Module 1 of 12.elf now has "1" under key 90. Without a profile the open leaves home
        // showing, and so does the direct call with a null parent and 16 as its last argument.
        // Once the session has a profile, the same module opens as a TextPage.
        Host.put(context, "12.elf", "{\"id\": 12, \"type\": 300, \"modules\": {\"1\": {\"90\": \"1\"}}}");
        assertSame(Host.home(main), open(12, 1, null));
        TemplateRouter.openModuleWithRetry(main, main, 12, 1, null, null, 0, 16);
        assertSame(Host.home(main), Host.page(main));

        SessionState.get(context).setProfile(new JSONObject());
        assertTrue(open(12, 1, null) instanceof TextPage);
    }

    @Test
    public void typeAndCategoryRules() throws Exception
    {
        // An unrecognised type such as 999 ends in the "Unable to open this page." toast.
        Host.put(context, "50.elf", "{\"id\": 50, \"type\": 999}");
        open(50, 1, null);
        assertEquals("Unable to open this page.", ShadowToast.getTextOfLatestToast());

        // category 21 reopens its linked code, which gets it as the parent
        Host.put(context, "21.elf", "{\"id\": 21, \"category\": 21, \"modules\": {\"1\": {\"131\": \"61\", \"132\": \"2\"}}}");
        // Keys 131 and 132 of module 1 give "61" and "2". The ProductPage opened for template 61
        // records parentId 1.
        Host.put(context, "61.elf", "{\"id\": 61, \"type\": 301, \"category\": 20}");
        ProductPage product = (ProductPage) open(21, 1, null);
        assertEquals(1, product.parentId);

        // A type 300 template with a layoutUrl opens a ListPage, whose extras hold the PluginData
        // values.
        Host.put(context, "62.elf", "{\"id\": 62, \"type\": 300, \"layoutUrl\": \"https://monavale.example/list\"}");
        PluginData plugin = new PluginData();
        plugin.values.put("day", "Friday");
        assertEquals("Friday", ((ListPage) open(62, 1, plugin)).extras.get("day"));
    }

    @Test
    public void activitiesGetTheirExtras() throws Exception
    {
        // Type 504 with a Code as plugin data starts PhoneMappingActivity; its extras carry
        // moduleId 8 and templateId 86, read from Code(8, 86).
        Host.put(context, "96.elf", "{\"id\": 96, \"type\": 504}");
        open(96, 3, new Code(8, 86));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhoneMappingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(8, intent.getIntExtra("moduleId", 0));
        assertEquals(86, intent.getIntExtra("templateId", 0));

        // With capabilities 8192 in the session data and PluginData given, CorePageFloorplan is
        // started for a result with request code 9, and the plugin data is passed as JSON.
        SessionState.get(context).getData().put("capabilities", 8192);
        PluginData plugin = new PluginData();
        plugin.values.put("level", 2);
        open(96, 3, plugin);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CorePageFloorplan.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9, started.requestCode);
        assertEquals("{\"values\":{\"level\":2}}", started.intent.getStringExtra("pluginData"));
    }

    @Test
    public void linkTypes() throws Exception
    {
        // Key 42 selects each module's link kind. Modules 1 and 6 fail with a toast each, and
        // module 2 opens a ShareTool for module 2. Module 3 follows keys 43 and 44 to template 12,
        // module 1. Module 4 names template 10, module 4, which is itself. Module 5 shows key 43
        // as a message, and module 7 carries a URL.
        String links = "{\"id\": 10, \"type\": 505, \"modules\": {"
                + "\"1\": {\"42\": \"0\", \"44\": \"short\"},"
                + "\"2\": {\"42\": \"2\"},"
                + "\"3\": {\"42\": \"5\", \"43\": \"12\", \"44\": \"1\"},"
                + "\"4\": {\"42\": \"5\", \"43\": \"10\", \"44\": \"4\"},"
                + "\"5\": {\"42\": \"100\", \"1\": \"Note\", \"43\": \"Gates open at six\"},"
                + "\"6\": {\"42\": \"9\"},"
                + "\"7\": {\"42\": \"1\", \"43\": \"https://monavale.example/\"}}}";
        Host.put(context, "10.elf", links);

        open(10, 1, null);
        assertEquals("Unable to open this link.", ShadowToast.getTextOfLatestToast());
        open(10, 6, null);
        // The count of 2 shows that module 6 raised its own toast, since the text alone would
        // repeat.
        assertEquals(2, ShadowToast.shownToastCount());

        assertEquals(2, ((ShareTool) open(10, 2, null)).code.getModuleId());
        assertTrue(open(10, 3, null) instanceof TextPage);
        open(10, 4, null);
        assertEquals("This link points to itself.", ShadowToast.getTextOfLatestToast());

        open(10, 5, null);
        assertEquals("Gates open at six", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // type 1: the options dialog's alternate choice is the link
        open(10, 7, null);
        // Choosing "Document" in the options dialog for module 7 starts a view of the URL stored
        // under key 43.
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Document");
        assertEquals("https://monavale.example/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsDialogEmailsOrExportsTheModule() throws Exception
    {
        // Choosing "Document" for module 5 writes module-5.txt and starts an ACTION_VIEW intent.
        // peekNextStartedActivity waits without consuming the intent that is read next.
        open(10, 5, null);
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Document");
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(Prefs.getFile(context, "module-5.txt").exists());

        // With a profile email set, the "Email" choice shows an EditText prefilled with that
        // address. Confirming a changed address posts "notify" with moduleId 5, and the reply
        // dialog names the address.
        SessionState.get(context).setProfile(new JSONObject("{email: 'sam@monavale.example'}"));
        open(10, 5, null);
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Email");
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        EditText address = (EditText) shadowOf(email).getView();
        assertEquals("sam@monavale.example", address.getText().toString());
        address.setText("a@b.example");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != email);
        assertEquals(5, Host.server.received.get("notify").getInt("moduleId"));
        assertEquals("Course guide sent to a@b.example", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void openInAFragmentWaitsForTheParent() throws Exception
    {
        // Given the application context instead of the activity, nothing opens. With the activity,
        // NewsPage is shown, and the assertion accepts either the parent page being added or a
        // back stack of two. In TabletRootView, a MainActivity subclass, the module opens over a
        // NewsPage parent as a TextPage.
        TemplateRouter.openModuleInFragment(RuntimeEnvironment.getApplication(), main, 12, 1, null, null, new TextPage(), 0, 0);
        assertSame(Host.home(main), Host.page(main));

        TextPage parent = new TextPage();
        TemplateRouter.openModuleInFragment(main, main, 45, 2, null, null, parent, 0, 0);
        assertTrue(Host.page(main) instanceof NewsPage);
        assertTrue(parent.isAdded() || main.getSupportFragmentManager().getBackStackEntryCount() == 2);

        MainActivity tablet = Robolectric.buildActivity(TabletRootView.class).setup().get();
        TemplateRouter.openModuleInFragment(tablet, tablet, 12, 1, null, null, new NewsPage(), 0, 0);
        assertTrue(Host.page(tablet) instanceof TextPage);
    }

    @Test
    public void knownTemplatesCachedFilesAndLoading() throws Exception
    {
        // Templates 70 and 12 are known, while 77, which has no file, is not. hasCachedFile is
        // true when the named file exists or when its name is in the session data's "files" array.
        assertTrue(TemplateRouter.isKnownTemplate(context, 70, 0));
        assertTrue(TemplateRouter.isKnownTemplate(context, 12, 0));
        assertFalse(TemplateRouter.isKnownTemplate(context, 77, 0));

        Host.put(context, "guide.pdf", "");
        assertTrue(TemplateRouter.hasCachedFile(context, "guide.pdf"));
        assertFalse(TemplateRouter.hasCachedFile(context, "map.pdf"));
        SessionState.get(context).getData().getJSONArray("files").put("map.pdf");
        assertTrue(TemplateRouter.hasCachedFile(context, "map.pdf"));

        // loadTemplate returns null for a missing file and for text that is not valid JSON. The
        // installed template 12 loads with one item, and an empty template has none.
        assertNull(TemplateRouter.loadTemplate(context, 77));
        Host.put(context, "77.elf", "{not json");
        assertNull(TemplateRouter.loadTemplate(context, 77));
        assertEquals(1, TemplateRouter.loadTemplate(context, 12).items.size());
        assertEquals(0, TemplateRouter.createEmptyTemplate().items.size());
    }
}
