package setup

/**
 * The first step of the application's start, before dependency injection: the app registers no
 * work here.
 */
object StartupTasks {
    fun execute() = Unit
}
