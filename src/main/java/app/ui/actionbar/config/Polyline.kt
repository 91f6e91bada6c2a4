package app.ui.actionbar.config

/**
 * The default app bar config: every setting of [DescriptionDialog] as it comes.
 */
class Polyline : DescriptionDialog
