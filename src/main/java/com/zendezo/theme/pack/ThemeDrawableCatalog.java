/*
 * Defines a fixed catalog of keyboard theme drawable names and uses it to find asset files that
 * match none of them. createEntryMap builds a fresh id-to-entry map on every call.
 * findUnusedDrawables reads the file names from that map and compares them with the file names
 * listed under the "drawable" asset folder. A separate 53-slot name array, resourceNames, is
 * filled once in the static initializer when the class loads.
 */
package com.zendezo.theme.pack;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public final class ThemeDrawableCatalog {
    /**
     * Indexed by position. The order diverges from the ids in createEntryMap after index 14: index
     * 15 is "scroller" while id 15 maps to "resize". An id from the map therefore cannot be used
     * as an index here.
     */
    private static final String[] resourceNames;

    /**
     * Builds a new map on each call, so callers get their own copy to modify. It holds 45 entries
     * keyed 1 to 45, each key equal to the entry's first constructor argument, with the second
     * argument always -1. With the default 0.75 load factor, capacity 55 becomes a 64-slot table
     * with a resize threshold of 48, so all 45 puts fit without rehashing.
     */
    public static HashMap<Integer, DrawableEntry> createEntryMap() {
        HashMap<Integer, DrawableEntry> l = new HashMap<>(55);
        l.put(1, new DrawableEntry(1, -1, "background"));
        l.put(2, new DrawableEntry(2, -1, "btnletter_off_r"));
        l.put(3, new DrawableEntry(3, -1, "btnletter_off_l"));
        l.put(4, new DrawableEntry(4, -1, "btnletter_off_c"));
        l.put(5, new DrawableEntry(5, -1, "btnletter_on_r"));
        l.put(6, new DrawableEntry(6, -1, "btnletter_on_l"));
        l.put(7, new DrawableEntry(7, -1, "btnletter_on_c"));
        l.put(8, new DrawableEntry(8, -1, "topbar"));
        l.put(9, new DrawableEntry(9, -1, "topbar_left"));
        l.put(10, new DrawableEntry(10, -1, "topbar_right"));
        // Entries 11–23 and 32–34 use the four-argument constructor with a byte 0; the rest use
        // three arguments.
        l.put(11, new DrawableEntry(11, -1, "abc_mode", (byte) 0));
        l.put(12, new DrawableEntry(12, -1, "slide_mode", (byte) 0));
        l.put(13, new DrawableEntry(13, -1, "add", (byte) 0));
        l.put(14, new DrawableEntry(14, -1, "sup", (byte) 0));
        l.put(15, new DrawableEntry(15, -1, "resize", (byte) 0));
        l.put(16, new DrawableEntry(16, -1, "abc_mode_rightlang", (byte) 0));
        l.put(17, new DrawableEntry(17, -1, "slide_mode_rightlang", (byte) 0));
        l.put(18, new DrawableEntry(18, -1, "add_rightlang", (byte) 0));
        l.put(19, new DrawableEntry(19, -1, "sup_rightlang", (byte) 0));
        l.put(20, new DrawableEntry(20, -1, "resize_rightlang", (byte) 0));
        l.put(21, new DrawableEntry(21, -1, "button_right", (byte) 0));
        l.put(22, new DrawableEntry(22, -1, "button_left", (byte) 0));
        l.put(23, new DrawableEntry(23, -1, "button_center", (byte) 0));
        l.put(24, new DrawableEntry(24, -1, "sym_space"));
        l.put(25, new DrawableEntry(25, -1, "sym_action_return"));
        l.put(26, new DrawableEntry(26, -1, "sym_action_done"));
        l.put(27, new DrawableEntry(27, -1, "sym_action_search"));
        l.put(28, new DrawableEntry(28, -1, "sym_speak"));
        l.put(29, new DrawableEntry(29, -1, "sym_globe"));
        l.put(30, new DrawableEntry(30, -1, "sym_backspace"));
        l.put(31, new DrawableEntry(31, -1, "sym_shift"));
        l.put(32, new DrawableEntry(32, -1, "sym_shift_on", (byte) 0));
        l.put(33, new DrawableEntry(33, -1, "sym_caps_lighton", (byte) 0));
        l.put(34, new DrawableEntry(34, -1, "sym_caps_lightoff", (byte) 0));
        l.put(35, new DrawableEntry(35, -1, "symb_bar_bg"));
        l.put(36, new DrawableEntry(36, -1, "btnoptions_r"));
        l.put(37, new DrawableEntry(37, -1, "btnoptions_l"));
        l.put(38, new DrawableEntry(38, -1, "btnoptions_c"));
        l.put(39, new DrawableEntry(39, -1, "sym_preference"));
        l.put(40, new DrawableEntry(40, -1, "arrow_u"));
        l.put(41, new DrawableEntry(41, -1, "arrow_d"));
        l.put(42, new DrawableEntry(42, -1, "arrow_l"));
        l.put(43, new DrawableEntry(43, -1, "arrow_r"));
        l.put(44, new DrawableEntry(44, -1, "resize_on"));
        l.put(45, new DrawableEntry(45, -1, "resize_rightlang_on"));
        return l;
    }

    // Lists asset drawables whose name without its 4-char extension matches no known entry; null if none or on error.
    public static String[] findUnusedDrawables(Context context) {
        String[] unusedNames = null;
        try {
            // Only the map's values matter here; the integer keys are ignored.
            Collection<DrawableEntry> entries = createEntryMap().values();
            HashSet<String> knownNames = new HashSet<>(entries.size());
            for (DrawableEntry entry : entries) {
                String fileName = entry.getFileName();
                // Null or empty file names are left out of the set, so they can never match an
                // asset.
                if (!TextUtils.isEmpty(fileName)) {
                    knownNames.add(fileName);
                }
            }
            // May throw IOException, which the catch below absorbs, so the method returns null.
            String[] assetNames = context.getAssets().list("drawable");
            ArrayList<String> unusedList = new ArrayList<>();
            if (assetNames != null && assetNames.length > 0) {
                for (String assetName : assetNames) {
                    // Assets of 4 characters or fewer are skipped entirely, and the last 4
                    // characters are cut off as the extension. For example, "topbar.png" (length
                    // 10) becomes "topbar", which is known, so it is not listed. "arrow_x.png"
                    // becomes "arrow_x", which is unknown, so it is listed. "foo.webp" becomes
                    // "foo.", which can never equal a catalog name, so it is always listed.
                    if (!TextUtils.isEmpty(assetName) && assetName.length() > 4 && !knownNames.contains(assetName.substring(0, assetName.length() - 4))) {
                        unusedList.add(assetName);
                    }
                }
            }
            // An empty result stays null rather than becoming an empty array, so callers must
            // check for null.
            if (unusedList.size() > 0) {
                String[] names = new String[unusedList.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = unusedList.get(i);
                }
                unusedNames = names;
            }
        } catch (Exception e) {
        }
        return unusedNames;
    }

    static {
        // 53 slots, indices 0 to 52. Slot 0 holds an empty string, so names start at index 1, as
        // ids start at 1 in createEntryMap.
        String[] strArr = new String[53];
        strArr[0] = "";
        strArr[1] = "background";
        strArr[2] = "btnletter_off_r";
        strArr[3] = "btnletter_off_l";
        strArr[4] = "btnletter_off_c";
        strArr[5] = "btnletter_on_r";
        strArr[6] = "btnletter_on_l";
        strArr[7] = "btnletter_on_c";
        strArr[8] = "topbar";
        strArr[9] = "topbar_left";
        strArr[10] = "topbar_right";
        strArr[11] = "abc_mode";
        strArr[12] = "slide_mode";
        strArr[13] = "add";
        strArr[14] = "sup";
        strArr[15] = "scroller";
        strArr[16] = "topbar_rightlang";
        strArr[17] = "topbar_left_rightlang";
        strArr[18] = "topbar_right_rightlang";
        strArr[19] = "abc_mode_rightlang";
        strArr[20] = "slide_mode_rightlang";
        strArr[21] = "add_rightlang";
        strArr[22] = "sup_rightlang";
        strArr[23] = "scroller_rightlang";
        strArr[24] = "button_right";
        strArr[25] = "button_left";
        strArr[26] = "button_center";
        strArr[27] = "sym_space";
        strArr[28] = "sym_action_return";
        strArr[29] = "sym_action_done";
        strArr[30] = "sym_action_search";
        strArr[31] = "sym_speak";
        strArr[32] = "sym_globe";
        strArr[33] = "sym_backspace";
        strArr[34] = "sym_shift";
        strArr[35] = "sym_shift_disable";
        strArr[36] = "sym_shift_on";
        strArr[37] = "sym_caps_lighton";
        strArr[38] = "sym_caps_lightoff";
        strArr[39] = "symb_bar_bg";
        strArr[40] = "btnoptions_r";
        strArr[41] = "btnoptions_l";
        strArr[42] = "btnoptions_c";
        strArr[43] = "sym_slide_mode";
        strArr[44] = "sym_abc_mode";
        strArr[45] = "thumb_tack_off";
        strArr[46] = "thumb_tack_on";
        strArr[47] = "arrow_u";
        strArr[48] = "arrow_d";
        strArr[49] = "arrow_l";
        strArr[50] = "arrow_r";
        strArr[51] = "resize_on";
        strArr[52] = "resize_rightlang_on";
        resourceNames = strArr;
    }
}
