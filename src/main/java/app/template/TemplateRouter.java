/*
 * Turns a numeric template id and module id into a screen. Template JSON is read from a "<id>.elf"
 * file and parsed into TemplateData. openTemplate then adjusts the layout's type using its
 * category and the session's features, and a large switch on that type does one of four things:
 * pushes a page onto the TabHost at fragStack + 1, starts an activity, shows a dialog, or switches
 * tab. Linked modules come back in through openLinkedModule and openModuleWithRetry, which hands
 * the work to an asynchronous TemplateLoader and stops at nesting levels above 15. Most failures
 * in these routines are caught and shown as a localized toast rather than thrown, and smaller
 * helpers build the email and options dialogs, check for cached files and start a document export.
 */
package app.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import au.com.entegy.evie.Core.Page.CorePageFloorplan;
import au.com.entegy.evie.Core.Page.CorePageFullscreenWebviewActivity;
import au.com.entegy.evie.PhoneUI.PhoneMappingActivity;
import au.com.entegy.evie.SharedUI.InteractiveSessions.InteractiveSessionActivity;
import au.com.entegy.evie.TabletUI.TabletMappingActivity;
import au.com.entegy.evie.TabletUI.TabletRootView;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.home.MainActivity;
import app.home.ModulePage;

import app.pages.PageStack;
import app.pages.FormPage;
import app.pages.ChartPage;
import app.pages.ListPage;
import app.pages.CalendarPage;
import app.pages.SettingsPage;
import app.pages.MapPage;
import app.pages.VideoPage;
import app.pages.ContactPage;
import app.pages.WebPage;
import app.pages.NewsPage;
import app.pages.ModernListPage;
import app.pages.ProductPage;
import app.pages.CartPage;
import app.pages.OrderPage;
import app.pages.HelpPage;
import app.pages.SearchPage;
import app.pages.PhotoPage;
import app.pages.TextPage;
import app.pages.PdfPage;
import app.pages.DocumentPage;
import app.pages.FilePage;
import app.pages.DefaultPage;
import app.pages.AudioPage;
import app.pages.ReminderPage;
import app.pages.HomePage;

import app.modules.ModuleListPage;
import app.modules.ModuleDetailPage;
import app.modules.ModuleGridPage;
import app.modules.ModuleFormPage;

import app.widget.PopupDialog;
import app.dialogs.ActionDialog;

import app.fragments.RatingPage;
import app.fragments.ShareTool;
import app.fragments.ShowcasePage;
import app.fragments.ReferencePage;
import app.fragments.ClipPage;
import app.fragments.ConfigPage;
import app.fragments.MediaPage;
import app.fragments.GalleryPage;

import app.common.TabHost;
import app.common.Tracker;
import app.common.SessionState;
import app.common.AppLog;
import app.util.Navigator;
import app.common.Prefs;
import app.common.Executors;

import app.model.Code;
import app.model.MenuBuilder;
import app.model.SelectableItem;

/**
 * Holds only static members and keeps no fields, so each routing call reads fresh values from
 * SessionState and the template files.
 */
public class TemplateRouter {


    // -------- Loading Templates

    public static TemplateData createEmptyTemplate()
    {
        // Returns a blank template with every numeric field zero except version 1, and with both
        // lists allocated empty, so a caller such as the settings case can run setup without null
        // checks on items or sections.
        TemplateData template = new TemplateData();
        template.flags = 0;
        template.count = 0;
        template.spacing = 0;
        template.visible = false;
        template.editable = false;
        template.version = 1;
        template.padding = 0;
        template.margin = 0;
        template.type = 0;
        template.sortOrder = 0;
        template.position = 0;
        template.category = 0;
        template.items = new ArrayList<>();
        template.sections = new ArrayList<>();
        return template;
    }

    public static JSONObject loadTemplateJson(Context context, int templateId) throws JSONException
    {
        // A missing or unreadable file yields null rather than an exception, because
        // readTemplateFile swallows read errors; a file that exists but holds malformed JSON
        // throws JSONException from this constructor.
        String json = readTemplateFile(context, templateId);
        if (json == null) return null;
        return new JSONObject(json);
    }

