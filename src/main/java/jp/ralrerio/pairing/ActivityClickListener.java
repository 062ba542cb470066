/*
 * Click handler for pairingActivity buttons, with behaviour chosen by mode. Mode 0 hides the soft
 * keyboard when an input manager exists, then runs handleLogin. Every other mode finishes the
 * activity.
 */
package jp.ralrerio.pairing;

import android.view.View;

class ActivityClickListener implements View.OnClickListener
{

    public ActivityClickListener(pairingActivity activity, int mode)
    {
        super();

        this.mode = mode;
        // Every branch stores the same activity, so only the mode value changes what onClick does.
        switch (mode)
        {
        case 0:
            this.activity = activity;
            break;
        case 1:
            this.activity = activity;
            break;
        default:
            this.activity = activity;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
        case 0:
            if (activity.inputMethodManager != null)
            {
                activity.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            pairingActivity.handleLogin(activity);
            break;
        case 1:
            activity.finish();
            break;
        default:
            activity.finish();
        }
    }

    public final int mode;
    final pairingActivity activity;
}
