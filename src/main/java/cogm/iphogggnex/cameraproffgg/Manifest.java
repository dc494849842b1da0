package cogm.iphogggnex.cameraproffgg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * String matches the Android platform flashlight permission name.
     */
    public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
  }
}
