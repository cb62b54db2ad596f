package callback

import android.net.Uri

// 链接对话框回调接口
interface LinkDialogListener {
    /** 用户选中了一个链接 */
    fun onLinkSelected(anchorUrl: String?, fullUri: Uri?)
    /** 用户点击了确认 */
    fun onConfirm()
    /** 对话框关闭 */
    fun onDismiss()
}
