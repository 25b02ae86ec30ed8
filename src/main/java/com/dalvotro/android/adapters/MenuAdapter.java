/*
 * Builds the navigation menu as a list of rows: one row per section URL stored in Preferences,
 * then a settings row, then a footer. The constructor reads the URLs, stored badge counts and
 * credentials once. From them it fills urlElements in a fixed order, skipping any section without
 * a URL. getView turns a position into a row. Tapping a URL row clears that row's badge where a
 * case exists, then either toggles its submenu (admins with a submenu) or passes the URL with
 * username and api_key appended to the listener. The listener is the context itself; settings taps
 * call onSettingsPressed.
 */
package com.dalvotro.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalvotro.android.R;
import com.dalvotro.android.classes.APIUrls;
import com.dalvotro.android.classes.Submenu;
import com.dalvotro.android.classes.UrlElement;
import com.dalvotro.android.listeners.MenuListener;
import com.dalvotro.android.utils.Preferences;
import com.dalvotro.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Menu rows in display order. Each position below urlElements.size() maps to the same index
     * here, and tap handlers reset badge counts on these shared objects.
     */
    private ArrayList<UrlElement> urlElements;
    private boolean userIsAdmin;
    /**
     * Read once in the constructor and appended to every URL opened from the menu, so later
     * preference changes are only seen by a newly built adapter.
     */
    private String username;
    private String api_key;
    private MenuListener listener;

    public MenuAdapter(Context context, boolean userIsAdmin)
    {
        this.context = context;
        this.userIsAdmin = userIsAdmin;
        urlElements = new ArrayList<>();

//        Set the items to be shown in the menu
        Preferences preferences = new Preferences(context);
        // Each has/get pair decides whether a row is added. A missing section leaves no gap, so
        // later rows move up one position.
        APIUrls urls = preferences.readAPIUrls();

//        The menu is shown in a specific order:
//        Students, staff, agenda, achievements, chat, communication, photos, bulletins, calendar, menus, contact
        if (urls.hasStudents())
        {
            int iconId; int textId;

            // Text and icon are picked by separate checks: Utils.isAtentio chooses the string,
            // while the is_academity boolean resource chooses the icon. The students row always
            // starts with a badge of 0.
            textId = Utils.isAtentio(context) ? R.string.students_atentio : R.string.students;
            if (context.getResources().getBoolean(R.bool.is_academity))
                iconId = R.drawable.ic_alumnos_academity;
            else
                iconId = R.drawable.ic_alumnos;

            this.urlElements.add(new UrlElement(textId, urls.getStudents(), iconId, "students", 0));
        }

        if (urls.hasStaff())
        {
            // Stored counts come from Preferences under a per-section key; the row shows the
            // number only when it is non-zero.
            int badge = preferences.readInteger("badge_staff");

            int iconId; int textId;

            iconId = Utils.isAtentio(context) ? R.drawable.ic_staff_2 : R.drawable.ic_staff_1;

            // Two flags give four labels. For example, isAtentio true with a non-admin user
            // selects staff_4, while a non-Atentio admin gets staff_1.
            if (Utils.isAtentio(context))
                textId = userIsAdmin ? R.string.staff_2 : R.string.staff_4;
            else
                textId = userIsAdmin ? R.string.staff_1 : R.string.staff_3;

            this.urlElements.add(new UrlElement(textId, urls.getStaff(), iconId, "staff", badge));
        }

        if (urls.hasAgenda())
        {
            int badge = preferences.readInteger("badge_agenda");

            int textId;
            textId = Utils.isAtentio(context) ? R.string.agenda_atentio : R.string.agenda;
            this.urlElements.add(new UrlElement(textId, urls.getAgenda(), R.drawable.ic_agenda_alt, "agenda", badge));
        }

        if (urls.hasAchievements())
        {
            int badge = preferences.readInteger("badge_achievements");

            this.urlElements.add(new UrlElement(R.string.achievements, urls.getAchievements(), R.drawable.ic_logros, "achievements", badge));
        }


        if (urls.hasChat())
        {
            int badge = preferences.readInteger("badge_chat");

            this.urlElements.add(new UrlElement(R.string.chat, urls.getChat(), R.drawable.ic_chat, "chat", badge));
        }

        if (urls.hasCommunication())
        {
            int badge = preferences.readInteger("badge_communication");

            this.urlElements.add(new UrlElement(R.string.communication, urls.getCommunication(), R.drawable.ic_comunicados, "communication", badge));
        }

        if (urls.hasPictures())
        {
            int badge = preferences.readInteger("badge_photos");
            this.urlElements.add(new UrlElement(R.string.pictures, urls.getPictures(), R.drawable.ic_fotos, "photos", badge));
        }

        if (urls.hasBulletins())
        {
            // This is the only row built with a submenu argument, and its badge is fixed at 0 when
            // constructed.
            this.urlElements.add(new UrlElement(R.string.bulletins, urls.getBulletinsSubmenu(), urls.getBulletins(),
                    R.drawable.ic_bulletins, "bulletins", 0));
        }

        if (urls.hasCalendar())
        {
            int textId = Utils.isAtentio(context) ? R.string.calendar_atentio : R.string.calendar;
            int badge = preferences.readInteger("badge_calendar");

            this.urlElements.add(new UrlElement(textId, urls.getCalendar(), R.drawable.ic_calendario, "calendar", badge));
        }

        // Menus and contact carry no badge and read no stored count.
        if (urls.hasMenus())
            this.urlElements.add(new UrlElement(R.string.menus, urls.getMenus(), R.drawable.ic_menus, "menus", 0));

        if (urls.hasContact())
            this.urlElements.add(new UrlElement(R.string.contact, urls.getContact(), R.drawable.ic_contacto, "contact", 0));

        this.username = preferences.read("username");
        this.api_key = preferences.read("api_key");
        // The context must implement MenuListener, or this cast throws ClassCastException while
        // the adapter is being built.
        this.listener = (MenuListener) context;
    }

    /**
     * With three URL rows the count is 5. Positions 0 to 2 are URL rows, 3 is settings (getCount()
     * - 2) and 4 is the footer.
     */
    @Override
    public int getCount()
    {
//        One extra row for the settings element and one for the footer
        return this.urlElements.size() + 1 + 1;
    }

    /**
     * getView reads urlElements directly, so no item object is exposed per position.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        View v;
        // Positions below getCount() - 2 map straight onto urlElements indices; the two higher
        // positions have no list entry.
        if (position < getCount() - 2)
        {
//            If the element is a menu item
            final UrlElement urlElement = this.urlElements.get(position);
            // convertView is ignored, so every call inflates a fresh row. That keeps the submenu
            // container empty before the loop below adds to it, so submenu rows aren't appended
            // twice on redraw.
            v = LayoutInflater.from(this.context).inflate(R.layout.menu_item, parent, false);

            final View container = v.findViewById(R.id.menu_item_container);
            ImageView logo = v.findViewById(R.id.menu_item_logo);
            TextView title = v.findViewById(R.id.menu_item_text);
            TextView badge = v.findViewById(R.id.menu_item_badge);
            final LinearLayout submenuContainer = v.findViewById(R.id.menu_item_submenu_container);

            // The getDrawable overload taking a theme exists from Lollipop on; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                logo.setImageDrawable(this.context.getResources().getDrawable(urlElement.getImage(), null));
            else
                logo.setImageDrawable(this.context.getResources().getDrawable(urlElement.getImage()));
            title.setText(this.context.getString(urlElement.getText()));

            // A zero count hides the badge with GONE, so the row reserves no space for it; any
            // other value is shown as its decimal text.
            if (urlElement.getBadge() == 0)
                badge.setVisibility(View.GONE);
            else
            {
                badge.setVisibility(View.VISIBLE);
                badge.setText(String.valueOf(urlElement.getBadge()));
            }

            // Submenu rows are only built for admins. For other users the container stays empty
            // and tapping the row navigates to the element's own URL instead.
            if (urlElement.isHasSubmenu() && this.userIsAdmin)
            {
//                There's a submenu associated to this menu item
                List<Submenu.SubmenuElement> submenuElements = urlElement.getSubmenu().getSubmenuItems();
                for (final Submenu.SubmenuElement submenuElement : submenuElements)
                {
//                    Admin-only submenu items are skipped for non-admin users
                    if (submenuElement.isAdmin() && !this.userIsAdmin)
                    {
                        Log.d(this.getClass().getSimpleName(), "This menu item cannot be showed to this user");
                        continue;
                    }
                    View submenu = LayoutInflater.from(this.context).inflate(R.layout.menu_item_submenu, parent, false);
                    TextView submenuText = submenu.findViewById(R.id.menu_item_submenu_text);
                    // Keys not matched by getSubmenuNameForKey get an empty label.
                    submenuText.setText(this.getSubmenuNameForKey(submenuElement));

                    submenuContainer.addView(submenu);

                    // Submenu taps open the submenu element's URL with credentials appended and
                    // don't clear any badge.
                    submenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            if (listener != null)
                                listener.onElementClicked(submenuElement.getUrl() + "?username=" + Uri.encode(username) + "&api_key=" + Uri.encode(api_key));
                        }
                    });
                }
            }

            // The listener covers the whole row container, and the row's own badge view is looked
            // up through it.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        // Tapping clears the stored badge, the element's count and the badge view
                        // before navigating, so the count stays at zero on the next construction
                        // and redraw. Tags with no case keep their badge.
                        switch (urlElement.getTag())
                        {
                            // Each case writes its own preference key and hides the badge view.
                            // Staff and achievements rows show stored badges but have no case
                            // here, so their counts remain after a tap.
                            case "chat" :
                            {
                                Preferences preferences = new Preferences(context);
                                TextView badgeView = container.findViewById(R.id.menu_item_badge);
                                badgeView.setText("0");
                                urlElement.setBadge(0);
                                preferences.writeInteger("badge_chat", 0);
                                badgeView.setVisibility(View.GONE);
                                break;
                            }

                            case "communication" :
                            {
                                Preferences preferences = new Preferences(context);
                                preferences.writeInteger("badge_communication", 0);
                                TextView badgeView = container.findViewById(R.id.menu_item_badge);
                                badgeView.setVisibility(View.GONE);
                                badgeView.setText("0");
                                urlElement.setBadge(0);
                                break;
                            }

                            case "bulletins" :
                            {
                                Preferences preferences = new Preferences(context);
                                preferences.writeInteger("badge_bulletins", 0);
                                TextView badgeView = container.findViewById(R.id.menu_item_badge);
                                badgeView.setVisibility(View.GONE);
                                badgeView.setText("0");
                                urlElement.setBadge(0);
                                break;
                            }

                            case "photos" :
                            {
                                Preferences preferences = new Preferences(context);
                                preferences.writeInteger("badge_photos", 0);
                                TextView badgeView = container.findViewById(R.id.menu_item_badge);
                                badgeView.setVisibility(View.GONE);
                                badgeView.setText("0");
                                urlElement.setBadge(0);
                                break;
                            }

                            case "agenda" :
                            {
                                Preferences preferences = new Preferences(context);
                                preferences.writeInteger("badge_agenda", 0);
                                TextView badgeView = container.findViewById(R.id.menu_item_badge);
                                badgeView.setVisibility(View.GONE);
                                badgeView.setText("0");
                                urlElement.setBadge(0);
                                break;
                            }

                            case "calendar" :
                            {
                                Preferences preferences = new Preferences(context);
                                preferences.writeInteger("badge_calendar", 0);
                                TextView badgeView = container.findViewById(R.id.menu_item_badge);
                                badgeView.setVisibility(View.GONE);
                                badgeView.setText("0");
                                urlElement.setBadge(0);
                                break;
                            }
                        }

                        // Admin rows with a submenu only expand or collapse and don't navigate;
                        // every other URL row opens its URL through the listener.
                        if (urlElement.isHasSubmenu() && userIsAdmin)
                        {
                            // The toggle works out as (0 + 8) % 16 = 8 from VISIBLE and (8 + 8) %
                            // 16 = 0 from GONE.
                            Log.println(Log.ASSERT, getClass().getSimpleName(), "Changing visibility");
                            // Toggles between VISIBLE (0) and GONE (8)
                            submenuContainer.setVisibility((submenuContainer.getVisibility() + 8) % 16);
                        } else {
                            listener.onElementClicked(urlElement.getUrl() + "?username=" + Uri.encode(username) + "&api_key=" + Uri.encode(api_key));
                        }
                    }
                }
            });
        } else
        {
//            If the element is the settings button or the footer
            if (position == getCount() - 2)
            {
                v = LayoutInflater.from(this.context).inflate(R.layout.menu_item, parent, false);
                ImageView logo = v.findViewById(R.id.menu_item_logo);
                TextView title = v.findViewById(R.id.menu_item_text);
                TextView badge = v.findViewById(R.id.menu_item_badge);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    logo.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_ajustes, null));
                else
                    logo.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_ajustes));
                title.setText(this.context.getString(R.string.settings));
                // INVISIBLE hides the badge but still reserves its space in the layout, unlike the
                // GONE used on URL rows.
                badge.setVisibility(View.INVISIBLE);

                View container = v.findViewById(R.id.menu_item_container);
                // Settings taps go to onSettingsPressed and never build a URL with credentials.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)
                            listener.onSettingsPressed();
                    }
                });
            }
            else
            {
                v = LayoutInflater.from(this.context).inflate(R.layout.footer_item, parent, false);
                // The footer is made non-clickable and disabled with its listener cleared, so taps
                // on it do nothing.
                v.setClickable(false);
                v.setEnabled(false);
                v.setOnClickListener(null);

                ImageView image = v.findViewById(R.id.footer_image);

                // The checks run in order: isAtentio wins over isAcademity, and
                // footer_schooltivity is used when neither matches.
                if (Utils.isAtentio(this.context))
                    image.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.footer_atentio));
                else if (Utils.isAcademity(this.context))
                    image.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.footer_academity));
                else
                    image.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.footer_schooltivity));
            }
        }

        return v;
    }

    /**
     * Maps a submenu key constant to its localized label. Any other key returns an empty string,
     * which shows as a blank submenu row, and a null key throws NullPointerException from the
     * string switch.
     */
    private String getSubmenuNameForKey(Submenu.SubmenuElement element)
    {
        String key = element.getKey();
        switch (key)
        {
            case Submenu.SubmenuElement.SUBMENU_BULLETINS_TEMPLATES :
                return this.context.getString(R.string.submenu_bulletins_templates);

            case Submenu.SubmenuElement.SUBMENU_BULLETINS_BULLETINS :
                return this.context.getString(R.string.submenu_bulletins_bulletins);

            case Submenu.SubmenuElement.SUBMENU_BULLETINS_FIELDS :
                return this.context.getString(R.string.submenu_bulletins_fields);

            case Submenu.SubmenuElement.SUBMENU_BULLETINS_EVALUATION :
                return this.context.getString(R.string.submenu_bulletins_evaluation);

            default:
                return "";
        }
    }
}
