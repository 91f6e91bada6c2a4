package sdk

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Starts the outside SDKs the application uses before it calls them: Firebase, for a local project
 * (crash reports, analytics and messaging reach no server from it).
 */
object SdkInitializer {
    private const val PROJECT_ID = "zenvalio-local"

    fun initialize(context: Context) {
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
