package cogm.iphogggnex.cameraproffgg.adapters.rows;

/**
 * One main menu cell: a label and an icon resource. The icon has a setter, so the GIF cell can
 * cycle its frames.
 */
public class RowMainMenu {
    public String effectName;
    public int effectAvatar;

    public RowMainMenu(String effectName, int effectAvatar) {
        this.effectName = effectName;
        this.effectAvatar = effectAvatar;
    }

    public String getEffectName() {
        return effectName;
    }

    public int getEffectAvatar() {
        return effectAvatar;
    }

    public void setEffectAvatar(int effectAvatar) {
        this.effectAvatar = effectAvatar;
    }
}
