// Stand-in for the Java side of ZBar (net.sourceforge.zbar): one decoded symbol.
package net.sourceforge.zbar

class Symbol(val type: Int, val dataBytes: ByteArray) {
    val data: String
        get() = String(dataBytes, Charsets.UTF_8)

    companion object {
        const val NONE = 0
        const val QRCODE = 64
    }
}
