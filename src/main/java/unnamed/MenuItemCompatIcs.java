/*
 * Forwards the expand-state queries and the expand listener straight to the platform MenuItem
 * methods, with no API-level check of its own. setOnActionExpandListener wraps an
 * ActionExpandCallback in OnActionExpandListenerWrapper, which relays each expand and collapse
 * event and hands back the callback's answer as the platform's allow-or-block result.
 */
package unnamed;

import android.view.MenuItem;

class MenuItemCompatIcs {
  public static boolean expandActionView(MenuItem item) {
     return item.expandActionView();
  }
  
  public static boolean isActionViewExpanded(MenuItem item) {
     return item.isActionViewExpanded();
  }
  
  interface ActionExpandCallback {
    public boolean onExpand(MenuItem item);
    public boolean onCollapse(MenuItem item);
  }
  
  public static MenuItem setOnActionExpandListener(MenuItem item, 
      final ActionExpandCallback callback) {
    return item.setOnActionExpandListener(new OnActionExpandListenerWrapper(callback));
  }
  static class OnActionExpandListenerWrapper 
  implements MenuItem.OnActionExpandListener {
    
    private ActionExpandCallback callback;
    
    public OnActionExpandListenerWrapper(ActionExpandCallback callback) {
      this.callback = callback;
    }
    
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
       return callback.onExpand(item);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
       return callback.onCollapse(item);
    }
    
  };
}
