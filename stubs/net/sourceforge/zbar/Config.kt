// Stand-in for the Java side of ZBar (net.sourceforge.zbar), whose decoder is native and does not
// load on the JVM: the configuration keys that its callers set.
package net.sourceforge.zbar

class Config {
    companion object {
        const val ENABLE = 0
        const val X_DENSITY = 256
        const val Y_DENSITY = 257
    }
}
