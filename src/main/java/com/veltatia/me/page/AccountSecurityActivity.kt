/*
 * Lets the user change their password or delete their account. Clicking either row opens a dialog,
 * and confirmed input goes to the view model's changePassword or deleteAccount. Results come back
 * through three LiveData that initData observes: deleteSuccess, successMessage and error. Messages
 * are shown as toasts, and a successful deletion routes to the login screen and closes the task's
 * activities.
 */
package com.veltatia.me.page

import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.me.R
import com.veltatia.me.databinding.ActivityAccountSecurityBinding
import com.veltatia.me.viewmodel.AccountSecurityViewModel
import com.veltatia.utils.ext.clickExt

@Route(path = "/me/AccountSecurityActivity")
class AccountSecurityActivity : BaseBVMActivity<ActivityAccountSecurityBinding, AccountSecurityViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_account_security

    override fun createViewModel(): AccountSecurityViewModel = AccountSecurityViewModel()

    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(mBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        mBinding.changePasswordLayout.clickExt {
            showChangePasswordDialog()
        }

        mBinding.deleteAccountLayout.clickExt {
            showDeleteAccountDialog()
        }
    }

    override fun initData() {
        // Only true acts; a false emission is ignored.
        mViewModel.deleteSuccess.observe(this) { success ->
            if (success) {
                toast("账号已注销")
                // Login is launched before finishAffinity closes this activity and those below it
                // with the same affinity, so back cannot return to screens of the deleted account.
                ARouter.getInstance().build("/app/LoginActivity").navigation()
                finishAffinity()
            }
        }

        mViewModel.successMessage.observe(this) {
            // Null messages are skipped, here and for error.
            it?.let { msg -> toast(msg) }
        }

        mViewModel.error.observe(this) {
            it?.let { msg -> toast(msg) }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun showChangePasswordDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val etOldPassword = dialogView.findViewById<EditText>(R.id.etOldPassword)
        val etNewPassword = dialogView.findViewById<EditText>(R.id.etNewPassword)

        // A null positive listener keeps the builder from wiring its own click handling, which the
        // show listener below replaces.
        val dialog = MaterialAlertDialogBuilder(this)
            .setTitle("修改密码")
            .setView(dialogView)
            .setPositiveButton("确认", null)
            .setNegativeButton("取消", null)
            .create()

        // Override the positive button so the dialog stays open on invalid input
        dialog.setOnShowListener {
            // The dialog's buttons only exist once it is shown, which is why the listener is
            // attached inside setOnShowListener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val oldPwd = etOldPassword.text.toString().trim()
                val newPwd = etNewPassword.text.toString().trim()
                // Checks run in order on trimmed text: old "abc" and new " 12345 " pass the empty
                // check, but the new password is 5 characters, so a toast appears and the dialog
                // stays open.
                when {
                    oldPwd.isEmpty() || newPwd.isEmpty() -> toast("请填写完整信息")
                    newPwd.length < 6 -> toast("新密码至少6位")
                    else -> {
                        // The dialog closes as soon as the request is handed off; success or
                        // failure arrives later through the successMessage and error observers.
                        mViewModel.changePassword(oldPwd, newPwd)
                        dialog.dismiss()
                    }
                }
            }
        }

        dialog.show()
    }

    private fun showDeleteAccountDialog() {
        MaterialAlertDialogBuilder(this)
            .setTitle("注销账号")
            .setMessage("注销后，你的所有数据将被永久删除且无法恢复。确定要注销账号吗？")
            .setPositiveButton("确定注销") { _, _ ->
                mViewModel.deleteAccount()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun toast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
