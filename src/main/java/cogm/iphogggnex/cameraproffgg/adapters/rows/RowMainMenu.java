package cogm.iphogggnex.cameraproffgg.adapters.rows;

import com.quatedex.camera.adapters.rows.RowEffectParent;

/**
 * One main menu cell: a label and an icon resource, shaped as an effect row that is never
 * selected. The icon has a setter, so the GIF cell can cycle its frames.
 */
public class RowMainMenu extends RowEffectParent {

    public RowMainMenu(String effectName, int effectAvatar) {
        super(effectName, effectAvatar, false);
    }

    public void setEffectAvatar(int effectAvatar) {
        this.effectAvatar = effectAvatar;
    }
}
