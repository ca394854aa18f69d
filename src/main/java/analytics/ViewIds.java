/*
 * Names int ids as static final fields: lettered names, mostly with literal numbers, then a second
 * set whose values all come from the app's generated R.id class. Literal-initialized fields are
 * constant variables, so readers copy the numbers in at compile time and need recompiling after a
 * change, while generated entries carry whatever the build assigns. The lettered literals rise by
 * set rather than by declaration order: plain lowercase, plain uppercase, lowercase 0, uppercase
 * 0, then lowercase 1. Most generated names match their field names, but the three text field
 * error and helper fields read ids with other names.
 */
package analytics;

/**
 * A class that holds the integer ids of the application's views.
 */
public final class ViewIds {
    /**
     * Plain uppercase ids start one above LowerZ = 2131428097 and rise with the letter in short
     * step-by-one runs: A and B, D to G, J to R, S to X, and Y and Z.
     */
    public static final int viewIdUpperA = 2131428098;
    /**
     * The uppercase 0 set runs from A0 = 2131429697, one above LowerZ0, to Z0 = 2131429984, just
     * below LowerA1 = 2131429987.
     */
    public static final int viewIdUpperA0 = 2131429697;
    public static final int viewIdUpperB = 2131428099;
    /**
     * B0 = 2131429729 is 32 above A0, and B0 to G0 then step by one.
     */
    public static final int viewIdUpperB0 = 2131429729;
    public static final int viewIdUpperC = 2131428101;
    public static final int viewIdUpperC0 = 2131429730;
    /**
     * Worked check for the D to G run: D = 2131428193, so G, three letters on, is 2131428196.
     */
    public static final int viewIdUpperD = 2131428193;
    public static final int viewIdUpperD0 = 2131429731;
    public static final int viewIdUpperE = 2131428194;
    public static final int viewIdUpperE0 = 2131429732;
    public static final int viewIdUpperF = 2131428195;
    public static final int viewIdUpperF0 = 2131429733;
    public static final int viewIdUpperG = 2131428196;
    public static final int viewIdUpperG0 = 2131429734;
    public static final int viewIdUpperH = 2131428228;
    /**
     * H0 to L0 step by one, 2131429739 to 2131429743; M0 is 2131429745, skipping one value.
     */
    public static final int viewIdUpperH0 = 2131429739;
    /**
     * I = 2131428813 stands alone between H = 2131428228 and J = 2131428843.
     */
    public static final int viewIdUpperI = 2131428813;
    public static final int viewIdUpperI0 = 2131429740;
    public static final int viewIdUpperJ = 2131428843;
    public static final int viewIdUpperJ0 = 2131429741;
    public static final int viewIdUpperK = 2131428844;
    public static final int viewIdUpperK0 = 2131429742;
    public static final int viewIdUpperL = 2131428845;
    public static final int viewIdUpperL0 = 2131429743;
    public static final int viewIdUpperM = 2131428846;
    public static final int viewIdUpperM0 = 2131429745;
    public static final int viewIdUpperN = 2131428847;
    public static final int viewIdUpperN0 = 2131429746;
    public static final int viewIdUpperO = 2131428848;
    public static final int viewIdUpperO0 = 2131429748;
    public static final int viewIdUpperP = 2131428849;
    public static final int viewIdUpperP0 = 2131429749;
    public static final int viewIdUpperQ = 2131428850;
    public static final int viewIdUpperQ0 = 2131429750;
    public static final int viewIdUpperR = 2131428851;
    /**
     * R0 = 2131429818 and S0 = 2131429836 break the run; T0 to W0 then step by one from 2131429849
     * to 2131429852.
     */
    public static final int viewIdUpperR0 = 2131429818;
    public static final int viewIdUpperS = 2131428874;
    public static final int viewIdUpperS0 = 2131429836;
    public static final int viewIdUpperT = 2131428875;
    public static final int viewIdUpperT0 = 2131429849;
    public static final int viewIdUpperU = 2131428876;
    public static final int viewIdUpperU0 = 2131429850;
    public static final int viewIdUpperV = 2131428877;
    public static final int viewIdUpperV0 = 2131429851;
    public static final int viewIdUpperW = 2131428878;
    public static final int viewIdUpperW0 = 2131429852;
    public static final int viewIdUpperX = 2131428879;
    /**
     * X0 and Y0 are 2131429981 and 2131429982; Z0 = 2131429984 skips one value.
     */
    public static final int viewIdUpperX0 = 2131429981;
    public static final int viewIdUpperY = 2131428887;
    public static final int viewIdUpperY0 = 2131429982;
    public static final int viewIdUpperZ = 2131428888;
    public static final int viewIdUpperZ0 = 2131429984;
    /**
     * Plain lowercase ids step by one from A = 2131427692 to M = 2131427704, then jump: N =
     * 2131427771, O = 2131427993.
     */
    public static final int viewIdLowerA = 2131427692;
    /**
     * A0 reads a generated id, so the lowercase 0 literals begin at B0 = 2131428894, six above
     * UpperZ = 2131428888.
     */
    public static final int viewIdLowerA0 = com.cyridor.dispatch.R.id.viewIdLowerA0;
    /**
     * Only A to H have a lowercase 1 name; their literals start at A1 = 2131429987 and B1 =
     * 2131429988.
     */
    public static final int viewIdLowerA1 = 2131429987;
    public static final int viewIdLowerB = 2131427693;
    public static final int viewIdLowerB0 = 2131428894;
    public static final int viewIdLowerB1 = 2131429988;
    public static final int viewIdLowerC = 2131427694;
    public static final int viewIdLowerC0 = 2131428895;
    /**
     * C1 reads a generated id; the next literal, D1 = 2131430095, lies 107 above B1 = 2131429988.
     */
    public static final int viewIdLowerC1 = com.cyridor.dispatch.R.id.viewIdLowerC1;
    public static final int viewIdLowerD = 2131427695;
    public static final int viewIdLowerD0 = 2131428896;
    public static final int viewIdLowerD1 = 2131430095;
    public static final int viewIdLowerE = 2131427696;
    /**
     * E0 to L0 step by one; worked check: L is seven letters after E, so L0 = 2131428932 + 7 =
     * 2131428939.
     */
    public static final int viewIdLowerE0 = 2131428932;
    public static final int viewIdLowerE1 = 2131430169;
    public static final int viewIdLowerF = 2131427697;
    public static final int viewIdLowerF0 = 2131428933;
    /**
     * F1 to H1 step by one, 2131430203 to 2131430205, and H1 is the largest lettered literal in
     * this class.
     */
    public static final int viewIdLowerF1 = 2131430203;
    public static final int viewIdLowerG = 2131427698;
    public static final int viewIdLowerG0 = 2131428934;
    public static final int viewIdLowerG1 = 2131430204;
    public static final int viewIdLowerH = 2131427699;
    public static final int viewIdLowerH0 = 2131428935;
    public static final int viewIdLowerH1 = 2131430205;
    public static final int viewIdLowerI = 2131427700;
    public static final int viewIdLowerI0 = 2131428936;
    public static final int viewIdLowerJ = 2131427701;
    public static final int viewIdLowerJ0 = 2131428937;
    public static final int viewIdLowerK = 2131427702;
    public static final int viewIdLowerK0 = 2131428938;
    public static final int viewIdLowerL = 2131427703;
    public static final int viewIdLowerL0 = 2131428939;
    public static final int viewIdLowerM = 2131427704;
    /**
     * M0 and N0 are 2131428964 and 2131428965; O0 = 2131428981 and P0 = 2131429099 then jump
     * ahead.
     */
    public static final int viewIdLowerM0 = 2131428964;
    public static final int viewIdLowerN = 2131427771;
    public static final int viewIdLowerN0 = 2131428965;
    public static final int viewIdLowerO = 2131427993;
    public static final int viewIdLowerO0 = 2131428981;
    public static final int viewIdLowerP = 2131428014;
    /**
     * P0 to S0 step by one, from 2131429099 to 2131429102.
     */
    public static final int viewIdLowerP0 = 2131429099;
    public static final int viewIdLowerQ = 2131428026;
    public static final int viewIdLowerQ0 = 2131429100;
    public static final int viewIdLowerR = 2131428065;
    public static final int viewIdLowerR0 = 2131429101;
    public static final int viewIdLowerS = 2131428066;
    public static final int viewIdLowerS0 = 2131429102;
    /**
     * T to Y step by one, from 2131428070 to 2131428075.
     */
    public static final int viewIdLowerT = 2131428070;
    /**
     * T0 through Y0, six names in a row, read generated ids, so they are not part of any literal
     * run.
     */
    public static final int viewIdLowerT0 = com.cyridor.dispatch.R.id.viewIdLowerT0;
    public static final int viewIdLowerU = 2131428071;
    public static final int viewIdLowerU0 = com.cyridor.dispatch.R.id.viewIdLowerU0;
    public static final int viewIdLowerV = 2131428072;
    public static final int viewIdLowerV0 = com.cyridor.dispatch.R.id.viewIdLowerV0;
    public static final int viewIdLowerW = 2131428073;
    public static final int viewIdLowerW0 = com.cyridor.dispatch.R.id.viewIdLowerW0;
    public static final int viewIdLowerX = 2131428074;
    public static final int viewIdLowerX0 = com.cyridor.dispatch.R.id.viewIdLowerX0;
    public static final int viewIdLowerY = 2131428075;
    public static final int viewIdLowerY0 = com.cyridor.dispatch.R.id.viewIdLowerY0;
    /**
     * LowerZ = 2131428097 is the largest plain lowercase literal, one below UpperA = 2131428098.
     */
    public static final int viewIdLowerZ = 2131428097;
    /**
     * Z0 = 2131429696 ends the lowercase 0 set one below UpperA0 = 2131429697, after a jump from
     * S0 = 2131429102.
     */
    public static final int viewIdLowerZ0 = 2131429696;

