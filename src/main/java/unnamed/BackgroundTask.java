package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Runs doInBackground on this thread, then posts onPostExecute to the activity's UI thread unless cancel()
 * was called first.
 */
public abstract class BackgroundTask extends Thread
{
	private Context context;
	private volatile boolean cancelled = false;
	
	public BackgroundTask(Activity activity)
	{
		this.context = activity;
		cancelled = false;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		if (!cancelled) doInBackground();
		
		// Checked again after doInBackground, so cancelling while the work runs skips onPostExecute.
		if (!cancelled && context != null)
		{
			((Activity)context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					onPostExecute();
				}
			});
		}
	}
	
	protected void onPostExecute() {}
	
	public void cancel()
	{
		cancelled = true;
		interrupt();
	}
	
	protected abstract void doInBackground();
}
