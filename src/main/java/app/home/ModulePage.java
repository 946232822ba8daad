/*
 * A base page for modules, set up through its setters before it is shown. Its view is built from
 * module fields 1 and 2 and one row per template item. Tapping a row opens a popup for that item,
 * whose positive button goes through the calendar permission flow. When the permission is granted,
 * the remembered item is added as a calendar event. A missing or empty template shows an image
 * that NoDataImageRunnable fills in later.
 */
package app.home;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.common.AppLog;
import app.common.CalendarHelper;
import app.common.SessionState;
import app.model.Code;
import app.model.SelectableItem;
import app.template.TemplateData;
import app.widget.PopupDialog;

/**
 * A page that shows a module: its title, its text and the items of its template
 */
public class ModulePage extends Fragment
{
    protected TemplateData layout;
    protected int moduleId;
    protected SelectableItem options;
    protected int stackId;
    protected Object pluginData;

    // the item whose popup was opened last, added once the calendar permission is granted
    SelectableItem selected;

    public void setup(TemplateData layout, int moduleId, SelectableItem options)
    {
        this.layout = layout;
        this.moduleId = moduleId;
        this.options = options;
    }

    public void setStackId(int stackId)
    {
        this.stackId = stackId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public void setPluginData(Object pluginData)
    {
        this.pluginData = pluginData;
    }

    // a module field of this page
    protected String getField(int field)
    {
        // Without a template, the lookup uses template id 0.
        return SessionState.get(requireContext()).getString(layout == null ? 0 : layout.id, moduleId, field);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout view = new LinearLayout(requireContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(24, 24, 24, 24);
        view.addView(text(getField(1), 22));
        view.addView(text(getField(2), 16));

        // The empty flag also guards the loop, so the loop never reads a null layout.
        boolean empty = layout == null || layout.items.isEmpty();
        for (int i = 0; !empty && i < layout.items.size(); i++)
        {
            final Code item = layout.items.get(i);
            TextView row = text(item.getItemData().optString("title"), 18);
            // Each row's lambda captures its own item, so a tap opens that row's item.
            row.setOnClickListener(v -> openItem(item));
            view.addView(row);
        }

        ImageView imageView = new ImageView(requireContext());
        view.addView(imageView);
        if (empty)
            imageView.post(new NoDataImageRunnable(this, imageView));
        return view;
    }

    private TextView text(String value, int size)
    {
        TextView text = new TextView(requireContext());
        text.setText(value);
        text.setTextSize(size);
        text.setPadding(0, 8, 0, 8);
        return text;
    }

    // the item's popup, with the add to calendar button
    void openItem(SelectableItem item)
    {
        SessionState session = SessionState.get(requireContext());
        // Remembered so onRequestPermissionsResult can add it later. Opening another popup
        // replaces it.
        selected = item;
        final PopupDialog dialog = new PopupDialog(requireContext());
        dialog.setTitle(item.getItemData().optString("title"));
        dialog.setMessage(item.getItemData().optString("description"));
        dialog.setPositiveButton(session.getString(67), new CalendarPermissionClickListener(this, dialog, item));
        dialog.setNegativeButton(session.getString(40), v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 16 is the code CalendarAllowListener uses to request the calendar write permission. A
        // denial, an empty result or no remembered item adds nothing.
        if (requestCode == 16 && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && selected != null)
            CalendarHelper.addEvent(requireActivity(), selected.getItemId(), selected.getItemData());
    }

    // the result of a notify request this page is shown for
    public void onNotifyResponse(int response)
    {
        SessionState session = SessionState.get(requireContext());
        // Only 200 counts as success and shows the SUCCESS_TITLE text. Any other code, such as
        // 404, shows GENERIC_ERROR.
        Toast.makeText(requireContext(), session.getString(response == 200 ?
                AppLog.SUCCESS_TITLE : AppLog.GENERIC_ERROR), Toast.LENGTH_SHORT).show();
    }
}
