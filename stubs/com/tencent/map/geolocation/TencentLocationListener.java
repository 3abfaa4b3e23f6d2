// Stand-in for the Tencent location SDK (its Dalvik/native code cannot load on the JVM): receives fixes (error 0) or
// errors.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