    /** Names read by the code that have no literal id above: the app's generated ids. */
    public static final int appBar = com.cyridor.dispatch.R.id.appBar;
    public static final int bottomSheet = com.cyridor.dispatch.R.id.bottomSheet;
    public static final int container = com.cyridor.dispatch.R.id.container;
    public static final int contentContainer = com.cyridor.dispatch.R.id.contentContainer;
    public static final int coordinator = com.cyridor.dispatch.R.id.coordinator;
    public static final int dragHandle = com.cyridor.dispatch.R.id.dragHandle;
    /**
     * The four empty_state_ names keep their snake_case spelling in both the field and the
     * generated id.
     */
    public static final int empty_state_cta = com.cyridor.dispatch.R.id.empty_state_cta;
    public static final int empty_state_imageView = com.cyridor.dispatch.R.id.empty_state_imageView;
    public static final int empty_state_subtitle_textView = com.cyridor.dispatch.R.id.empty_state_subtitle_textView;
    public static final int empty_state_title_textView = com.cyridor.dispatch.R.id.empty_state_title_textView;
    public static final int extra_space = com.cyridor.dispatch.R.id.extra_space;
    public static final int footer = com.cyridor.dispatch.R.id.footer;
    public static final int icon = com.cyridor.dispatch.R.id.icon;
    /**
     * The listItemLeading and listItemTrailing names run in parallel, but listItemLeadingContainer
     * and listItemLeadingTextTextview have no trailing counterpart.
     */
    public static final int listItemLeadingContainer = com.cyridor.dispatch.R.id.listItemLeadingContainer;
    public static final int listItemLeadingIconImageview = com.cyridor.dispatch.R.id.listItemLeadingIconImageview;
    public static final int listItemLeadingPrimaryContainer = com.cyridor.dispatch.R.id.listItemLeadingPrimaryContainer;
    public static final int listItemLeadingPrimarySecondaryContainer = com.cyridor.dispatch.R.id.listItemLeadingPrimarySecondaryContainer;
    public static final int listItemLeadingPrimaryTextTextview = com.cyridor.dispatch.R.id.listItemLeadingPrimaryTextTextview;
    public static final int listItemLeadingSecondaryContainer = com.cyridor.dispatch.R.id.listItemLeadingSecondaryContainer;
    public static final int listItemLeadingSecondaryTextTextview = com.cyridor.dispatch.R.id.listItemLeadingSecondaryTextTextview;
    public static final int listItemLeadingTextTextview = com.cyridor.dispatch.R.id.listItemLeadingTextTextview;
    public static final int listItemTrailingIconImageview = com.cyridor.dispatch.R.id.listItemTrailingIconImageview;
    public static final int listItemTrailingPrimaryContainer = com.cyridor.dispatch.R.id.listItemTrailingPrimaryContainer;
    public static final int listItemTrailingPrimarySecondaryContainer = com.cyridor.dispatch.R.id.listItemTrailingPrimarySecondaryContainer;
    public static final int listItemTrailingPrimaryTextTextview = com.cyridor.dispatch.R.id.listItemTrailingPrimaryTextTextview;
    public static final int listItemTrailingSecondaryContainer = com.cyridor.dispatch.R.id.listItemTrailingSecondaryContainer;
    public static final int listItemTrailingSecondaryTextTextview = com.cyridor.dispatch.R.id.listItemTrailingSecondaryTextTextview;
    public static final int list_item_option = com.cyridor.dispatch.R.id.list_item_option;
    /**
     * These three hold generated id numbers only, not scale or translation values.
     */
    public static final int originalScaleX = com.cyridor.dispatch.R.id.originalScaleX;
    public static final int originalScaleY = com.cyridor.dispatch.R.id.originalScaleY;
    public static final int originalTranslationY = com.cyridor.dispatch.R.id.originalTranslationY;
    /**
     * primaryButton and secondaryButton are separate ids; the six prompt names below form their
     * own group.
     */
    public static final int primaryButton = com.cyridor.dispatch.R.id.primaryButton;
    public static final int promptButton = com.cyridor.dispatch.R.id.promptButton;
    public static final int promptDescription = com.cyridor.dispatch.R.id.promptDescription;
    public static final int promptIcon = com.cyridor.dispatch.R.id.promptIcon;
    public static final int promptImage = com.cyridor.dispatch.R.id.promptImage;
    public static final int promptTitle = com.cyridor.dispatch.R.id.promptTitle;
    public static final int promptToolbar = com.cyridor.dispatch.R.id.promptToolbar;
    public static final int secondaryButton = com.cyridor.dispatch.R.id.secondaryButton;
    /**
     * The select_list_dialog_ and stamp_ names keep snake_case in both the field and the generated
     * id.
     */
    public static final int select_list_dialog_cta_btn = com.cyridor.dispatch.R.id.select_list_dialog_cta_btn;
    public static final int select_list_dialog_options = com.cyridor.dispatch.R.id.select_list_dialog_options;
    public static final int stamp_groupView = com.cyridor.dispatch.R.id.stamp_groupView;
    public static final int stamp_imageView = com.cyridor.dispatch.R.id.stamp_imageView;
    public static final int stamp_message_textView = com.cyridor.dispatch.R.id.stamp_message_textView;
    public static final int stamp_title_textView = com.cyridor.dispatch.R.id.stamp_title_textView;
    public static final int subTitleText = com.cyridor.dispatch.R.id.subTitleText;
    public static final int text_field_edit_text = com.cyridor.dispatch.R.id.text_field_edit_text;
    /**
     * Field and generated names differ here: the value is the id named text_input_error_icon, so
     * that is the name to search for.
     */
    public static final int text_field_error_icon = com.cyridor.dispatch.R.id.text_input_error_icon;
    /**
     * Also named differently: the value is the generated id textinput_error, spelled without the
     * underscore in text_input_error_icon.
     */
    public static final int text_field_error_text = com.cyridor.dispatch.R.id.textinput_error;
    /**
     * Named differently as well: reads textinput_helper_text, while text_field_edit_text and
     * text_field_layout around it keep matching names.
     */
    public static final int text_field_helper_text = com.cyridor.dispatch.R.id.textinput_helper_text;
    public static final int text_field_layout = com.cyridor.dispatch.R.id.text_field_layout;
    public static final int titleText = com.cyridor.dispatch.R.id.titleText;
    /**
     * toolbar is a separate generated id from promptToolbar.
     */
    public static final int toolbar = com.cyridor.dispatch.R.id.toolbar;
}
