/*
 * Rebinds an address row whenever its checkbox changes, in the adapter's scope and with its
 * context; the new checked value itself is ignored.
 */
package addressbook.adapter

import android.widget.CompoundButton

/**
 * 주소록 레이아웃 체크박스 액션 리스너
 */
 class CheckChangeListener(private val adapter: AddressListAdapter, private val holder: AddressItemHolder) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        with(adapter) { holder.bindRowState(mContext) }
    }

}
