package unnamed;

import android.os.Build;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

/**
 * Helper for accessing newer {@link MenuItem} features in a backwards
 * compatible fashion.
 */
public class ActionHelper {
    /**
     * Interface for the full API.
     */
    interface MenuVersionImpl {

        public void setShowAsAction(MenuItem item, int actionEnum);

        public MenuItem setActionView(MenuItem item, View view);

        public MenuItem setActionViewRes(MenuItem item, int resId);

        public View getActionView(MenuItem item);

        public boolean expandActionView(MenuItem item);

        public boolean isActionViewExpanded(MenuItem item);

        public MenuItem setOnActionExpandListener(MenuItem item,
                ActionExpandListener listener);

    }

    /**
     * Fallback below API 11. Every call is a no-op: setters return the item unchanged so chaining
     * still works, getActionView yields null and the expand queries report false.
     */
    static class MenuItemCompatBase implements MenuVersionImpl {

        @Override
        public void setShowAsAction(MenuItem item, int actionEnum) {
        }

        @Override
        public MenuItem setActionView(MenuItem item, View view) {
            return item;
        }

        @Override
        public MenuItem setActionViewRes(MenuItem item, int resId) {
            return item;
        }

        @Override
        public View getActionView(MenuItem item) {
            return null;
        }

        @Override
        public boolean expandActionView(MenuItem item) {
            return false;
        }

        @Override
        public boolean isActionViewExpanded(MenuItem item) {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(MenuItem item,
                ActionExpandListener listener) {
            return item;
        }

    }

    /**
     * Used on API 11 to 13. Show-as-action and action views go through MenuItemCompat,
     * but expand and collapse are unsupported, so those calls return false or the untouched item.
     */
    static class MenuItemCompatHoneycomb implements MenuVersionImpl {

        @Override
        public void setShowAsAction(MenuItem item, int actionEnum) {
            MenuItemCompat.setShowAsAction(item, actionEnum);
        }

        @Override
        public MenuItem setActionView(MenuItem item, View view) {
            return MenuItemCompat.setActionView(item, view);
        }

        @Override
        public MenuItem setActionViewRes(MenuItem item, int resId) {
            return MenuItemCompat.setActionView(item, resId);
        }

        @Override
        public View getActionView(MenuItem item) {
            return MenuItemCompat.getActionView(item);
        }

        @Override
        public boolean expandActionView(MenuItem item) {
            return false;
        }

        @Override
        public boolean isActionViewExpanded(MenuItem item) {
            return false;
        }

        @Override
        public MenuItem setOnActionExpandListener(MenuItem item,
                ActionExpandListener listener) {
            return item;
        }

    }

    /**
     * Used on API 14 and up. It inherits the action-view calls and adds expand and collapse
     * through MenuItemCompat.
     */
    static class MenuItemCompatApi14 extends MenuItemCompatHoneycomb {

        @Override
        public boolean expandActionView(MenuItem item) {
            return MenuItemCompat.expandActionView(item);
        }

        @Override
        public boolean isActionViewExpanded(MenuItem item) {
            return MenuItemCompat.isActionViewExpanded(item);
        }

        @Override
        public MenuItem setOnActionExpandListener(MenuItem item,
                final ActionExpandListener listener) {
                    // A null listener is passed on as null, so the platform listener is cleared
                    // rather than wrapped. Otherwise each event is forwarded, and the listener's
                    // return value decides whether expand or collapse goes ahead.
                    return listener == null ? MenuItemCompat.setOnActionExpandListener(
                            item, null)
                            : MenuItemCompat.setOnActionExpandListener(item,
                                    new MenuItemCompat.OnActionExpandListener() {
                                        @Override
                                        public boolean onMenuItemActionExpand(MenuItem item) {
                                            return listener.onActionExpand(item);
                                        }

                                        @Override
                                        public boolean onMenuItemActionCollapse(MenuItem item) {
                                            return listener.onActionCollapse(item);
                                        }
                                    });
        }

    }

    /**
     * Callback interface for expand/collapse events.
     */
    public interface ActionExpandListener {
        /**
         * Called when a MenuItem's action view is expanded.
         * 
         * @param item Item that was expanded
         * @return true to allow the action view to expand, false to prevent
         *         expansion.
         */
        public boolean onActionExpand(MenuItem item);

        /**
         * Called when a MenuItem's action view is collapsed.
         * 
         * @param item Item that was collapsed
         * @return true to allow the action view to collapse, false to prevent
         *         collapse.
         */
        public boolean onActionCollapse(MenuItem item);
    }

