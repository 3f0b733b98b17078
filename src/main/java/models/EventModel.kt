package models

/** Posted on EventBus when a theme is picked, with the theme's position. */
data class EventModel(val position: Int)
