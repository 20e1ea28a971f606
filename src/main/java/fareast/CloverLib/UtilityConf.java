package fareast.CloverLib;

/**
 * Build switches read by the library. All are false by default; the app sets them before
 * CoreSystem.dispatchOnCreate.
 */
public class UtilityConf
{
	// The SC measuring view (CloverSC) is the content view instead of FeSurfaceView.
	public static boolean USE_SC_VIEW = false;
	// Only the SC library is linked: the SC boot messages are used and no donation notice is shown.
	public static boolean LINK_ONLY_SC_LIB = false;
	// Memo lite version. It is reported to the engine like a donation version.
	public static boolean IS_CLOVER_MEMO_LITE = false;
	// SC bench build. Its help page is "helpinfobench".
	public static boolean IS_SC_BENCH = false;
	// SC donation build. Its help page is "helpinfodonate".
	public static boolean IS_SC_DONATE = false;
}
