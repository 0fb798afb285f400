package app.callbacks

/** The start screen's result callbacks go through [CallbackDispatcher] (kind 10 goes on to the login check). */
typealias ActivityCallback = CallbackDispatcher
