// Stand-in for the Tencent location SDK (its Dalvik/native code cannot load on the JVM): a position fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();
}
