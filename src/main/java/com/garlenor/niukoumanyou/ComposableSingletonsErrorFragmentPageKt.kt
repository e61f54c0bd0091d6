/*
 * Holds one reusable RowScope composable, lambda_1, that shows the retry label on the error page's
 * button.
 */
package com.garlenor.niukoumanyou

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 错误页面中复用的可组合项：重试按钮的文本
 */
object `ComposableSingletons$ErrorFragmentPageKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text("重试")
    }
}
