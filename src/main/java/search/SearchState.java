/*
 * Lists three data-stream search states: no keyword, no result, and searched.
 */
package search;

public enum SearchState {

    DATA_STREAM_NO_SEARCH_KEYWORD,
    DATA_STREAM_NO_SEARCH_RESULT,
    DATA_STREAM_SEARCHED
}
