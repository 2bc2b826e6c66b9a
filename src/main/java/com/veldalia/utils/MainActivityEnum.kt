package com.veldalia.utils

/**
 * Enum class representing the different screen types in the application.
 */
enum class MainActivityEnum {
    /** The main screen of the application. */
    MAIN_SCREEN,

    /** The main screen used for supervision. */
    MAIN_SCREEN_SUPERVISION,

    /** The main screen used on a wall pad device. */
    MAIN_SCREEN_WALL_PAD,

    /** The main screen used for supervision on a wall pad device. */
    MAIN_SCREEN_WALL_PAD_SUPERVISION,
}
