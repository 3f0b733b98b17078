package g1;

import com.CalmeZo.PrankCall.CallerID.R;

/**
 * The view ids that the screens look up through one name, each an R.id of the layouts.
 */
public final class ViewIds {
    private ViewIds() {
    }

    // Main screen
    public static final int moreOptionsButton = R.id.moreOptionsButton;
    public static final int tabLayout = R.id.tabLayout;
    public static final int viewPager = R.id.viewPager;

    // Caller info, characters, themes
    public static final int backButton = R.id.backButton;
    public static final int moreButton = R.id.moreButton;
    public static final int characterBackButton = R.id.characterBackButton;
    public static final int characterMoreButton = R.id.characterMoreButton;
    public static final int themesBackButton = R.id.themesBackButton;
    public static final int themesMoreButton = R.id.themesMoreButton;
    public static final int themesRecyclerView = R.id.themesRecyclerView;

    // Settings
    public static final int settingsSwitch = R.id.settingsSwitch;
    public static final int privacyPolicyLayout = R.id.privacyPolicyLayout;
    public static final int developerPageLayout = R.id.developerPageLayout;
    public static final int rateLayout = R.id.rateLayout;
    public static final int shareLayout = R.id.shareLayout;

    // Recordings
    public static final int renameInput = R.id.renameInput;
    public static final int renameButton = R.id.renameButton;

    // Answered call
    public static final int callAttendLayout = R.id.callAttendLayout;
    public static final int callTimer = R.id.callTimer;
    public static final int endCallButton = R.id.endCallButton;
    public static final int speakerButton = R.id.speakerButton;
    public static final int speakerIcon = R.id.speakerIcon;
    public static final int callerName = R.id.callerName;
    public static final int callerNumber = R.id.callerNumber;
    public static final int callImage = R.id.callImage;
    public static final int callControlsLayout = R.id.callControlsLayout;
    public static final int callOptionsLayout = R.id.callOptionsLayout;
    public static final int callEndedView = R.id.callEndedView;

    // Ringing screens, by style
    public static final int screenOneBounceIcon = R.id.screenOneBounceIcon;
    public static final int screenOneAnswerButton = R.id.screenOneAnswerButton;
    public static final int screenOneDeclineButton = R.id.screenOneDeclineButton;
    public static final int screenOneCallerImage = R.id.screenOneCallerImage;
    public static final int screenOneCallerName = R.id.screenOneCallerName;
    public static final int screenOneCallerNumber = R.id.screenOneCallerNumber;
    public static final int screenTwoBackground = R.id.screenTwoBackground;
    public static final int screenTwoAnswerButton = R.id.screenTwoAnswerButton;
    public static final int screenTwoDeclineButton = R.id.screenTwoDeclineButton;
    public static final int screenTwoCallerImage = R.id.screenTwoCallerImage;
    public static final int screenTwoCallerName = R.id.screenTwoCallerName;
    public static final int screenTwoCallerNumber = R.id.screenTwoCallerNumber;
    public static final int screenThreeAltCallerImage = R.id.screenThreeAltCallerImage;
    public static final int screenThreeAltSlideButton = R.id.screenThreeAltSlideButton;
    public static final int screenThreeAltCallerText = R.id.screenThreeAltCallerText;
    public static final int screenThreeCallerImage = R.id.screenThreeCallerImage;
    public static final int screenThreeSlideButton = R.id.screenThreeSlideButton;
    public static final int screenThreeCallerName = R.id.screenThreeCallerName;
    public static final int screenThreeCallerNumber = R.id.screenThreeCallerNumber;
    public static final int screenFourCallerImage = R.id.screenFourCallerImage;
    public static final int screenFourAnswerButton = R.id.screenFourAnswerButton;
    public static final int screenFourDeclineButton = R.id.screenFourDeclineButton;
    public static final int screenFourCallerName = R.id.screenFourCallerName;
    public static final int screenFourCallerNumber = R.id.screenFourCallerNumber;
    public static final int screenFiveCallerImage = R.id.screenFiveCallerImage;
    public static final int screenFiveAnswerButton = R.id.screenFiveAnswerButton;
    public static final int screenFiveDeclineButton = R.id.screenFiveDeclineButton;
    public static final int screenFiveCallerName = R.id.screenFiveCallerName;
    public static final int screenFiveCallerNumber = R.id.screenFiveCallerNumber;
    public static final int screenSixCallerImage = R.id.screenSixCallerImage;
    public static final int screenSixAnswerButton = R.id.screenSixAnswerButton;
    public static final int screenSixDeclineButton = R.id.screenSixDeclineButton;
    public static final int screenSixCallerName = R.id.screenSixCallerName;
    public static final int screenSixCallerNumber = R.id.screenSixCallerNumber;
}
