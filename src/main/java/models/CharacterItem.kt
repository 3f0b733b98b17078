package models

/** A preset caller: its name and its photo's URI. */
data class CharacterItem(val name: String, val image: String)
