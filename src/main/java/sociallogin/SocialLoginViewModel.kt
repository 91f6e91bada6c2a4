package sociallogin

import app.liststate.ListStateViewModel

/**
 * View model of the sign-up chooser: keeps its app bar across view recreation.
 */
class SocialLoginViewModel : ListStateViewModel()
