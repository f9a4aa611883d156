package times.fun.animal;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: the screens call it, and it shows no ad.
 */
public class AdsView {
	public static void createAdWhirl(Activity activity) {
	}
}
