package com.velvonex.sdk.iapi.callback;

/**
 * Carries nothing: the exit choice is the status code (EXIT_GAME or CONTINUE_GAME).
 */
public class ExitResult {
}
