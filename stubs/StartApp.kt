// Host stand-in for the start command: Robolectric plays the Android device. It starts the server
// stand-in, points the app's server URL at it, starts the app as Android does (App, then
// MainActivity), and writes a picture of the screen to target/sop-manager.png.
// Run: mvn -q test -Dtest=StartApp
package stub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.factory.sopmanager.MainActivity
import com.factory.sopmanager.util.PrefsManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val server = SopStubServer().start()
        // The App has already run onCreate; the settings a user would have saved go in before the
        // launcher activity starts.
        PrefsManager.setServerUrl(server.baseUrl)
        PrefsManager.setOperatorName("王芳")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/sop-manager.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
        server.stop()
    }
}
