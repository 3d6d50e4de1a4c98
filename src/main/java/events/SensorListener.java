package events;

/**
 * Gets each accelerometer reading that the scene controller receives while registered.
 */
public interface SensorListener {
    void onSensorChanged(float x, float y, float z, long timeStamp);
}
