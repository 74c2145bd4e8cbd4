package com.syvavio.network.streaming;

/**
 * Defines callbacks for reporting exceptions and other events.
 *
 */
public interface ExceptionReporter {

    /**
     * Called if there was an unexpected exception thrown during the execution.
     *
     * @param p_exception exception to be reported.
     */
    void reportError(Throwable p_exception);

    /**
     * Reports an anticipated failure in execution, which should result
     * in a retry of an operation.
     *
     * @param p_message an error message describing the nature of the failure.
     */
    void reportFailure(String p_message);

    /**
     * Reports a general message that isn't on it's own an error and doesn't
     * require special processing other than informing the user.
     *
     * @param p_message
     */
    void reportNote(String p_message);
}
