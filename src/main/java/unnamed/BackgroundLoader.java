package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Runs doWork on this thread, then posts onUiComplete to the activity's UI thread unless cancel()
 * was called first.
 */
public abstract class BackgroundLoader extends Thread
{
	private Context context;
	private boolean cancelled = false;
	
	public BackgroundLoader(Activity activity)
	{
		this.context = activity;
		cancelled = false;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		if (!cancelled) doWork();
		
		// Checked again after doWork, so cancelling while the work runs skips onUiComplete.
		if (!cancelled && context != null)
		{
			((Activity)context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onUiComplete();
				}
			});
		}
	}
	
	protected void onUiComplete() {}
	
	public void cancel()
	{
		cancelled = true;
		interrupt();
	}
	
	protected abstract void doWork();
}