    /**
     * Chosen once, when the class loads, from the running SDK level. Checks run from highest to
     * lowest so each device gets the richest implementation it supports: SDK 16 gets
     * MenuItemCompatApi14, SDK 12 gets MenuItemCompatHoneycomb.
     */
    static MenuVersionImpl impl;
    static {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new MenuItemCompatApi14();
        } else if (version >= Build.VERSION_CODES.HONEYCOMB) {
            impl = new MenuItemCompatHoneycomb();
        } else {
            impl = new MenuItemCompatBase();
        }
    }

    /**
     * Show this menu item when the action bar is displaying a set of action
     * buttons. Only has an effect on Android 3.0 (API level 11) and up.
     * 
     * @param actionEnum How the item should display.
     */
    public static void setShowAsAction(MenuItem item, int actionEnum) {
        // SupportMenuItem instances handle the call themselves on every API level. Only plain
        // MenuItems go through the version-specific impl, and the same dispatch is used by each
        // static method below.
        if (item instanceof SupportMenuItem) {
            ((SupportMenuItem)item).setShowAsAction(actionEnum);
        } else {
            impl.setShowAsAction(item, actionEnum);
        }
    }

    /**
     * Set an action view for this menu item.
     * 
     * @param view View to use for presenting this item to the user.
     * @return This Item so additional setters can be called.
     */
    public static MenuItem setActionView(MenuItem item, View view) {
        return item instanceof SupportMenuItem ? ((SupportMenuItem)item)
                .setActionView(view) : impl.setActionView(item, view);
    }

    /**
     * Set an action view for this menu item.
     * 
     * @param resId Layout resource to use for presenting this item to the user.
     * @return This Item so additional setters can be called.
     */
    public static MenuItem setActionViewRes(MenuItem item, int resId) {
        return item instanceof SupportMenuItem ? ((SupportMenuItem)item)
                .setActionView(resId) : impl.setActionViewRes(item, resId);
    }

    /**
     * Returns this item's action view.
     * 
     * @return This item's action view
     */
    public static View getActionView(MenuItem item) {
        return item instanceof SupportMenuItem ? ((SupportMenuItem)item)
                .getActionView() : impl.getActionView(item);
    }

    /**
     * Sets an {@link ActionProvider} for this menu item. Only items that
     * implement {@link SupportMenuItem} are supported; others are left
     * unchanged.
     * 
     * @param actionProvider The ActionProvider to set
     * @return This Item so additional setters can be called
     */
    public static MenuItem setActionProvider(MenuItem item,
            ActionProvider actionProvider) {
        // Reassigned so the caller gets whatever the SupportMenuItem setter returns.
        if (item instanceof SupportMenuItem) {
            item = ((SupportMenuItem)item)
                    .setSupportActionProvider(actionProvider);
        } else {
            // Plain MenuItems are left unchanged; only a warning is logged, and the original item
            // is returned.
            Log.w("MenuItemCompat",
                    "setActionProvider: item does not implement SupportMenuItem; ignoring");
        }

        return item;
    }

    /**
     * Expand the action view associated with this menu item.
     * 
     * @return true if the action view has been expanded
     */
    public static boolean expandActionView(MenuItem item) {
        // Below API 14 this returns false for plain MenuItems and expands nothing.
        return item instanceof SupportMenuItem ? ((SupportMenuItem)item)
                .expandActionView() : impl.expandActionView(item);
    }

    /**
     * Returns true if this item's action view has been expanded.
     * 
     * @see ActionExpandListener#onActionExpand(MenuItem)
     * @see ActionExpandListener#onActionCollapse(MenuItem)
     */
    public static boolean isActionViewExpanded(MenuItem item) {
        return item instanceof SupportMenuItem ? ((SupportMenuItem)item)
                .isActionViewExpanded() : impl.isActionViewExpanded(item);
    }

    /**
     * Set an {@link ActionExpandListener} on this menu item to be notified when
     * the associated action view is expanded or collapsed.
     * 
     * @param listener Listener that will respond to expand/collapse events
     * @return This menu item instance for call chaining
     * @see ActionExpandListener
     */
    public static MenuItem setOnActionExpandListener(MenuItem item,
            ActionExpandListener listener) {
        return item instanceof SupportMenuItem ? ((SupportMenuItem)item)
                .setSupportOnActionExpandListener(listener) : impl
                .setOnActionExpandListener(item, listener);
    }
}
