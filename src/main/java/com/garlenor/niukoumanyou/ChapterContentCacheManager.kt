/*
 * Stores chapter text in the app's cache directory as one UTF-8 file per chapter URL, named by the
 * URL's MD5 hex digest plus ".txt". Writes and reads pass through the same validity check: save
 * refuses text that is too short or looks like an error message, and load deletes such a file and
 * returns null. Each method rebuilds the folder and file name from the context and URL on every
 * call, so the only shared state is the files on disk. Exceptions are caught in every public
 * method: save, remove and clearAll print them, load returns null, isCached returns false and
 * getCacheSize returns 0.
 */
package com.garlenor.niukoumanyou

import android.content.Context
import java.io.File
import java.security.MessageDigest

/**
 * 章节内容本地缓存管理器
 * 
 * 缓存位置：context.cacheDir/chapter_contents/
 * 缓存策略：永久存储，除非调用 clearAll() 清理
 */
object ChapterContentCacheManager {
    
    /**
     * Subfolder under context.cacheDir that holds every cached chapter; clearAll wipes it and then
     * creates it again.
     */
    private const val CACHE_DIR_NAME = "chapter_contents"
    
    /**
     * 获取缓存目录
     */
    private fun getCacheDir(context: Context): File {
        // Every public method goes through here, so even isCached and getCacheSize create the
        // folder when it is missing.
        val dir = File(context.cacheDir, CACHE_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
    
    /**
     * 生成缓存文件名（基于URL的MD5）
     */
    private fun generateFileName(url: String): String {
        // The same URL always hashes to the same name, which is how save, load, isCached and
        // remove all reach one entry; the 16-byte digest becomes 32 hex characters, so every name
        // is 36 characters including ".txt".
        val md5 = MessageDigest.getInstance("MD5")
        val hash = md5.digest(url.toByteArray())
        return hash.joinToString("") { "%02x".format(it) } + ".txt"
    }
    
    /**
     * 验证内容是否有效
     * @return true 表示内容有效，false 表示无效（不应该缓存）
     */
    private fun isValidContent(content: String?): Boolean {
        // 1. 空内容无效
        if (content.isNullOrEmpty()) {
            // Both null and "" are rejected before any trimming.
            return false
        }
        
        // 2. 过短的内容无效
        if (content.trim().length < 10) {
            // Surrounding whitespace does not count: "  第一章  " trims to 3 characters and is
            // rejected.
            return false
        }
        
        // 3. 检查是否包含常见的错误提示
        val errorPatterns = listOf(
            "加载失败", "请求失败", "网络错误", "连接超时",
            "请检查网络", "重新打开", "获取失败", "解析失败",
            "服务器错误", "404", "500", "error", "Error", "ERROR"
        )
        
        // Matching is a case-insensitive substring search anywhere in the text, so a long chapter
        // that merely contains "404" or "error" is also rejected; the first hit is logged and ends
        // the check.
        for (pattern in errorPatterns) {
            if (content.contains(pattern, ignoreCase = true)) {
                android.util.Log.w("ChapterContentCache", "检测到错误提示: $pattern")
                return false
            }
        }
        
        return true
    }
    
    /**
     * 判断内容是否有效（公开方法）
     */
    fun isContentValid(content: String?): Boolean {
        // Public form of the same check, so callers can apply exactly the rule that save and load
        // use.
        return isValidContent(content)
    }
    
    /**
     * 保存章节内容到缓存
     */
    fun save(context: Context, chapterUrl: String, content: String) {
        try {
            // 验证内容有效性，错误内容不缓存
            if (!isValidContent(content)) {
                // Nothing is written in this case, so an earlier file for this URL stays as it
                // was.
                android.util.Log.w("ChapterContentCache", "内容无效，不缓存: $chapterUrl")
                return
            }
            
            val cacheDir = getCacheDir(context)
            val fileName = generateFileName(chapterUrl)
            val file = File(cacheDir, fileName)
            // Replaces any existing file for this URL instead of appending to it.
            file.writeText(content, Charsets.UTF_8)
            android.util.Log.d("ChapterContentCache", "缓存成功: $chapterUrl (${content.length}字符)")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 从缓存读取章节内容
     * @return 缓存的内容，如果不存在或内容无效则返回null
     */
    fun load(context: Context, chapterUrl: String): String? {
        return try {
            val cacheDir = getCacheDir(context)
            val fileName = generateFileName(chapterUrl)
            val file = File(cacheDir, fileName)
            if (file.exists()) {
                val content = file.readText(Charsets.UTF_8)
                // 验证缓存内容有效性
                if (!isValidContent(content)) {
                    android.util.Log.w("ChapterContentCache", "缓存内容无效，删除: $chapterUrl")
                    file.delete()  // 删除无效缓存
                    null
                } else {
                    content
                }
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    
    /**
     * 检查章节内容是否已缓存
     */
    fun isCached(context: Context, chapterUrl: String): Boolean {
        return try {
            val cacheDir = getCacheDir(context)
            val fileName = generateFileName(chapterUrl)
            val file = File(cacheDir, fileName)
            // Only checks that the file exists and does not read or validate it, so this can
            // return true for a file that load then deletes and reports as null.
            file.exists()
        } catch (e: Exception) {
            false
        }
    }
    
    /**
     * 删除指定章节的缓存
     */
    fun remove(context: Context, chapterUrl: String) {
        try {
            val cacheDir = getCacheDir(context)
            val fileName = generateFileName(chapterUrl)
            val file = File(cacheDir, fileName)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 清空所有章节缓存
     */
    fun clearAll(context: Context) {
        try {
            val cacheDir = getCacheDir(context)
            // The folder is recreated right away so later calls find it in place.
            cacheDir.deleteRecursively()
            cacheDir.mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * 清理无效的缓存文件（包含错误信息的文件）
     * @return 清理的文件数量
     */
    fun cleanInvalidCache(context: Context): Int {
        var cleanedCount = 0
        try {
            val cacheDir = getCacheDir(context)
            // getCacheDir has already tried to create the folder, so this only returns early when
            // that attempt failed.
            if (!cacheDir.exists()) return 0
            
            // listFiles gives null when the folder cannot be listed, and then nothing is cleaned;
            // only top-level files ending in ".txt" are examined.
            cacheDir.listFiles()?.forEach { file ->
                if (file.isFile && file.name.endsWith(".txt")) {
                    try {
                        val content = file.readText(Charsets.UTF_8)
                        if (!isValidContent(content)) {
                            file.delete()
                            cleanedCount++
                            android.util.Log.d("ChapterContentCache", "清理无效缓存: ${file.name}")
                        }
                    } catch (e: Exception) {
                        // 读取失败的文件也删除
                        file.delete()
                        // A file that cannot be read is deleted and counted the same as one with
                        // invalid text.
                        cleanedCount++
                        android.util.Log.w("ChapterContentCache", "清理损坏缓存: ${file.name}")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (cleanedCount > 0) {
            android.util.Log.i("ChapterContentCache", "共清理 $cleanedCount 个无效缓存文件")
        }
        return cleanedCount
    }
    
    /**
     * 获取缓存大小（字节）
     */
    fun getCacheSize(context: Context): Long {
        return try {
            val cacheDir = getCacheDir(context)
            // Adds the lengths of all files under the folder, including nested ones and files that
            // do not end in ".txt".
            cacheDir.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
        } catch (e: Exception) {
            0L
        }
    }
}
