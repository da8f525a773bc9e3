package football.soccer.hockey;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity, which runs the game and calls the push plug-in.
 * Here it is a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
