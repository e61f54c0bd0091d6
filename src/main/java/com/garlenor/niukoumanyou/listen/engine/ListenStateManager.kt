/*
 * Keeps the current listening book in a process-wide object; setCurrentBook updates both the field
 * behind the getter and a StateFlow of the book's URL, which holds null once listening ends.
 */
package com.garlenor.niukoumanyou.listen.engine

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 听书的书籍：书名与地址
 */
data class ListenBook(val name: String, val url: String)

/**
 * 听书状态：当前在听的书籍；听书引擎本身不在本工程中
 */
object ListenStateManager {

    private var book: ListenBook? = null
    private val urlFlow = MutableStateFlow<String?>(null)

    /** 当前书籍的地址 */
    val currentBookUrlFlow: StateFlow<String?> = urlFlow

    fun getCurrentBook(): ListenBook? = book

    /**
     * 开始（传入书籍）或结束（传入 null）听书任务
     */
    fun setCurrentBook(book: ListenBook?) {
        this.book = book
        // StateFlow skips equal values, so switching to a different book with the same URL does
        // not notify collectors.
        urlFlow.value = book?.url
    }
}
