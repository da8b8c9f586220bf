package unnamed;

import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

public interface SupportMenuItem extends MenuItem {
    @Override
    public abstract View getActionView();
    @Override
    public abstract MenuItem setActionView(View view);
    @Override
    public abstract MenuItem setActionView(int resId);
    public abstract SupportMenuItem setSupportActionProvider(ActionProvider actionProvider);
    @Override
    public abstract void setShowAsAction(int actionEnum);
    public abstract SupportMenuItem setSupportOnActionExpandListener(ActionHelper.ActionExpandListener listener);
    @Override
    public abstract boolean isActionViewExpanded();
    @Override
    public abstract boolean expandActionView();
}
