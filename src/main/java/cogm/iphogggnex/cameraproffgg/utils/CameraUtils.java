/*
 * Builds the rows of the main menu in a fixed order: normal, effects, GIF, video, editor and
 * library. Each row pairs a localized title string with its drawable icon.
 */
package cogm.iphogggnex.cameraproffgg.utils;

import android.content.Context;

import cogm.iphogggnex.cameraproffgg.R;
import cogm.iphogggnex.cameraproffgg.adapters.rows.RowMainMenu;

import java.util.ArrayList;

public class CameraUtils {

    /**
     * Get main menu
     * @param context
     * @return ArrayList<RowMainMenu>
     */
    public static ArrayList<RowMainMenu> getMainMenu(Context context) {
        // A new list is built on every call, so a caller can reorder or trim it without touching
        // other callers' menus.
        ArrayList<RowMainMenu> listData = new ArrayList<>();
        listData.add(new RowMainMenu(context.getString(R.string.mainNormal), R.drawable.ic_normal));
        listData.add(new RowMainMenu(context.getString(R.string.mainEffects), R.drawable.ic_effects));
        listData.add(new RowMainMenu(context.getString(R.string.mainGIF), R.drawable.ic_gif_1));
        listData.add(new RowMainMenu(context.getString(R.string.mainVideo), R.drawable.ic_recorder));
        listData.add(new RowMainMenu(context.getString(R.string.mainEdior), R.drawable.ic_editor));
        listData.add(new RowMainMenu(context.getString(R.string.mainLibrary), R.drawable.ic_library));
        return listData;
    }
}
