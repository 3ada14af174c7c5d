/*
 * Sets up the app's only Compose screen: it collects four appearance preferences from
 * SessionStore, maps them to SdupanTheme arguments, and composes AppNavHost inside
 * ProvideSharedViewModels under that theme. Each flow has a fixed initial value, so the first
 * frame uses these defaults until stored values arrive, and changing any of them recomposes the
 * theme.
 */
package com.melteno.sdupan

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melteno.sdupan.session.SessionStore
import com.melteno.sdupan.ui.nav.AppNavHost
import com.melteno.sdupan.ui.theme.SdupanTheme
import com.melteno.sdupan.ui.theme.accentPresetOf
import com.melteno.sdupan.ui.vm.ProvideSharedViewModels

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            /*
             同步订阅主题色/圆角/主题模式/动态取色，并映射为 SdupanTheme 入参。
            */
            val accentPresetId by SessionStore.accentFlow.collectAsState(initial = "#EC4899")
            val cornerStyleId by SessionStore.radiusFlow.collectAsState(initial = "medium")
            val themeModeId by SessionStore.themeModeFlow.collectAsState(initial = "system")
            val useDynamicColor by SessionStore.dynamicColorFlow.collectAsState(initial = false)

            // 强调色与品牌窄色
            val accentPreset = remember(accentPresetId) { accentPresetOf(accentPresetId) }

            // 圆角缩放比例：small 缩小、large 放大更显柔和
            val cornerScale = remember(cornerStyleId) {
                // Any id other than small or large, including the initial medium, gives scale 1.0.
                when (cornerStyleId) {
                    "small" -> 0.7f
                    "large" -> 1.35f
                    else -> 1.0f
                }
            }

            // 浅/深色/系统：将主题模式 id 转为 darkTheme 单一布尔，并交由 SdupanTheme 承接业务配色。
            val systemDark = isSystemInDarkTheme()
            // The system mode and any unrecognized id follow isSystemInDarkTheme, so only then
            // does toggling the device's dark mode change the theme.
            val isDark = when (themeModeId) {
                "light" -> false
                "dark" -> true
                else -> systemDark
            }
            SdupanTheme(
                darkTheme = isDark,
                accentColor = accentPreset.color,
                brandColor = accentPreset.secondary,
                cornerScale = cornerScale,
                dynamicColor = useDynamicColor
            ) {
                // The color is transparent, so this Surface fills the screen without painting a
                // background of its own.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color.Transparent
                ) {
                    // AppNavHost is composed inside this wrapper, so every destination it shows
                    // shares what the wrapper provides.
                    ProvideSharedViewModels {
                        AppNavHost()
                    }
                }
            }
        }
    }
}
