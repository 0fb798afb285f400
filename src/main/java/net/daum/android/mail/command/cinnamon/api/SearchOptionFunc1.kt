/*
 * Exposes the interface's getSearchOption as a function value taking a header map.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import retrofit2.Call

fun ICinnamonInterface.searchOptionFunc1(): (Map<String, String>) -> Call<SearchOption> = this::getSearchOption
