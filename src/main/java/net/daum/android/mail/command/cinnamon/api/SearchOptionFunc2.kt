/*
 * Exposes the interface's getSearchOption2 as a function value taking a header map.
 */
package net.daum.android.mail.command.cinnamon.api

import net.daum.android.mail.command.cinnamon.model.settings.SearchOption
import retrofit2.Call

fun ICinnamonInterface.searchOptionFunc2(): (Map<String, String>) -> Call<SearchOption> = this::getSearchOption2
