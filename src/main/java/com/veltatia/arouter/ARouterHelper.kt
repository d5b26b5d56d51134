package com.veltatia.arouter

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 路由初始化与带参跳转
 */
object ARouterHelper {

    /** Route tables that arouter-compiler generates here (module "app") and that arouter-api ships. */
    private val ROUTE_TABLES = listOf("Root\$\$app", "Providers\$\$app", "Interceptors\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")

    fun initARouter(app: Application) {
        // Registers the generated tables by name, as ARouter's build plugin does, so routes resolve
        // without ARouter scanning the APK's dex files.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in ROUTE_TABLES) {
            val name = "com.alibaba.android.arouter.routes.ARouter\$\$$table"
            if (runCatching { Class.forName(name) }.isSuccess) register.invoke(null, name)
        }
        ARouter.init(app)
    }

    fun jumpWithParams(path: String, params: Map<String, String>) {
        val postcard = ARouter.getInstance().build(path)
        params.forEach { (key, value) -> postcard.withString(key, value) }
        postcard.navigation()
    }
}
