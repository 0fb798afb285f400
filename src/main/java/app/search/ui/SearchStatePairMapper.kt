package app.search.ui

import search.SearchState

class SearchStatePairMapper {

    /**
     * Pairs keep argument order, with the state first and the int second.
     */
    companion object {
        // Combines a search state with an int value
        val pairMapper: (SearchState, Int) -> Pair<SearchState, Int> = { listIsEmpty, value -> Pair(listIsEmpty, value) }
    }

}
