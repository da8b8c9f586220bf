/*
 * Wraps the host's support FragmentManager to put fragments into one container view. addFragment
 * stacks the new fragment over the current ones with slide-in, push, pop and slide-out animations,
 * while replaceFragment swaps out whatever the container holds, without animations. When addStack
 * is true the transaction is put on the back stack with no name, so a back press or popBackStack
 * reverses it. popBackStack acts only when the stack has entries.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.mellerio.player2.R;

public class FragmentNavigator {

    private static String TAG = "FragmentTransactionHelper";
    private FragmentManager fragmentManager;
    private FragmentActivity activity;
    private int containerId;

    public FragmentNavigator(FragmentActivity activity, int container) {
        this.activity = activity;
        containerId = container;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public void addFragment(Fragment fragment, boolean addStack) {
        if (activity.getSupportFragmentManager() != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The four animations are, in order, for entering, exiting, entering on pop and
            // exiting on pop.
            transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.stack_push, R.anim.stack_pop,
                    R.anim.slide_out_to_right);
            if (addStack)
                transaction.add(containerId, fragment).addToBackStack(null).commit();
            else {
                Log.i(TAG, "addFragmentToView - not stack");
                transaction.add(containerId, fragment).commit();
            }
        }
    }

    public void replaceFragment(Fragment fragment, boolean addStack) {
        if (activity.getSupportFragmentManager() != null) {
            if (addStack) {
                fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
            } else {
                Log.i(TAG, "addFragmentToView - not stack");
                fragmentManager.beginTransaction().replace(containerId, fragment).commit();
            }
        }
    }

    public void popBackStack() {
        // With an empty back stack nothing happens. Otherwise the pop is scheduled and carried out
        // by the FragmentManager afterwards.
        if (activity.getSupportFragmentManager() != null && fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack();
    }
}
