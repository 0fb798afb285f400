package contract

import app.base2.ComponentListener

/**
 * The about screen as its presenter (about.BugReportBuilder) sees it: the listener the presenter
 * holds while the screen is shown.
 */
interface AboutView : ComponentListener
