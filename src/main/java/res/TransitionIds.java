/*
 * Constants copying transition resource ids from the generated R.transition class under upper-case
 * names, sorted by name; entries ending in _FROM_ or _TO_ plus a step name are separate resources
 * from their plain counterparts, not aliases, so each holds its own id.
 */
package res;

/**
 * Ids of the transitions these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class TransitionIds {
    /**
     * Each field is read from R.transition when this class first loads; a resource removed from
     * src/main/res makes the matching line fail to compile.
     */
    public static final int ENTER_CONFIRM = com.cyridor.dispatch.R.transition.enter_confirm;
    public static final int ENTER_DEFAULT = com.cyridor.dispatch.R.transition.enter_default;
    public static final int ENTER_ERROR = com.cyridor.dispatch.R.transition.enter_error;
    public static final int ENTER_ERROR_FROM_CONFIRM = com.cyridor.dispatch.R.transition.enter_error_from_confirm;
    public static final int ENTER_FAILURE = com.cyridor.dispatch.R.transition.enter_failure;
    public static final int ENTER_FIRST = com.cyridor.dispatch.R.transition.enter_first;
    public static final int ENTER_INSERT_CARD = com.cyridor.dispatch.R.transition.enter_insert_card;
    public static final int ENTER_PIN_ENTRY = com.cyridor.dispatch.R.transition.enter_pin_entry;
    /**
     * ENTER_PROCESSING and the four ENTER_PROCESSING_FROM_ ids below it are five distinct
     * resources; using the plain one where a _FROM_ one was used changes which transition file is
     * loaded.
     */
    public static final int ENTER_PROCESSING = com.cyridor.dispatch.R.transition.enter_processing;
    public static final int ENTER_PROCESSING_FROM_CONFIRM = com.cyridor.dispatch.R.transition.enter_processing_from_confirm;
    public static final int ENTER_PROCESSING_FROM_ERROR = com.cyridor.dispatch.R.transition.enter_processing_from_error;
    public static final int ENTER_PROCESSING_FROM_INSERT_CARD = com.cyridor.dispatch.R.transition.enter_processing_from_insert_card;
    public static final int ENTER_PROCESSING_FROM_RESULT = com.cyridor.dispatch.R.transition.enter_processing_from_result;
    public static final int ENTER_PROGRESS = com.cyridor.dispatch.R.transition.enter_progress;
    public static final int ENTER_READ_CARD = com.cyridor.dispatch.R.transition.enter_read_card;
    public static final int ENTER_READ_CARD_FROM_INSERT_CARD = com.cyridor.dispatch.R.transition.enter_read_card_from_insert_card;
    public static final int ENTER_RESULT = com.cyridor.dispatch.R.transition.enter_result;
    public static final int ENTER_RESULT_FROM_ERROR = com.cyridor.dispatch.R.transition.enter_result_from_error;
    public static final int ENTER_RESULT_FROM_INSERT_CARD = com.cyridor.dispatch.R.transition.enter_result_from_insert_card;
    public static final int ENTER_RESULT_FROM_PROMPT = com.cyridor.dispatch.R.transition.enter_result_from_prompt;
    public static final int ENTER_RESULT_FROM_SIGNATURE = com.cyridor.dispatch.R.transition.enter_result_from_signature;
    /**
     * ENTER_RESULT_STATUS and EXIT_RESULT_STATUS name their own resources, distinct from
     * ENTER_RESULT and EXIT_RESULT.
     */
    public static final int ENTER_RESULT_STATUS = com.cyridor.dispatch.R.transition.enter_result_status;
    public static final int ENTER_SIGNATURE = com.cyridor.dispatch.R.transition.enter_signature;
    public static final int ENTER_SIGNATURE_FROM_INSERT_CARD = com.cyridor.dispatch.R.transition.enter_signature_from_insert_card;
    public static final int ENTER_SWIPE = com.cyridor.dispatch.R.transition.enter_swipe;
    public static final int ENTER_TRANSACTION = com.cyridor.dispatch.R.transition.enter_transaction;
    /**
     * Exit ids do not mirror enter ids one for one: ENTER_FAILURE and ENTER_PROGRESS have only
     * EXIT_TO_FAILURE and EXIT_TO_PROGRESS as counterparts, and ENTER_FIRST and ENTER_TRANSACTION
     * have none.
     */
    public static final int EXIT_CONFIRM = com.cyridor.dispatch.R.transition.exit_confirm;
    public static final int EXIT_DEFAULT = com.cyridor.dispatch.R.transition.exit_default;
    public static final int EXIT_ERROR = com.cyridor.dispatch.R.transition.exit_error;
    /**
     * EXIT_ERROR_TO_PROMPT, like the other _TO_PROMPT ids, has no matching ENTER_PROMPT field; on
     * the enter side only ENTER_RESULT_FROM_PROMPT names that step.
     */
    public static final int EXIT_ERROR_TO_PROMPT = com.cyridor.dispatch.R.transition.exit_error_to_prompt;
    public static final int EXIT_INSERT_CARD = com.cyridor.dispatch.R.transition.exit_insert_card;
    public static final int EXIT_PIN_ENTRY = com.cyridor.dispatch.R.transition.exit_pin_entry;
    public static final int EXIT_PROCESSING = com.cyridor.dispatch.R.transition.exit_processing;
    public static final int EXIT_PROCESSING_TO_PROMPT = com.cyridor.dispatch.R.transition.exit_processing_to_prompt;
    public static final int EXIT_READ_CARD = com.cyridor.dispatch.R.transition.exit_read_card;
    /**
     * EXIT_READ_CARD has two _TO_ variants, to insert card and to prompt, and each is its own
     * resource.
     */
    public static final int EXIT_READ_CARD_TO_INSERT_CARD = com.cyridor.dispatch.R.transition.exit_read_card_to_insert_card;
    public static final int EXIT_READ_CARD_TO_PROMPT = com.cyridor.dispatch.R.transition.exit_read_card_to_prompt;
    public static final int EXIT_RESULT = com.cyridor.dispatch.R.transition.exit_result;
    public static final int EXIT_RESULT_STATUS = com.cyridor.dispatch.R.transition.exit_result_status;
    /**
     * EXIT_RESULT_TO_PROCESSING is a separate resource from ENTER_PROCESSING_FROM_RESULT, though
     * the two names describe the same step from both sides.
     */
    public static final int EXIT_RESULT_TO_PROCESSING = com.cyridor.dispatch.R.transition.exit_result_to_processing;
    public static final int EXIT_SIGNATURE = com.cyridor.dispatch.R.transition.exit_signature;
    public static final int EXIT_SIGNATURE_TO_TRANSACTION = com.cyridor.dispatch.R.transition.exit_signature_to_transaction;
    public static final int EXIT_SWIPE = com.cyridor.dispatch.R.transition.exit_swipe;
    public static final int EXIT_TO_FAILURE = com.cyridor.dispatch.R.transition.exit_to_failure;
    public static final int EXIT_TO_PROGRESS = com.cyridor.dispatch.R.transition.exit_to_progress;
}
