package com.evdanix.qbankapp.appqbank

import com.blankj.utilcode.util.SPUtils
import org.greenrobot.eventbus.EventBus
import standin.backend.BackendStandIn
import java.nio.file.Paths

/**
 * Robolectric's test application (it picks Test<App> by name): a fresh back-end stand-in on a free
 * port for each test, the base-URL setting pointed at it, and library singletons that outlive one
 * test's application (SPUtils' cache, EventBus' default bus) started anew.
 */
class TestAQbankApplication : AQbankApplication() {
    lateinit var backend: BackendStandIn

    override fun onCreate() {
        listOf(SPUtils::class.java to "SP_UTILS_MAP").forEach { (cls, name) ->
            (cls.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        backend = BackendStandIn.start(0, Paths.get("stubs/backend/seed.tsv"))
        getSharedPreferences("app_env", MODE_PRIVATE).edit()
            .putString("api_base_url", "http://127.0.0.1:${backend.port()}/").commit()
        super.onCreate()
    }
}
