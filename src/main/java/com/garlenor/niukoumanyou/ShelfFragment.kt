/*
 * Shows the bookshelf as a plain list of book names read from the bookshelf preferences. A centred
 * hint is laid over the list when there are no names. refresh rebuilds the adapter from storage on
 * every call and returns early while no view exists.
 */
package com.garlenor.niukoumanyou

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONArray

/**
 * 书架 tab：列出书架上的书（SharedPreferences bookshelf/books 中的 JSON 数组），为空时显示提示
 */
class ShelfFragment : Fragment() {

    private var listView: ListView? = null
    private var emptyView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = FrameLayout(context)
        listView = ListView(context).also { root.addView(it) }
        emptyView = TextView(context).apply {
            text = "书架还是空的，去书城看看吧"
            gravity = Gravity.CENTER
            // Added after the list so it draws on top; refresh hides it once any name exists.
            root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        refresh()
        return root
    }

    override fun onDestroyView() {
        listView = null
        emptyView = null
        super.onDestroyView()
    }

    /**
     * 重新读取书架
     */
    fun refresh() {
        val list = listView ?: return
        val json = list.context.getSharedPreferences("bookshelf", Context.MODE_PRIVATE).getString("books", null)
        val names = mutableListOf<String>()
        try {
            // A missing entry is read as an empty array. Only this constructor can throw here, so
            // malformed JSON leaves the list empty and shows the hint.
            val books = JSONArray(json ?: "[]")
            for (i in 0 until books.length()) {
                // Entries that are not objects, or whose name is missing or blank, are skipped,
                // e.g. [{"name":"A"},{"name":" "},3] lists only A.
                books.optJSONObject(i)?.optString("name")?.takeIf { it.isNotBlank() }?.let { names.add(it) }
            }
        } catch (_: Exception) {
        }
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, names)
        emptyView?.visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }
}
