package sdk

import android.content.Context
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Starts the outside SDKs the application uses before it calls them: Firebase, for a local project
 * (crash reports, analytics and messaging reach no server from it), and the Facebook SDK the login
 * screens use (its start-up provider does the same where providers start with the app; the
 * manifest keeps its own calls off).
 */
object SdkInitializer {
    private const val PROJECT_ID = "zenvalio-local"

    fun initialize(context: Context) {
        FacebookSdk.sdkInitialize(context)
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
