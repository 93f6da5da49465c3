/*
 * Turns a whitespace-separated list of action words into the numeric codes that
 * LivenessPagerAdapter switches on, and holds the app files directory path.
 */
package unnamed;

import java.io.File;

public class ActionParser {

    /**
     * Resolved once at class load, so AppUtil.getAppContext() must already be able to find a
     * context by then.
     */
    public static final String storageDir = AppUtil.getAppContext().getFilesDir() + File.separator;

    public static int[] parseActions(String actions) {

        String[] strs = ActionParser.splitWhitespace(actions);

        int[] actionsArr = new int[strs.length];

        
        // Matching ignores case, e.g. "nod Blink" gives {3, 0}; a word that matches nothing leaves
        // its slot at the array default 0.
        for (int i=0; i<strs.length; i++) {
            if (strs[i].equalsIgnoreCase("BLINK")) {
                actionsArr[i] = 0;
            }
            else if (strs[i].equalsIgnoreCase("NOD")) {
                actionsArr[i] = 3;
            }
            else if (strs[i].equalsIgnoreCase("MOUTH")) {
                actionsArr[i] = 1;
            }
            else if (strs[i].equalsIgnoreCase("YAW")) {
                actionsArr[i] = 2;
            }
        }

        return actionsArr;
    }

    /**
     * String.split keeps a leading empty token, so input starting with whitespace yields "" as the
     * first element.
     */
    public static String[] splitWhitespace(String actions) {
        return actions.split("\\s+");
    }
}
