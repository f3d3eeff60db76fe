/*
 * Phases of a load. SupportListFragment keys the progress view on LOADING and the retry offer on
 * ERRORED.
 */
package com.zendesk.sdk.ui;

public enum LoadingState {
    LOADING,
    DISPLAYING,
    ERRORED
}
