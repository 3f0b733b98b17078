package models

import com.CalmeZo.PrankCall.CallerID.R

/** The call screens, in the order of FakeCallIncomingScreen's styles 0 to 6. */
enum class Theme(val thumbnailRes: Int) {
    SCREEN_ONE(R.drawable.theme_0),
    SCREEN_TWO(R.drawable.theme_1),
    SCREEN_THREE_II(R.drawable.theme_2),
    SCREEN_THREE(R.drawable.theme_3),
    SCREEN_FOUR(R.drawable.theme_4),
    SCREEN_FIVE(R.drawable.theme_5),
    SCREEN_SIX(R.drawable.theme_6)
}
