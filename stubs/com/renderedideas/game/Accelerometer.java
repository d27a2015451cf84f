/*
 * STAND-IN for the phone's accelerometer, a device this machine does not have. It reports a
 * sensor only when the system property "accelerometer.tilt" gives a reading "x,y,z" in m/s2
 * (for example "3,3.5,9"). Once started it hands that reading, with the pitch and roll in degrees
 * worked out from it, to the listener ten times a second, reading the property each time.
 */
package com.renderedideas.game;

public final class Accelerometer implements Runnable {

    public interface Listener {
        void onReading(double x, double y, double z, double pitch, double roll);
    }

    private Listener listener;

    private Accelerometer(Listener listener) {
        this.listener = listener;
    }

    public static boolean isAvailable() {
        return System.getProperty("accelerometer.tilt") != null;
    }

    public static void start(Listener listener) {
        new Thread(new Accelerometer(listener)).start();
    }

    public void run() {
        while (isAvailable()) {
            String[] axes = System.getProperty("accelerometer.tilt").split(",");
            double x = Double.parseDouble(axes[0]);
            double y = Double.parseDouble(axes[1]);
            double z = Double.parseDouble(axes[2]);
            listener.onReading(x, y, z, Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z))), Math.toDegrees(Math.atan2(y, z)));
            Utility.sleep(100);
        }
    }
}
