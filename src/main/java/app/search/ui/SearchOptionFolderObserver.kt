/*
 * Turns picks from a search option view into updates of the shared option model: kind 0 takes a
 * folder and any other kind a numeric option. Each branch changes the view model's optionModel in
 * place and then emits that same object through optionSubject.
 */
package app.search.ui

import app.folder.FolderTypes
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.search.view.SearchOptionView
import selection.ValueConsumer

class SearchOptionFolderObserver(private val optionView: SearchOptionView, private val kind: Int) : ValueConsumer<Any?> {
  override fun accept(value: Any?) {
    when (kind) {
      0 -> {
        val sFolder = value as SFolder
        optionView.viewModel.let { vm ->
          vm.optionModel.let {
            // The folder id is preferred, then the folder type name, then the display name.
            it.searchFolderId = sFolder.folderId ?: FolderTypes.getFolderTypeName(sFolder) ?: sFolder.displayName
            vm.optionSubject.onNext(it)
          }
        }
        // emit folder change
      }
      else -> {
        val option = (value as Number).toInt()
        // emit option change
        optionView.viewModel.let { vm ->
          vm.optionModel.let {
            it.changeOption(option)
            vm.optionSubject.onNext(it)
          }
        }
      }
    }
  }
}
