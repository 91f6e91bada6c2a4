package sdk

import android.content.Context
import androidx.startup.AppInitializer
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Starts the outside SDKs the application uses before it calls them: Firebase, for a local project
 * (crash reports, analytics and messaging reach no server from it), the Facebook SDK the login
 * screens use, fully, so its Graph requests run (its start-up provider does the same where providers
 * start with the app; the manifest keeps its automatic start and event logging off), and WorkManager,
 * the tracker's scheduler, through its start-up component when the manifest's start-up provider has
 * not started it yet.
 */
object SdkInitializer {
    private const val PROJECT_ID = "zenvalio-local"

    fun initialize(context: Context) {
        FacebookSdk.sdkInitialize(context)
        FacebookSdk.fullyInitialize()
        if (!WorkManager.isInitialized()) {
            AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer::class.java)
        }
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(
                context,
                FirebaseOptions.Builder()
                    .setProjectId(PROJECT_ID)
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("local")
                    .build(),
            )
        }
    }
}
