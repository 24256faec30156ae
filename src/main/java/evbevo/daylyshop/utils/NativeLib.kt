/*
 * Gets a string from the bundled native library that depends on this app's own signing
 * certificate. The code hashes the first signer with SHA, which is SHA-1 in standard Java
 * providers, and passes the Base64 text of that digest to stringFromJNI together with the caller's
 * key. If there are no signers, or any exception is thrown inside get, the result is an empty
 * string.
 */
package evbevo.daylyshop.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import java.security.MessageDigest

object NativeLib {

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    private external fun stringFromJNI(keyHash: String, key: String): String

    /**
     * This runs once, when the object is first accessed and before get executes, so stringFromJNI
     * is already bound when get calls it.
     */
    init {
        System.loadLibrary("native-lib")
    }

    // Hashes the first signing certificate and passes it with the key to the native side
    fun get(context: Context, key: String) : String {
        try {
            val packageInfo: PackageInfo
            // The same version check is repeated below so that the field read matches the flag
            // requested here: the newer flag fills signingInfo and the older one fills signatures.
            packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_SIGNING_CERTIFICATES
                )
            } else {
                context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_SIGNATURES
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signingInfo = packageInfo.signingInfo
                val signatures = signingInfo.apkContentsSigners
                if (signatures.size > 0) {
                    // Only index 0 is hashed, so if there are several signers the result depends
                    // on their order.
                    val signature = signatures[0]
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    // Base64.DEFAULT ends its output with a newline, which trim removes. For
                    // example, a 20-byte SHA-1 digest becomes 28 characters.
                    return stringFromJNI(String(Base64.encode(md.digest(), Base64.DEFAULT)).trim(), key)
                }
            } else {
                val signatures = packageInfo.signatures
                if (signatures.size > 0) {
                    val signature = signatures[0]
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    return stringFromJNI(String(Base64.encode(md.digest(), Base64.DEFAULT)).trim(), key)
                }
            }
        } catch (e: Exception) {
        }
        // This is reached when the signer array is empty or an exception was swallowed above.
        return ""
    }
}
