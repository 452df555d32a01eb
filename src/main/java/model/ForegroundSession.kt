package model

/** An app's open foreground session: when it began and the event that began it. */
class ForegroundSession(val timeStamp: Long, val packageName: String, val eventType: Int)
