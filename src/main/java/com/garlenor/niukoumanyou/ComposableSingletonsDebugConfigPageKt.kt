/*
 * Holds five fixed composable lambdas for the debug configuration page. lambda_1 draws a
 * back-arrow icon with no content description; lambda_2 to lambda_5 are RowScope text labels for
 * the DJX and Nov configuration buttons and two save actions. Each is created once and reused.
 */
package com.garlenor.niukoumanyou

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 调试配置页面中复用的可组合项：
 * - lambda_1：返回箭头图标
 * - lambda_2 ~ lambda_5：按钮文本
 */
object `ComposableSingletons$DebugConfigPageKt` {
    internal val lambda_1: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text("短剧 (DJX) 配置")
    }
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text("小说 (Nov) 全量配置")
    }
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text("保存并应用")
    }
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text("保存并应用到工程")
    }
}
