package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's stand-alone activities (the premium screen).
 */
abstract class BaseActivity : AppCompatActivity()
