/*
 * Holds the ids of the layouts these screens inflate as public static fields, so screen code reads
 * each id by field name. Most values come from R.layout, but fadeIn and slideIn come from R.anim
 * and belong to an animation loader such as AnimationUtils, not to a LayoutInflater. Field names
 * often differ from resource names, and some resources are reachable under two fields, so trace
 * uses by the resource name on the right-hand side.
 */
package cardreader.ui.impl;

/**
 * Layout (and animation) ids these screens inflate, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class LayoutIds {
    /**
     * O, U and V hold the tip_selection, payment_summary and processing_icon layout ids
     * respectively.
     */
    public static final int O = com.cyridor.dispatch.R.layout.tip_selection;
    public static final int U = com.cyridor.dispatch.R.layout.payment_summary;
    public static final int V = com.cyridor.dispatch.R.layout.processing_icon;
    /**
     * Each value is read from com.cyridor.dispatch.R, so the resource must exist under that R
     * class or this file fails to compile.
     */
    public static final int activity_reader_usb_device_attached = com.cyridor.dispatch.R.layout.activity_reader_usb_device_attached;
    /**
     * appListItem and app_list_item hold the same id, R.layout.app_list_item, so either field
     * gives the same layout and editing that file affects callers of both.
     */
    public static final int appListItem = com.cyridor.dispatch.R.layout.app_list_item;
    public static final int app_list_item = com.cyridor.dispatch.R.layout.app_list_item;
    public static final int bluetoothPrompt = com.cyridor.dispatch.R.layout.bluetooth_prompt;
    public static final int buttonItem = com.cyridor.dispatch.R.layout.button_item;
    public static final int cardMessage = com.cyridor.dispatch.R.layout.card_message;
    public static final int cardPaymentFragment = com.cyridor.dispatch.R.layout.card_payment_fragment;
    public static final int connectionSelection = com.cyridor.dispatch.R.layout.connection_selection;
    /**
     * error points to payment_error_message, a different layout from fragmentPaymentError's
     * fragment_payment_error; the two are not interchangeable.
     */
    public static final int error = com.cyridor.dispatch.R.layout.payment_error_message;
    public static final int f = com.cyridor.dispatch.R.layout.tipping_settings_screen;
    /**
     * f0 is unrelated to f above: f0 holds card_reader, while f holds tipping_settings_screen.
     */
    public static final int f0 = com.cyridor.dispatch.R.layout.card_reader;
    /**
     * An R.anim id, not a layout: pass it to an animation loader, not to a LayoutInflater.
     */
    public static final int fadeIn = com.cyridor.dispatch.R.anim.fade_in;
    public static final int fragmentAppLink = com.cyridor.dispatch.R.layout.fragment_app_link;
    public static final int fragmentGratuity = com.cyridor.dispatch.R.layout.fragment_gratuity;
    public static final int fragmentPaymentAmount = com.cyridor.dispatch.R.layout.fragment_payment_amount;
    public static final int fragmentPaymentError = com.cyridor.dispatch.R.layout.fragment_payment_error;
    public static final int fragmentPaymentProgress = com.cyridor.dispatch.R.layout.fragment_payment_progress;
    public static final int fragmentReaderConfirm = com.cyridor.dispatch.R.layout.fragment_reader_confirm;
    public static final int fragmentReaderList = com.cyridor.dispatch.R.layout.fragment_reader_list;
    public static final int fragmentReaderPrompt = com.cyridor.dispatch.R.layout.fragment_reader_prompt;
    public static final int fragmentSignature = com.cyridor.dispatch.R.layout.fragment_signature;
    /**
     * fragmentTipping and fragment_tipping further down both hold R.layout.fragment_tipping, the
     * same id.
     */
    public static final int fragmentTipping = com.cyridor.dispatch.R.layout.fragment_tipping;
    public static final int fragment_card_reader_status = com.cyridor.dispatch.R.layout.fragment_card_reader_status;
    public static final int fragment_connecting = com.cyridor.dispatch.R.layout.fragment_connecting;
    public static final int fragment_direct_pair_status = com.cyridor.dispatch.R.layout.fragment_direct_pair_status;
    public static final int fragment_high_contrast = com.cyridor.dispatch.R.layout.fragment_high_contrast;
    public static final int fragment_reader_scan = com.cyridor.dispatch.R.layout.fragment_reader_scan;
    public static final int fragment_reader_status = com.cyridor.dispatch.R.layout.fragment_reader_status;
    public static final int fragment_refund = com.cyridor.dispatch.R.layout.fragment_refund;
    public static final int fragment_terminal_tipping_custom_amount = com.cyridor.dispatch.R.layout.fragment_terminal_tipping_custom_amount;
    public static final int fragment_terminal_tipping_predefined_options = com.cyridor.dispatch.R.layout.fragment_terminal_tipping_predefined_options;
    public static final int fragment_tipping = com.cyridor.dispatch.R.layout.fragment_tipping;
    /**
     * fragment_tipping_settings, fragment_tipping_settings_modal, f (tipping_settings_screen) and
     * terminalTippingSettingsModal are four distinct layouts, so a change to tipping settings may
     * need to be made in each.
     */
    public static final int fragment_tipping_settings = com.cyridor.dispatch.R.layout.fragment_tipping_settings;
    public static final int fragment_tipping_settings_modal = com.cyridor.dispatch.R.layout.fragment_tipping_settings_modal;
    /**
     * g holds the tipping_host layout; k0 and l0 below hold the tip_selection header and option
     * item layouts.
     */
    public static final int g = com.cyridor.dispatch.R.layout.tipping_host;
    public static final int headerItem = com.cyridor.dispatch.R.layout.header_item;
    public static final int high_contrast_option = com.cyridor.dispatch.R.layout.high_contrast_option;
    public static final int itemDetailText = com.cyridor.dispatch.R.layout.item_detail_text;
    public static final int itemInfoPresentation = com.cyridor.dispatch.R.layout.item_info_presentation;
    public static final int itemUpdating = com.cyridor.dispatch.R.layout.item_updating;
    public static final int k0 = com.cyridor.dispatch.R.layout.tip_selection_header_item;
    public static final int l0 = com.cyridor.dispatch.R.layout.tip_selection_option_item;
    public static final int list_item_reader = com.cyridor.dispatch.R.layout.list_item_reader;
    public static final int list_item_readers_header = com.cyridor.dispatch.R.layout.list_item_readers_header;
    public static final int pairModeScene = com.cyridor.dispatch.R.layout.pair_mode_scene;
    public static final int paymentDetails = com.cyridor.dispatch.R.layout.payment_details;
    /**
     * paymentReaderFragment and cardPaymentFragment are separate layouts despite their similar
     * names.
     */
    public static final int paymentReaderFragment = com.cyridor.dispatch.R.layout.payment_reader_fragment;
    public static final int pinEntryLayout = com.cyridor.dispatch.R.layout.pin_entry_layout;
    public static final int powerOnScene = com.cyridor.dispatch.R.layout.power_on_scene;
    public static final int processingLayout = com.cyridor.dispatch.R.layout.processing_layout;
    public static final int readerConnection = com.cyridor.dispatch.R.layout.reader_connection;
    public static final int readerDetails = com.cyridor.dispatch.R.layout.reader_details;
    public static final int readerHeader = com.cyridor.dispatch.R.layout.reader_header;
    public static final int readerItem = com.cyridor.dispatch.R.layout.reader_item;
    public static final int readerScanning = com.cyridor.dispatch.R.layout.reader_scanning;
    public static final int readerStatusFragment = com.cyridor.dispatch.R.layout.reader_status_fragment;
    public static final int readerSupportFragment = com.cyridor.dispatch.R.layout.reader_support_fragment;
    /**
     * Like fadeIn, an R.anim id for an animation loader rather than a layout.
     */
    public static final int slideIn = com.cyridor.dispatch.R.anim.slide_in;
    public static final int terminalTippingSettingsModal = com.cyridor.dispatch.R.layout.terminal_tipping_settings_modal;
    public static final int tipping_predefined_option_view = com.cyridor.dispatch.R.layout.tipping_predefined_option_view;

    /**
     * Private, so no instance can be created; callers only read the static fields.
     */
    private LayoutIds() {
    }
}
