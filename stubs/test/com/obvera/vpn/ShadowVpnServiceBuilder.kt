// Stand-in for the TUN device: VpnService.Builder's address, route and DNS calls fail on the JVM and
// there is no TUN; this shadow keeps the builder going and establishes a temp file as the interface.
package com.obvera.vpn

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.File

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @RealObject
    lateinit var real: VpnService.Builder

    @Implementation
    fun addAddress(address: String, prefixLength: Int) = real

    @Implementation
    fun addRoute(address: String, prefixLength: Int) = real

    @Implementation
    fun addDnsServer(address: String) = real

    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE)
}
