/*
 * Presents a sticker picker: a drawer lists sticker categories, a grid shows the stickers of the
 * chosen category, and tapping cells toggles selection up to a shared limit of 12. onCreateView
 * builds the header, buttons and drawer. onActivityCreated then builds the grid from stickerGroups
 * and opens the drawer after a delay, so onAttach must already have set the context both steps
 * use. stickerGroups and navItems both list downloaded groups before built-in ones, which lets
 * drawer row n (after the non-selectable header) map to stickerGroups[n - 1]. Picks accumulate in
 * selectedStickers, mirrored by each Sticker's selectCount, and the OK button hands them to the
 * StickerGalleryCallback and resets both.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.downloads.DownloadedStickers;

import java.util.ArrayList;
import java.util.List;

import prophotoedite.heart.photoeditor.R;

public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Category shown first. initGrid uses it directly as a stickerGroups index, while the drawer
     * checks row initialNavIndex + 1 because the header takes row 0. It is static, so every
     * instance shares it.
     */
    public static int initialNavIndex = 0;

    /**
     * Implemented by the host to receive the stickers chosen with the OK button, and to learn when
     * the menu button wipes the selection while the drawer is open.
     */
    public interface StickerGalleryCallback {
        public void onStickersSelected(Sticker[] stickers);

        public void onSelectionCleared();
    }

    private LinearLayout contentLayout;

    /**
     * Measures the toggle button once it has been laid out; before layout its location and width
     * are not yet known.
     */
    class UpdateButtonPositionTask implements Runnable {
        @Override
        public void run() {
            updateButtonPosition();
        }
    }

    /**
     * Opens the category drawer; posted with a 600 ms delay from onActivityCreated.
     */
    class OpenDrawerTask implements Runnable {
        @Override
        public void run() {
            drawer.openDrawer(navDrawer);
        }
    }

    /**
     * Used for the limit dialog's OK button, which only dismisses the dialog.
     */
    class NoOpDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    /**
     * Serves both the menu button and the OK button, told apart by view id.
     */
    class GalleryClickListener implements View.OnClickListener {
        // Closes the gallery if loads are still pending after the timeout
        class FinishRunnable implements Runnable {
            @Override
            public void run() {
                if (pendingLoads > 0) {
                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                    if (getActivity() != null) {
                        // getActivity() is null once the fragment is detached, and then nothing is
                        // removed.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.imb_fragment_sticker_menu) {
                onMenuButtonClick();
            }

            if (id == R.id.sticker_gallery_ok) {
                // Posted on each OK press. After 30 seconds it closes the gallery only if
                // pendingLoads is still above zero; otherwise it does nothing.
                new Handler().postDelayed(new FinishRunnable(), 30000);

                // Clears the selected flag on every sticker of every group, not only the shown
                // one, so a reopened grid starts with no badges.
                for (Sticker[] arr : stickerGroups) {
                    for (Sticker s : arr) {
                        s.selectCount = 0;
                    }
                }

                int i;
                // Copies the picks into an array before the list is cleared, so the callback still
                // receives them although selectedStickers is empty afterwards.
                Sticker stickers[] = new Sticker[selectedStickers.size()];
                for (i = 0; i < stickers.length; ++i) {
                    stickers[i] = selectedStickers.get(i);
                }

                selectedStickers.clear();

                // Without a callback nothing can take the selection, so the fragment just removes
                // itself.
                if (callback == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
                } else {
                    for (i = 0; i < stickers.length; ++i) {
                        if (stickers[i].loaded) {
                            continue;
                        }
                    }

                    // Delivery happens only when no loads are pending; with pendingLoads above
                    // zero nothing is delivered here, and the delayed FinishRunnable later decides
                    // whether to close the gallery.
                    if (pendingLoads <= 0) {
                        if (progressView != null) {
                            progressView.setVisibility(View.INVISIBLE);
                        }
                        if (callback != null) {
                            callback.onStickersSelected(stickers);
                        } else {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Any touch on the toggle button opens the drawer, not only a completed tap. Returning true
     * consumes the event.
     */
    class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            drawer.openDrawer(navDrawer);

            return true;
        }

    }

    class NavItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            drawer.closeDrawer(navDrawer);

            if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
                if (position == 1) {
                    contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
                } else {
                    contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background));
                }
            }

            // Rows are list positions. Position 0 is the header, added as non-selectable, so
            // category rows start at 1 and position - 1 picks the matching group. Example: with
            // two downloaded groups, row 3 is the first built-in category and shows
            // stickerGroups[2].
            if (currentNavIndex != position) {
                // stickerGroups is normally built by initGrid; loading here covers a click that
                // arrives before it.
                if (stickerGroups == null) {
                    loadStickerGroups();
                }

                gridAdapter.setStickers(stickerGroups[position - 1]);
                // Returns to the top so the new category is not shown at the old scroll offset,
                // then notifies so cells are rebuilt from the new array.
                gridView.smoothScrollToPosition(0);
                gridAdapter.notifyDataSetChanged();
            }
            currentNavIndex = position;
        }

    }

    /**
     * Moves the toggle button along with the drawer as it slides.
     */
    class DrawerListener extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {
            if (newState == DrawerLayout.STATE_SETTLING && !drawer.isDrawerOpen(Gravity.LEFT)) {
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Measures lazily if the posted UpdateButtonPositionTask has not run yet or measured
            // zero.
            if (drawerOffsetX <= 0) {
                updateButtonPosition();
            }
            // Shifts the button left by the opened fraction of its right edge. With drawerOffsetX
            // = 120 and slideOffset = 0.5 the button sits at x = -60, and fully open (1.0) it sits
            // at -120.
            drawerOffset = -slideOffset * drawerOffsetX;

            // View.setX exists only from Honeycomb on; on older devices the button stays in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                toggleButton.setX(drawerOffset);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @SuppressLint("NewApi")
        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

    }

    /**
     * Upper bound on selectedCount plus selectedStickers.size(). It is also formatted into the
     * header text and the limit dialog.
     */
    final int maxSelection = 12;

    /**
     * Holds this fragment so the inner listeners can pass it to fragment remove transactions.
     */
    StickerGalleryFragment self;
    ImageView toggleButton;
    Animation slideOutAnimation;
    Animation slideInAnimation;
    DrawerLayout drawer;
    ListView navDrawer;
    GridView gridView;
    Context context;
    Activity activity;
    /**
     * One Sticker array per category, downloaded groups first and then DefaultStickers.groups.
     * loadStickerGroups builds it lazily, and it carries the selection flags of every category.
     */
    Sticker stickerGroups[][];
    StickerGridAdapter gridAdapter;
    /**
     * Read by the OK button and FinishRunnable; the OK button delivers only while this is zero or
     * less.
     */
    int pendingLoads = 0;

    /**
     * drawerOffset is the toggle button's current x. drawerOffsetX is the button's right edge on
     * screen and stays 0 until measured.
     */
    float drawerOffset;
    int drawerOffsetX;
    /**
     * List row of the shown category, header included, compared with clicked rows in
     * NavItemClickListener.
     */
    int currentNavIndex = initialNavIndex;

    StickerGalleryCallback callback;
    View progressView;
    View.OnClickListener clickListener = new GalleryClickListener();

    TextView headerText;

    /**
     * Picks in tap order. Each entry has selectCount 1, and removal matches by reference.
     */
    List<Sticker> selectedStickers = new ArrayList<Sticker>();
    NavItem[] navItems;
    /**
     * Count reported by the host through updateSelectedCount, added to selectedStickers.size() for
     * the limit and the header.
     */
    int selectedCount = 0;

    public StickerGalleryFragment() {
        self = this;
    }

    /**
     * Fills target rows start up to end (exclusive) from source rows 0 upward, wrapping each int
     * in a new Sticker. A null source leaves those rows null, and the source needs at least end -
     * start rows. Example: start 2, end 4 copies groups[0] into row 2 and groups[1] into row 3.
     */
    private void fillStickerGroups(int start, int end, int[][] groups) {
        if (groups != null) {
            for (int i = start, j = 0; i < end; ++i, ++j) {
                stickerGroups[i] = new Sticker[groups[j].length];
                for (int k = 0; k < stickerGroups[i].length; ++k) {
                    stickerGroups[i][k] = new Sticker(groups[j][k]);
                }
            }
        }
    }

    /**
     * Needs the view inflated by onCreateView, so it runs from onActivityCreated. The grid starts
     * on group initialNavIndex and reports taps to this fragment's onItemClick.
     */
    private void initGrid() {
        gridView = (GridView) getView().findViewById(R.id.gridView);

        if (stickerGroups == null) {
            loadStickerGroups();
        }

        gridAdapter = new StickerGridAdapter(this.context,
                stickerGroups[initialNavIndex], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Sizes the array for both sources, treating a null downloaded list as empty. It fills
     * downloaded groups at the front and built-in groups after them, the same order loadNavItems
     * uses. Example: 2 downloaded and 3 built-in groups give 5 rows, with built-ins at 2 to 4.
     */
    private void loadStickerGroups() {
        int[][] downloadedGroups = DownloadedStickers.getStickerGroups();
        int defaultGroupsSize = DefaultStickers.groups.length;
        int downloadedGroupsSize = 0;

        if (downloadedGroups != null) {
            downloadedGroupsSize = downloadedGroups.length;
        }

        stickerGroups = new Sticker[defaultGroupsSize + downloadedGroupsSize][];

        fillStickerGroups(0, downloadedGroupsSize, downloadedGroups);
        fillStickerGroups(downloadedGroupsSize, downloadedGroupsSize + defaultGroupsSize, DefaultStickers.groups);
    }

    /**
     * With the drawer open the button clears everything: each selectCount is reset, the list is
     * emptied and the callback is told, so the callback must be set by then. With the drawer
     * closed, the button opens it.
     */
    public void onMenuButtonClick() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            for (Sticker[] arr : stickerGroups) {
                for (Sticker s : arr) {
                    s.selectCount = 0;
                }
            }
            selectedStickers.clear();
            callback.onSelectionCleared();

        } else {
            drawer.openDrawer(navDrawer);
        }
    }

    /**
     * Wires the views in order: progress view and header, the two buttons sharing clickListener,
     * the toggle button, then the drawer. The drawer's adapter needs navItems from loadNavItems,
     * and so the context from onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
        progressView = rootView.findViewById(R.id.progress_download);
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }
        headerText = (TextView) rootView.findViewById(R.id.textView_header);

        // The header starts from the zero-selection text, filled with the limit.
        headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxSelection));

        ImageButton menuButton = (ImageButton) rootView.findViewById(R.id.imb_fragment_sticker_menu);
        menuButton.setOnClickListener(clickListener);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.grid_content_layout);
        if ("HeartCrownPhotoEditor".equals("FontStudioOverlay")) {
            contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
        }

        ImageButton okButton = (ImageButton) rootView.findViewById(R.id.sticker_gallery_ok);
        okButton.setOnClickListener(clickListener);

        toggleButton = (ImageView) rootView.findViewById(R.id.toggle_button);

        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        // fillAfter keeps each animation's last frame applied after it ends.
        slideInAnimation.setFillAfter(true);
        slideOutAnimation.setFillAfter(true);

        toggleButton.setOnTouchListener(new DrawerTouchListener());

        toggleButton.post(new UpdateButtonPositionTask());

        loadNavItems();

        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);

        drawer = (DrawerLayout) rootView.findViewById(R.id.layout_gallery_fragment_drawer);
        navDrawer = (ListView) rootView.findViewById(R.id.sticker_nav_drawer);

        View headerView = inflater.inflate(R.layout.layout_sticker_header, null, false);
        // Added as a non-selectable header, which moves every category row down by one; hence
        // setItemChecked(initialNavIndex + 1) and position - 1 on clicks. It is added before
        // setAdapter, which ListView required on older platform versions.
        navDrawer.addHeaderView(headerView, null, false);
        navDrawer.setAdapter(navAdapter);
        navDrawer.setItemChecked(initialNavIndex + 1, true);
        navDrawer.setOnItemClickListener(new NavItemClickListener());

        drawer.setDrawerListener(new DrawerListener());

        return rootView;
    }

    /**
     * Stores the button's right edge in screen pixels, its left x plus its width: at x = 20 with
     * width 100 it is 120. onDrawerSlide uses that distance to push the button off to the left.
     */
    void updateButtonPosition() {
        int[] loc = new int[2];
        toggleButton.getLocationOnScreen(loc);

        int width = toggleButton.getWidth();

        drawerOffsetX = loc[0] + width;
    }

    /**
     * context and activity are set here because loadNavItems and initGrid use context, and they
     * run later from onCreateView and onActivityCreated.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    public void setCallback(StickerGalleryCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns early once navItems is set. Downloaded entries fill the front and the eleven
     * built-in categories follow, matching the order of stickerGroups. The array therefore has
     * exactly 11 more entries than there are downloaded ones.
     */
    void loadNavItems() {
        if (navItems != null) {
            return;
        }

        NavItem groups[] = DownloadedStickers.getNavItems(this.context);

        int i = 0;
        if (groups != null) {
            navItems = new NavItem[11 + groups.length];
            for (; i < groups.length; ++i) {
                navItems[i] = groups[i];
            }
        } else {
            navItems = new NavItem[11];
        }

        // i now equals the number of downloaded entries, so built-ins start right after them.
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_accessory),
                R.drawable.list_accessory, 101);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_cat_face),
                R.drawable.list_cat_face_44, 102);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face),
                R.drawable.list_dog_face, 103);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji),
                R.drawable.list_emoji, 104);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster),
                R.drawable.list_monster, 105);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses),
                R.drawable.list_glasses, 106);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_hat),
                R.drawable.list_hat_18, 107);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown),
                R.drawable.list_flower_crown_17, 108);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_rainbow),
                R.drawable.list_rainbow_05, 109);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_text),
                R.drawable.list_text_04, 110);

        ++i;
        navItems[i] = new NavItem(context.getString(R.string.sticker_navigation_name_list_others),
                R.drawable.list_other_48, 111);

        // Indexes are fixed only without downloads. Then 3, 4 and 9 are the emoji, monster and
        // text entries, which get the new badge.
        if (groups == null) {
            navItems[9].isNew = true;
            navItems[4].isNew = true;
            navItems[3].isNew = true;
        }
    }

    void prepareDefaults() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * When the fragment stops being visible, the cells are rebuilt so badges are redrawn from each
     * sticker's selectCount. This is skipped before initGrid has created the grid.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (gridView != null && !isVisibleToUser) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    /**
     * The host reports how many stickers it already holds, and the header shows that plus the
     * current picks. Concatenation runs left to right, so the two ints add before the text is
     * joined: a count of 2 with 3 picks shows 5 followed by the formatted text.
     */
    public void updateSelectedCount(int count) {
        selectedCount = count;
        if (headerText != null) {
            headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGrid();
        prepareDefaults();
        if (drawer != null) {
            drawer.postDelayed(new OpenDrawerTask(), 600);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Toggles one sticker of the shown category and keeps selectedStickers, the cell badge and the
     * header in step.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The limit blocks only new picks. With 4 reported by the host and 8 picks, 4 + 8 = 12
        // reaches 12, so tapping an unselected sticker shows the dialog, while tapping a selected
        // one still deselects it.
        if (selectedCount + selectedStickers.size() >= maxSelection && gridAdapter.stickers[position].selectCount == 0) {
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setMessage(String.format(getString(R.string.sticker_choose_limit), maxSelection));
            b.setPositiveButton("OK", new NoOpDialogListener());
            b.create().show();

        } else {
            // selectCount only toggles between 0 and 1 here.
            if (gridAdapter.stickers[position].selectCount == 0) {
                ++gridAdapter.stickers[position].selectCount;
            } else {
                gridAdapter.stickers[position].selectCount = 0;
            }

            // The tapped cell's badge is switched directly, so it changes without rebuilding the
            // grid.
            ImageView selectedView = (ImageView) view.findViewById(R.id.image_view_item_selected);
            if (selectedView.getVisibility() == View.INVISIBLE && gridAdapter.stickers[position].selectCount == 1) {
                selectedView.setVisibility(View.VISIBLE);
            }
            if (selectedView.getVisibility() == View.VISIBLE && gridAdapter.stickers[position].selectCount == 0) {
                selectedView.setVisibility(View.INVISIBLE);
            }

            Sticker sticker = gridAdapter.stickers[position];
            // A sticker just deselected is removed by reference, first occurrence only; a newly
            // selected one is appended.
            if (gridAdapter.stickers[position].selectCount != 1) {
                for (int i = 0; i < selectedStickers.size(); ++i) {
                    if (selectedStickers.get(i) == sticker) {
                        selectedStickers.remove(i);
                        break;
                    }
                }
            } else {
                selectedStickers.add(gridAdapter.stickers[position]);
            }
            headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), maxSelection));
        }
    }

}
