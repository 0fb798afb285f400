package net.daum.android.mail.command.cinnamon.api

/**
 * 요청에 대한 cancel 정보를 담은 클래스입니다. <br/>
 * cancel() 이 호출되면 등록된 cancellable 이 호출됩니다. <br/>
 */
class CinnamonRequestCancel {
    private var cancellable: (() -> Unit)? =  null

    /**
     * Does nothing if no cancellable has been set yet; a later set replaces the earlier one.
     */
    fun cancel() {
        cancellable?.invoke()
    }

    fun setCanncellable(cancellable: () -> Unit) {
        this.cancellable = cancellable
    }
}
