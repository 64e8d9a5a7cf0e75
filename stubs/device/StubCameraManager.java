package device;

import controller.CameraDriver;

/**
 * Stand-in for the phone's camera service: two cameras, 0 at the back and 1 at the front.
 * The real device can't run on the host; see README.
 */
public class StubCameraManager {
    private static final CameraDriver.Facing[] FACINGS = {CameraDriver.Facing.FACING_BACK, CameraDriver.Facing.FACING_FRONT};

    public int getNumberOfCameras() {
        return FACINGS.length;
    }

    public CameraDriver.Facing getFacing(int cameraId) {
        return cameraId >= 0 && cameraId < FACINGS.length ? FACINGS[cameraId] : CameraDriver.Facing.FACING_UNKNOWN;
    }

    public CameraDriver openCamera(int cameraId) {
        return new StubCamera(getFacing(cameraId) == CameraDriver.Facing.FACING_FRONT);
    }
}
