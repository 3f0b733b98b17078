package models

/** A recording's file path, and 1 when it is the recording played on answered calls. */
data class RecordingItem(val path: String?, val selected: Int)
