/*
 * Runs a login/register screen that pushes taps and text edits into a LoginViewModel and draws its
 * LiveData back onto an ActivityLoginBinding. initView wires everything in three steps: setupUI,
 * then setupListeners, then observeViewModel. A single text watcher copies all three fields into
 * the view model and revalidates after every edit, and onResume repeats that sync. The mode flag
 * decides whether submit logs in or registers. updateUI resets the agreement checkbox and
 * revalidates each time it runs, and a successful result returns RESULT_OK and closes the screen.
 */
package com.veltatia.pigicecream.splash.page

import com.alibaba.android.arouter.facade.annotation.Route
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.veltatia.core.mvvm.BaseBVMActivity
import com.veltatia.pigicecream.R
import com.veltatia.pigicecream.databinding.ActivityLoginBinding
import com.veltatia.pigicecream.splash.viewmodel.LoginViewModel
import com.veltatia.utils.ext.clickExt

/**
 * 登录/注册Activity
 */
@Route(path = "/app/LoginActivity")
class LoginActivity : BaseBVMActivity<ActivityLoginBinding, LoginViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun createViewModel(): LoginViewModel {
        return LoginViewModel()
    }

    /**
     * setupUI runs updateUI before any observer exists, so the labels and the confirm-password
     * visibility are set even while isLoginMode has no value, which updateUI reads as login mode.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setupUI()
        setupListeners()
        observeViewModel()
    }

    private fun setupUI() {
        updateUI()
    }

    private fun setupListeners() {
        // 切换登录/注册模式
        clickExt(mBinding.tvSwitchAction) {
            // No view is changed here; updateUI runs only from setupUI and the isLoginMode
            // observer.
            mViewModel.toggleMode()
        }


        // 提交按钮
        clickExt(mBinding.btnSubmit) {
            // Only an explicit true calls login; false or null calls register.
            if (mViewModel.isLoginMode.value == true) {
                mViewModel.login()
            } else {
                mViewModel.register()
            }
        }

        // 密码可见性切换
        clickExt(mBinding.ivTogglePassword) {
            togglePasswordVisibility(mBinding.etPassword, mBinding.ivTogglePassword)
        }

        // 确认密码可见性切换
        clickExt(mBinding.ivToggleConfirmPassword){
            // Both toggles share togglePasswordVisibility, and each field's own inputType holds
            // its shown or hidden state.
            togglePasswordVisibility(mBinding.etConfirmPassword, mBinding.ivToggleConfirmPassword)
        }

        // 监听回车键跳转到下一个输入框
        mBinding.etPhone.setOnEditorActionListener { _, _, _ ->
            mBinding.etPassword.requestFocus()
            // Returning true marks the editor action consumed, and any action id from the phone
            // field moves focus to the password field.
            true
        }

        // 协议复选框变化
        mBinding.cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            mViewModel.onAgreementChanged(isChecked)
        }

        // 设置协议富文本
        setupAgreementText()
    }

    private fun observeViewModel() {
        // 观察登录模式的变化
        mViewModel.isLoginMode.observe(this) { isLoginMode ->
            updateUI()
        }

        // 观察表单有效性
        mViewModel.isFormValid.observe(this) { isValid ->
            mBinding.btnSubmit.isEnabled = isValid
            // A disabled submit button is also dimmed to half opacity.
            mBinding.btnSubmit.alpha = if (isValid) 1.0f else 0.5f
        }

        // 观察手机号有效性
        mViewModel.isPhoneValid.observe(this) { isValid ->
            // 可在此处动态更新输入框样式
            mBinding.phoneInputLayout.background = if (isValid) {
                getDrawable(R.drawable.bg_login_input)
            } else {
                getDrawable(R.drawable.bg_login_input_error)
            }
        }


        // 观察登录结果
        mViewModel.loginResult.observe(this) { result ->
            result.onSuccess {
                // The success value of the result is shown as the toast text.
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                // 登录成功，返回上一页
                setResult(RESULT_OK)
                // Setting RESULT_OK before finish tells the screen that started this one that the
                // operation succeeded.
                finish()
            }
            result.onFailure {
                // The failure's exception is not shown; every failure gives the same message.
                Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show()
            }
        }

        // 观察加载状态
        mViewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                // 显示加载状态
                mBinding.loadingOverlay.visibility = View.VISIBLE

                // 启动缩放动画
                val animation = AnimationUtils.loadAnimation(this, R.anim.scale_pulse)
                // The pulse animation is loaded and started each time loading turns true, and
                // clearAnimation in the other branch stops it.
                mBinding.loadingIcon.startAnimation(animation)
            } else {
                // 隐藏加载状态
                mBinding.loadingIcon.clearAnimation() // 停止动画
                mBinding.loadingOverlay.visibility = View.GONE
            }
        }

        // 观察Toast消息
        mViewModel.toastMessage.observe(this) { message ->
            message?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
                // Null messages are skipped by let; after showing one, the view model is asked to
                // clear it.
                mViewModel.clearToastMessage()
            }
        }

        // 监听输入框变化
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null text becomes an empty string, so the view model never receives null.
                mViewModel.phone = mBinding.etPhone.text?.toString() ?: ""
                mViewModel.password = mBinding.etPassword.text?.toString() ?: ""
                mViewModel.confirmPassword = mBinding.etConfirmPassword.text?.toString() ?: ""
                mViewModel.validateForm()
            }
        }

        mBinding.etPhone.addTextChangedListener(textWatcher)
        mBinding.etPassword.addTextChangedListener(textWatcher)
        mBinding.etConfirmPassword.addTextChangedListener(textWatcher)
    }

    /**
     * 设置协议富文本
     */
    private fun setupAgreementText() {
        // Both span ranges are found by searching this text, so each bracketed title must appear
        // in it; indexOf gives -1 for a missing title.
        val text = "我已阅读并同意《用户协议》和《隐私政策》"
        val spannableString = SpannableString(text)

        // 设置用户协议点击事件
        val userAgreementStart = text.indexOf("《用户协议》")
        // "我已阅读并同意" is 7 chars, so 《用户协议》 spans 7 to 13 (end exclusive), and after 和 at 13, 《隐私政策》
        // spans 14 to 20.
        val userAgreementEnd = userAgreementStart + "《用户协议》".length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/me/UserAgreementActivity").navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                // Links use the paint's link color without an underline.
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, userAgreementStart, userAgreementEnd, 0)

        // 设置隐私政策点击事件
        val privacyStart = text.indexOf("《隐私政策》")
        val privacyEnd = privacyStart + "《隐私政策》".length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/me/PrivacyPolicyActivity").navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ds.linkColor
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyEnd, 0)

        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the press highlight.
        mBinding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        mBinding.tvAgreement.highlightColor = android.graphics.Color.TRANSPARENT
        mBinding.tvAgreement.text = spannableString
    }


    /**
     * 切换密码可见性
     */
    private fun togglePasswordVisibility(editText:EditText,iconView: android.widget.ImageView) {

        // Only the visible-password text type counts as shown, because that is exactly what the
        // else branch sets. Any other input type is treated as hidden, so the tap reveals the
        // text.
        if (editText.inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            // 密码可见 -> 隐藏
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Only the hidden state switches the typeface to MONOSPACE; the visible branch leaves
            // the typeface as it is.
            editText.typeface = Typeface.MONOSPACE
            iconView.setImageResource(R.drawable.ic_password_visibility_off)
        } else {
            // 密码隐藏 -> 可见
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            iconView.setImageResource(R.drawable.ic_password_visibility_on)
        }

        // 光标移到末尾
        editText.setSelection(editText.text?.length ?: 0)

    }

    /**
     * 更新UI显示（登录/注册模式）
     */
    private fun updateUI() {
        // A missing mode value is treated as login mode.
        val isLoginMode = mViewModel.isLoginMode.value ?: true

        if (isLoginMode) {
            mBinding.layoutConfirmPassword.visibility = View.GONE
            mBinding.btnSubmit.text = "登录"
            mBinding.tvSwitchHint.text = "还没有账号？"
            mBinding.tvSwitchAction.text = "立即注册"
        } else {
            mBinding.layoutConfirmPassword.visibility = View.VISIBLE
            mBinding.btnSubmit.text = "注册"
            mBinding.tvSwitchHint.text = "已有账号？"
            mBinding.tvSwitchAction.text = "立即登录"
        }

        // 更新协议状态
        mBinding.cbAgreement.isChecked = false
        // This is called directly because the checkbox listener fires only on a real change, and
        // during setupUI it is not yet registered.
        mViewModel.onAgreementChanged(false)

        // 更新表单验证状态
        mViewModel.validateForm()
    }

    /**
     * onResume mirrors the text watcher, so the view model and the form validity match the field
     * contents whenever the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // 页面恢复时重新验证表单
        mViewModel.phone = mBinding.etPhone.text?.toString() ?: ""
        mViewModel.password = mBinding.etPassword.text?.toString() ?: ""
        mViewModel.confirmPassword = mBinding.etConfirmPassword.text?.toString() ?: ""
        mViewModel.validateForm()
    }
}