    // -------- Loading Templates

    public static TemplateData loadTemplate(Context context, int templateId)
    {
        // Stays null when no file exists, so callers get null both for a missing template and for
        // any caught parse failure.
        TemplateData template = null;

        try
        {
            JSONObject data = loadTemplateJson(context, templateId);
            if (data != null)
            {
                template = new TemplateData();
                // parse can raise unchecked exceptions on unexpected content; those go to the
                // second catch and are reported to Bugsnag, while JSON syntax errors are only
                // logged.
                template.parse(data);
            }

            return template;
        }

        catch (JSONException e)
        {
            AppLog.warn("NORTHWIND", "Failed to load template %d", templateId);
            e.printStackTrace();
            return null;
        }
            catch (RuntimeException e)
        {
            // Unchecked failures are printed and sent through Bugsnag.notify, and the method still
            // returns null so callers treat them like a missing template.
            e.printStackTrace();
            Bugsnag.notify(e);
            return null;
        }
    }

    // -------- Opening Templates Pages

    static void openTemplate(Context context,
                             TabHost tab,
                             int templateId,
                             int moduleId,
                             Object pluginData,
                             SelectableItem options,
                             int fragStack)
    {
        // Every exception in this method, including the explicit "No Layout" one, ends in the
        // outer catch as a logged error plus an "open failed" toast, so callers never see a throw.
        try
        {
            // Tracking runs before any lookup, so a module is counted even when its template later
            // fails to load.
            Tracker.trackModule(context, templateId, moduleId);

            // Template 5 is not drawn from its own layout. Its menu code names another template
            // and module, and that template is loaded into a FormPage set up with the linked
            // module id; setModuleId then puts back the original moduleId.
            if (templateId == 5)
            {
                Code linkedCode = MenuBuilder.findCode(context, templateId, moduleId);
                TemplateData formTemplate = TemplateRouter.loadTemplate(context, linkedCode.getTemplateId());
                FormPage form = new FormPage();
                form.setup(formTemplate, linkedCode.getModuleId(), options);
                // Each pushed page gets a stack id one deeper than the stack it comes from, while
                // showPage receives the current fragStack.
                form.setStackId(fragStack + 1);
                form.setModuleId(moduleId);
                tab.showPage(form, fragStack, true);
                return;
            }

            TemplateData layout = loadTemplate(context, templateId);
            // A null layout covers both a missing file and a failed parse; the thrown message
            // becomes the logged text in the outer catch.
            if (layout == null)
            {
                throw new Exception("No Layout");
            }

            // Any template with a non-empty layoutUrl is shown as a ListPage whatever its type or
            // category, and the category rewrites below are skipped.
            if (layout.layoutUrl != null && !layout.layoutUrl.isEmpty())
            {
                ListPage listPage = new ListPage();
                listPage.setup(layout, moduleId, options);
                listPage.setStackId(fragStack + 1);


                // Extras accept either a raw HashMap, passed as is, or a PluginData whose values
                // are copied into a new HashMap; any other pluginData is ignored here.
                if (pluginData instanceof HashMap)
                {
                    listPage.setExtras((HashMap) pluginData);
                }

                else if (pluginData instanceof PluginData)
                {
                    listPage.setExtras(new HashMap<>(((PluginData) pluginData).values));
                }


                tab.showPage(listPage, fragStack, true);
                return;
            }
            // -------- Display module

            int category = layout.category;

            // Category 2 is forced to type 526, which the switch turns into a SettingsPage built
            // from an empty template, whatever type the file held.
            if (category == 2)
            {
                layout.type = 526;
            }


            // Category 24 takes its layout from template 22
            if (category == 24)
            {
                // Get layout
                Code code = MenuBuilder.findCode(context, category, moduleId);
                // Load it
                layout = loadTemplate(context, 22);
                // Use the linked module id
                moduleId = code.getModuleId();
            }

            // This reads the layout as it stands now, so a category 24 module already swapped to
            // template 22 is checked against template 22's category; if that load returned null,
            // this access throws into the outer catch.
            if (layout.category == 22) {
                SessionState sessionState = SessionState.get(context);
                boolean supportsLayout = sessionState.hasFeature(7);

                if (supportsLayout) {
                    // With feature 7, a category 22 layout is routed as type 532, which the switch
                    // shows as a DocumentPage.
                    layout.type = 532;
                }
            }

            // With feature 7, a category 21 module is not shown itself. Its menu code names a new
            // template and module, and openTemplate recurses on them with a Code of the original
            // module and template as pluginData. The product cases below read a Code with template
            // id 21 as a parent id.
            if (layout.category == 21) {
                SessionState sessionState = SessionState.get(context);
                boolean supportsLayout = sessionState.hasFeature(7);
                if (supportsLayout) {
                    Code item = MenuBuilder.findCode(context, templateId, moduleId);
                    openTemplate(context, tab, item.getTemplateId(), item.getModuleId(), new Code(moduleId, templateId), options, fragStack);
                    return;
                }
            }

            // -------- Normal module type

            switch (layout.type)
            {
                // Most cases follow one pattern: build the page, call setup with layout, module id
                // and options, set stack id fragStack + 1, then showPage. The cases that differ
                // are noted where they differ.
                case 100:
                {
                    ModulePage page = new DefaultPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 101:
                {
                    ModulePage page = new HomePage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 200:
                {
                    ModulePage page = new MapPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 300:
                {
                    ModulePage page = new TextPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 400:
                {
                    // Type 400 pushes no page; it opens the link held in string field 2 of this
                    // template and module.
                    Navigator.openLink(context, SessionState.get(context).getString(templateId, moduleId, 2));
                    break;
                }

                case 405:
                {
                    SessionState app = SessionState.get(context);
                    // Passes int field 180 and string fields 2 and 1 of this module to
                    // Navigator.showDialog, without loading any page.
                    Navigator.showDialog(tab, fragStack, app.getInt(templateId, moduleId, 180),
                            app.getString(templateId, moduleId, 2), app.getString(templateId, moduleId, 1));
                    break;
                }

                case 450:
                {
                    ModulePage page = new WebPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    // This is the only page-building case that hands pluginData to setPluginData.
                    page.setPluginData(pluginData);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 500:
                {
                    ModulePage page = new VideoPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ------------ Modules: Photos
                case 501:
                {
                    PhotoPage page = new PhotoPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);

                    // pluginData is used only when it is a Code; anything else is dropped without
                    // notice.
                    if (pluginData != null)
                    {
                        if (pluginData instanceof Code)
                        {
                            page.setCode((Code) pluginData);
                        }
                    }

                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ------------ Module: Pdf
                case 502:
                {
                    ModulePage page;

                    // Feature 4017 chooses ModernListPage over PdfPage; both receive the same
                    // setup and stack id.
                    if (SessionState.get(context).hasFeature(4017)) {
                        page = new ModernListPage();
                    } else {
                        page = new PdfPage();
                    }

                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ------------ Module: News
                case 503:
                {
                    ModulePage page = new NewsPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ------------ Module: Floorplan
                case 504:
                {
                    SessionState sessionState = SessionState.get(context);
                    // With capability 8192 the floorplan opens as its own activity. A PluginData
                    // is serialised with Gson into a "pluginData" string extra; other kinds send
                    // an empty bundle.
                    boolean supportsNewFloorplan = sessionState.hasCapability(8192);
                    if (supportsNewFloorplan) {
                        Bundle args = new Bundle();
                        if (pluginData instanceof PluginData) {
                            args.putString("pluginData", new Gson().toJson(pluginData));
                        }
                        Intent floorplanIntent = new Intent(context, CorePageFloorplan.class);
                        floorplanIntent.putExtras(args);
                        // From an Activity it starts for a result with request code 9; from any
                        // other Context it uses plain startActivity. Both paths break here, so the
                        // mapping activity below never starts alongside it.
                        if (context instanceof Activity) {
                            ((Activity)context).startActivityForResult(floorplanIntent, 9);
                            break;
                        } else {
                            context.startActivity(floorplanIntent);
                            break;
                        }
                    }

                    boolean isRosterFloorplan = false;
                    // Roster floorplan check. Template 96 reached from a Code whose template id is
                    // 86 passes that origin's ids instead of its own, and template 131 never takes
                    // this path. Example: templateId 96 with a Code holding module 12 and template
                    // 86 sends moduleId 12 and templateId 86.
                    if (pluginData != null && (pluginData instanceof Code) && templateId != 131) {
                        Code originData = (Code) pluginData;
                        if (templateId == 96 && originData.getTemplateId() == 86) {
                            isRosterFloorplan = true;
                        }
                    }

                    Bundle args = new Bundle();
                    if (isRosterFloorplan) {
                        Code originCode = (Code)pluginData;
                        args.putInt("moduleId", originCode.getModuleId());
                        args.putInt("templateId", originCode.getTemplateId());
                    } else {
                        args.putInt("moduleId", moduleId);
                        args.putInt("templateId", templateId);
                    }

                    // The tablet or phone mapping activity is picked from tab.isTablet(), and both
                    // receive the same extras.
                    Intent intent = new Intent(context, tab.isTablet() ? TabletMappingActivity.class : PhoneMappingActivity.class);
                    intent.putExtras(args);
                    context.startActivity(intent);
                    break;
                }

                case 505:
                {
                    // Type 505 does not use this layout; openLinkedModule reads the link settings
                    // from template 10 fields for this module.
                    openLinkedModule(context, tab, moduleId, options, fragStack);
                    break;
                }

                // ----------- Modules: Chart
                case 506:
                {
                    ModulePage page = new ChartPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ---------- Media Player
                case 508:
                {
                    SessionState app = SessionState.get(context);
                    // String field 110 is put into a video watch URL with Locale.ENGLISH and shown
                    // as a media dialog, with an empty title argument.
                    String videoId = app.getString(templateId, moduleId, 110);
                    String url = String.format(Locale.ENGLISH, "https://www.youtube.com/watch?v=%s", videoId);
                    Navigator.showDialog(tab, fragStack, Navigator.KIND_MEDIA, url, "");
                    break;
                }

                // --------- Modules: Calendar
                case 509:
                {
                    ModulePage page = new CalendarPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 510:
                {
                    // Module id 2 of this type opens a HelpPage set up with module id 0; every
                    // other module id gets a ContactPage.
                    if (moduleId == 2) {
                        HelpPage page = new HelpPage();
                        page.setup(layout, 0, options);
                        page.setStackId(fragStack + 1);
                        tab.showPage(page, fragStack, true);
                    } else {
                        ModulePage page = new ContactPage();
                        page.setup(layout, moduleId, options);
                        page.setStackId(fragStack + 1);
                        tab.showPage(page, fragStack, true);
                    }
                    break;
                }

                // ---------- Search
                case 511: {
                    // Unlike most cases, the search page and the audio page below are pushed
                    // without a stack id.
                    ModulePage page = new SearchPage();
                    page.setup(layout, moduleId, options);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ---------- Showcase Page
                case 512:
                {
                    // Showcase and rating pages receive only a module id: no layout, options or
                    // stack id.
                    ShowcasePage page = new ShowcasePage();
                    page.setModuleId(moduleId);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 513: {
                    ModulePage page = new AudioPage();
                    page.setup(layout, moduleId, options);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // -----------  Ratings Page
                case 514: {
                    RatingPage page = new RatingPage();
                    page.setModuleId(moduleId);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 515: {
                    ModulePage page = new CartPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ---------- Open Tab Group
                case 516:
                {
                    SessionState app = SessionState.get(context);
                    // Switches to the tab named by string field 3 instead of pushing a page.
                    String tabValue = app.getString(templateId, moduleId, 3);
                    tab.showTab(tabValue);
                    break;
                }


                case 517: {
                    ModulePage page = new TemplatePage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // -------- Action menu
                case 518:
                {
                    // Wraps this module in a Code and shows an ActionDialog; nothing is pushed
                    // onto the tab stack here.
                    Code code = new Code(moduleId, templateId);
                    ActionDialog dialog = new ActionDialog(context, tab, code);
                    dialog.show();
                    break;
                }

                case 519:
                {
                    ModulePage page = new OrderPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 521:
                {
                    // ClipPage, GalleryPage and MediaPage get only a stack id; neither layout nor
                    // moduleId reaches them.
                    ClipPage page = new ClipPage();
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 522:
                {
                    ModulePage page = new ReminderPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // ---------- Interactive Session Player
                case 523:
                {
                    Bundle args = new Bundle();
                    args.putInt("moduleId", moduleId);
                    args.putInt("templateId", templateId);
                    if (pluginData != null && pluginData instanceof Integer) {
                        args.putInt("startingPage", (Integer) pluginData);
                    }
                    Intent intent = new Intent(context, InteractiveSessionActivity.class);
                    intent.putExtras(args);
                    context.startActivity(intent);
                    break;
                }

                case 524:
                {
                    ModulePage page = new FilePage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 526:
                {
                    // Ignores the loaded layout and moduleId: SettingsPage gets a blank template
                    // and module id 0. Category 2 layouts also arrive here.
                    TemplateData emptyTemplate = createEmptyTemplate();
                    ModulePage page = new SettingsPage();
                    page.setup(emptyTemplate, 0, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // -------- Linked module given by template and module id values
                case 527:
                {
                    Code code = new Code(moduleId, templateId);
                    SessionState app = SessionState.get(context);
                    // Target template and module are strings in fields 131 and 132 of this module.
                    // Both must be non-empty, and a non-numeric value is logged at debug level
                    // with nothing opened.
                    String linkedTemplate = app.getStringForCode(code, 131);
                    String linkedModule = app.getStringForCode(code, 132);
                    if (!TextUtils.isEmpty(linkedModule) && !TextUtils.isEmpty(linkedTemplate))
                    {
                        try
                        {
                            // Starts at level 0, so openModuleWithRetry runs its lock check on the
                            // linked target before loading.
                            openModuleWithRetry(context, tab, Integer.parseInt(linkedTemplate),
                                    Integer.parseInt(linkedModule), pluginData, options, fragStack, 0);
                        }
                        catch (NumberFormatException e)
                        {
                            AppLog.debug(e.getMessage());
                        }
                    }
                    break;
                }

                case 528: {
                    ReferencePage page = new ReferencePage();
                    page.setStackId(fragStack + 1);
                    page.setModuleId(moduleId);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 529: {
                    GalleryPage page = new GalleryPage();
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 530: {
                    MediaPage page = new MediaPage();
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                // --------- Page Stack
                case 531:
                {
                    ModulePage page = new PageStack();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 532: {
                    ModulePage page = new DocumentPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 600: {
                    ModulePage page = new ModuleListPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 601: {
                    ModulePage page = new ModuleDetailPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 602: {
                    ModulePage page = new ModuleGridPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 603: {
                    ConfigPage page = new ConfigPage();
                    // ConfigPage takes the layout through setTemplate, without options.
                    page.setTemplate(layout, moduleId);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }

                case 604: {
                    ModulePage page = new ModuleFormPage();
                    page.setup(layout, moduleId, options);
                    page.setStackId(fragStack + 1);
                    tab.showPage(page, fragStack, true);
                    break;
                }


                // -------- HTML
                case 461: {
                    // Type 461 opens a fullscreen web view activity. The stack id travels as an
                    // extra because nothing is pushed onto the tab here.
                    Bundle args = new Bundle();
                    args.putInt("moduleId", moduleId);
                    args.putInt("templateId", templateId);
                    args.putInt("stackId", fragStack + 1);
                    Intent intent = new Intent(context, CorePageFullscreenWebviewActivity.class);
                    intent.putExtras(args);
                    context.startActivity(intent);
                    break;
                }

                // ------- Product Types
                case 301:
                // Types 301 and 303 share one branch. Category 20 with feature 7 gets a
                // ProductPage, and a Code pluginData with template id 21 sets the parent id to
                // that code's module id; every other combination gets a FormPage.
                case 303:
                {
                    if (layout.category == 20 && SessionState.get(context).hasFeature(7)) {
                        ProductPage page = new ProductPage();
                        page.setupWith(layout, moduleId);
                        page.setStackId(fragStack + 1);
                        if (pluginData != null && (pluginData instanceof Code)) {
                            Code data = (Code)pluginData;
                            if (data.getTemplateId() == 21) {
                                page.setParentId(data.getModuleId());
                            }
                        }
                        tab.showPage(page, fragStack, true);
                        break;
                    } else {
                        ModulePage page = new FormPage();
                        page.setup(layout, moduleId, options);
                        page.setStackId(fragStack + 1);
                        tab.showPage(page, fragStack, true);
                        break;
                    }
                }

                // ------
                default:
                {
                    // Unknown types show the "open failed" toast without logging, unlike
                    // exceptions, which are also logged.
                    Toast.makeText(context, SessionState.get(context).getText(AppLog.TEXT_OPEN_FAILED),
                            Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            // Logs the exception message; for a missing layout this is "No Layout".
            AppLog.error(e.getMessage());
            Toast.makeText(context, SessionState.get(context).getText(AppLog.TEXT_OPEN_FAILED),
                    Toast.LENGTH_LONG).show();
        }
    }


    // -------- Static Utilities

    public static String readTemplateFile(Context context, int templateId)
    {
        String json = null;

        try
        {
            // Example: templateId 42 gives the name "42.elf", resolved through Prefs.getFile;
            // Locale.ENGLISH keeps the digits ASCII on any device locale.
            String filename = String.format(Locale.ENGLISH, "%d.elf", templateId);
            File file = Prefs.getFile(context, filename);
            if (file.exists())
            {
                FileInputStream stream = new FileInputStream(file);
                // Buffer size comes from stream.available(), a single read call fills it, and the
                // bytes are decoded as UTF-8.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();

                json = new String(buffer, "UTF-8");
            }
        }
        catch (Exception exception)
        {
        }

        // null means either no file or any exception while opening, reading or decoding; callers
        // cannot tell these apart.
        return json;
    }

    // -------- Load Linked Module

    public static void openLinkedModule(Context context,
                                        TabHost tab,
                                        int moduleId,
                                        SelectableItem options,
                                        int fragStack)
    {
        try
        {
            SessionState app = SessionState.get(context);
            // Link type is string field 42 of template 10 for this module. A null or non-numeric
            // value makes parseInt throw, ending in the link-failed toast.
            int linkType = Integer.parseInt(app.getString(10, moduleId, 42));

            switch (linkType)
            {
                case 0:
                {
                    String url = app.getString(10, moduleId, 44);

                    // Type 0 needs a URL in field 44 of at least 10 characters (e.g. a 3-character
                    // value throws). The URL itself is not passed on, and the dialog gets null
                    // content.
                    if (url.length() < 10)
                    {
                        throw new Exception();
                    }

                    showOptionsDialog(context, moduleId, null);

                    break;
                }

                case 1:
                    {
                    // Type 1 hands string field 43 to the options dialog as the content for its
                    // negative button.
                    String url = app.getString(10, moduleId, 43);
                    showOptionsDialog(context, moduleId, url);
                    break;
                }

                case 2:
                case 3:
                {
                    // Types 2 and 3 both push a ShareTool for the Code of this module under
                    // template 10.
                    ShareTool shareTool = new ShareTool();
                    shareTool.setCode(new Code(moduleId, 10));
                    shareTool.setStackId(fragStack + 1);
                    tab.showPage(shareTool, fragStack, true);
                    break;
                }

                case 5:
                {
                    // Type 5 targets the template and module in int fields 43 and 44. A zero in
                    // either skips the open and falls through to the case 100 dialog.
                    int targetTemplateId = app.getInt(10, moduleId, 43);
                    int targetModuleId = app.getInt(10, moduleId, 44);

                    if (targetTemplateId != 0 && targetModuleId != 0)
                    {
                        // A link to itself (template 10 and this same moduleId) shows a toast
                        // instead of reopening this module.
                        if(targetTemplateId == 10 && targetModuleId == moduleId){
                            Toast.makeText(context,
                                    app.getText(AppLog.TEXT_LINK_TO_SELF),
                                    Toast.LENGTH_LONG).show();
                        }else {
                            openModuleWithRetry(context, tab, targetTemplateId, targetModuleId, null, options, fragStack, 0);
                        }

                        break;
                    }

                    // Without both ids, falls through to the dialog
                }

                case 100:
                {
                    // Reached directly for type 100 and by fall-through from type 5; it passes int
                    // field 44 and string fields 43 and 1 of template 10 to showDialog.
                    Navigator.showDialog(tab, fragStack, app.getInt(10, moduleId, 44),
                            app.getString(10, moduleId, 43), app.getString(10, moduleId, 1));
                    break;
                }

                default:
                {
                    // Any unlisted link type, such as 4, throws into the link-failed toast.
                    throw new Exception();
                }

            }
        }

        catch (Exception ex)
        {

            // The toast is shown before logging; for the bare Exceptions thrown above,
            // getMessage() is null.
            Toast.makeText(context, SessionState.get(context).getText(AppLog.TEXT_LINK_FAILED), Toast.LENGTH_LONG).show();
            AppLog.error(ex.getMessage());
        }

    }

    // -------- Open Module given module ID

    public static void openModuleWithRetry(final Context context,
                                    final TabHost tab,
                                    final int templateId,
                                    final int moduleId,
                                    final Object pluginData,
                                    final SelectableItem options,
                                    final int fragStack,
                                    final int level)
    {
        try
        {
            // The lock check runs only at level 0, the outside entry, and deeper levels skip it. A
            // locked module returns silently with no toast.
            if (level == 0 && MenuBuilder.isLocked(context, templateId, moduleId)) {
                return;
            }

            // Stop once the level passes 15
            if (level > 15)
            {
                // Levels 0 through 15 go on to load; 16 and above return without any message.
                return;
            }
            // Loading is asynchronous. TemplateLoaderResult carries every argument, including
            // level, to the result callback, and exceptions raised later inside that callback are
            // not caught by this try.
            TemplateLoader loader = new TemplateLoader(context, new TemplateLoaderResult(context, tab, templateId, moduleId, pluginData, options, fragStack, level));
            loader.load(templateId, moduleId);
        }

        catch (Exception exception)
        {
            AppLog.debug(exception.getMessage());
            Toast.makeText(context, SessionState.get(context).getText(AppLog.TEXT_OPEN_FAILED),
                    Toast.LENGTH_LONG).show();
        }
    }

    // -------- Push in the fragment

    public static void openModuleInFragment(Context context,
                                            TabHost tab,
                                            int templateId,
                                            int moduleId,
                                            Object pluginData,
                                            SelectableItem options,
                                            androidx.fragment.app.Fragment parent,
                                            int fragStack,
                                            int level)
    {
        // Only MainActivity contexts are handled; any other context returns without attaching or
        // opening.
        if (!(context instanceof MainActivity))
        {
            return;
        }

        // The parent fragment is attached to the tab before either path runs.
        tab.attachFragment(parent);

        // A TabletRootView context, which must also be a MainActivity to get here, opens at once.
        // Other activities defer the open to OpenLater.
        if (context instanceof TabletRootView)
        {
            openModuleWithRetry(context, tab, templateId, moduleId, pluginData, options, fragStack, level);
        }

        else
        {
            MainActivity activity = (MainActivity) context;
            androidx.fragment.app.FragmentManager fragmentManager = activity.getManager();

            // OpenLater is registered as a fragment-attach listener on the activity's manager, so
            // the open waits for a fragment to attach rather than running now.
            OpenLater task = new OpenLater(context, tab, templateId, moduleId, pluginData,
                    options, fragStack, level, fragmentManager);
            fragmentManager.addFragmentOnAttachListener(task);
        }
    }

    // -------- Template type has hardcoded logic

    public static boolean isKnownTemplate(Context context, int templateId, int level)
    {
        // Built In IDs
        int[] knownIds = new int[] {70, 125, 19, 71, 2, 240, 261, 800};

        // Linear scan of the built-in ids; MenuBuilder is asked, with level passed through, only
        // when none matches. Example: 240 returns true without calling MenuBuilder, while 241
        // depends on hasTemplate.
        boolean found = false;
        for (int i = 0; i < knownIds.length; i++)
        {
            if (knownIds[i] == templateId)
            {
                found = true;
                break;
            }
        }

        if (!found)
        {
            found = MenuBuilder.hasTemplate(context, templateId, level);
        }

        return found;
    }


    // -------- E-mail

    static void showEmailDialog(final Context context, final int moduleId)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        SessionState state = SessionState.get(context);

        builder.setMessage(state.getText(AppLog.TEXT_EMAIL_PROMPT));

        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editText.setHint(state.getText(19));
        try
        {
            // Prefills from the "email" preference; any exception leaves the field empty and the
            // dialog still shows.
            editText.setText(SessionState.get(context).getPreference("email"));
        }

        catch (Exception e)
        {
        }

        builder.setView(editText);

        // The EditText itself, not its current text, goes to EmailListener along with the module
        // id; the negative button has no listener.
        builder.setPositiveButton(state.getText(34),
                new EmailListener(context, editText, moduleId));
        builder.setNegativeButton(state.getText(40), null);

        builder.create();
        builder.show();
    }

    //-------- Is Cached Value

    public static boolean hasCachedFile(Context context, String filename)
    {
        // A local copy in the Prefs directory is checked first; otherwise SessionState is asked
        // whether a remote copy is known. Returns false only when neither has the filename.
        File externalStorageDir = Prefs.getDirectory(context);
        File file = new File(externalStorageDir, filename);
        if (file.exists()) return true;

        SessionState sessionState = SessionState.get(context);
        if (sessionState.hasRemoteFile(filename)) return true;

        return false;
    }

    // -------- Show options

    private static void showOptionsDialog(Context context, int moduleId, String htmlContent)
    {
        PopupDialog pdfOrWeb = new PopupDialog(context);
        SessionState sessionState = SessionState.get(context);
        pdfOrWeb.setTitle(sessionState.getText(AppLog.TEXT_OPTIONS_TITLE));
        pdfOrWeb.setMessage(sessionState.getText(AppLog.TEXT_OPTIONS_MESSAGE));
        // The positive button goes to ModuleListener. The negative button gets NegativeListener
        // with htmlContent, which is null for link type 0 and field 43 for link type 1.
        pdfOrWeb.setPositiveButton(sessionState.getText(19), new ModuleListener(pdfOrWeb, context, moduleId));
        pdfOrWeb.setNegativeButton(sessionState.getText(AppLog.TEXT_OPTIONS_ALTERNATE), new NegativeListener(pdfOrWeb, htmlContent, context, moduleId));
        pdfOrWeb.show();
    }

    static void exportDocument(final Context context, int moduleId)
    {
        SessionState state = SessionState.get(context);
        // Returns without exporting when the module's Code under template 10 passes access check
        // 32 and no forced refresh is set; otherwise the toast is shown and export continues.
        if (MenuBuilder.canAccess(context, new Code(moduleId, 10), 32) && !state.forceRefresh)
        {
            return;
        }

        Toast.makeText(context, "Preparing document...", Toast.LENGTH_SHORT).show();

        // Request params start from SessionState.buildParams with moduleId added; a JSONException
        // from put is only printed, and no task starts.
        JSONObject params = SessionState.buildParams(context);

        try
        {
            params.put("moduleId", moduleId);
            // ExportTask runs on the shared executor from Executors.getExecutor(), and the params
            // object is handed to execute.
            ExportTask task = new ExportTask(Executors.getExecutor(), context);
            task.execute(params);
        }

        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
