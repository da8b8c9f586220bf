/*
 * Base for the fragments here: onCreateView passes any saved Bundle to onRestoreState, inflates
 * getLayoutId() without attaching it to the container, then hands the root to initViews. onAttach
 * stores the host before any view is built, so initViews can use activity. setRetainInstance(true)
 * keeps the instance and its fields when the host is recreated.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    /**
     * Called only when a saved Bundle exists, and before the layout is inflated. The default does
     * nothing.
     */
    protected void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.onRestoreState(savedInstanceState);
        }

        View rootView = inflater.inflate(this.getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View rootView);
}
