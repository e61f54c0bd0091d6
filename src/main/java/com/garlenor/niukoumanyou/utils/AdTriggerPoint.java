/*
 * Names each ad placement in the app, grouped by ad type (splash, rewarded, interstitial, banner,
 * native). Each constant pairs a string key with a Chinese display label.
 */
package com.garlenor.niukoumanyou.utils;

public enum AdTriggerPoint {
    // 开屏广告
    SPLASH_LOAD("splash_load", "小说开屏"),

    // 激励广告 (REWARDED)
    REWARDED_OUT("reward_out", "激励 - 小说外置"),
    REWARDED_MAIN("reward_main", "激励 - 小说内置"),
    /**
     * This key is camelCase, unlike the snake_case keys of the other constants, so code matching
     * on getValue must use it exactly.
     */
    REWARDED_BOOK_SEARCH_UNLOCK("bookSearchUnlock", "激励 - 小说搜索解锁"),
    REWARDED_CHAPTER_UNLOCK("chapter_unlock", "激励 - 章节解锁"),
    REWARDED_WELFARE("reward_welfare", "激励 - 福利页"),
    REWARDED_BOOK_OPEN("book_open", "激励 - 书籍阅读"),

    // 插屏广告 (INTER)
    // 1. 固定位置
    INTER_OUT("inter_out", "插屏 - 外置"),
    INTER_MAIN("inter_main", "插屏 - 内置"),
    INTER_OUT_IN_MAIN("inter_out_in_main", "插屏 - 外置进主页"),
    
    // 2. 定时触发 & 交互触发
    INTER_HOME_TIMING("inter_home_timing", "定时插屏-首页"),
    INTER_CATEGORY_TIMING("inter_category_timing", "定时插屏 - 分类"),
    INTER_SEARCH_TIMING("inter_search_timing", "定时插屏 - 搜索界面"),
    INTER_DETAIL_TIMING("inter_detail_timing", "定时插屏 - 详情界面"),
    INTER_READ_TIMING("inter_read_timing", "定时插屏 - 阅读界面"),
    INTER_PROFILE_TIMING("inter_profile_timing", "定时插屏 - 个人中心"),
    INTER_DRAMA_TIMING("inter_drama_timing", "定时插屏 - 短剧"),
    INTER_VIDEO_TIMING("inter_video_timing", "定时插屏 - 视频"),
    INTER_WELFARE_TIMING("inter_welfare_timing", "定时插屏 - 福利"),
    INTER_SEARCH("inter_search", "插屏 - 搜索界面"),
    INTER_IN_READ("inter_in_read", "插屏 - 进入阅读界面"),
    INTER_OUT_READ("inter_out_read", "插屏 - 退出阅读界面"),
    INTER_CHANGE_CHAPTER("inter_change_chapter", "插屏 - 跳转章节"),
    
    INTER_CLICK_BOOKSHELF("inter_click_bookshelf", "插屏 - 点击书架"),
    INTER_OPEN_PLAYLET("inter_open_playlet", "插屏 - 打开短剧"),
    INTER_CHANGE_PLAYLET("inter_change_playlet", "插屏 - 切换短剧集数"), // 短剧页切换集数


    // 横幅广告 (BANNER)
    BANNER_SEARCH_BOTTOM("banner_search_bottom", "横幅 - 小说搜索底部"),
    BANNER_BOOKSHELF_BOTTOM("banner_bookshelf_bottom", "横幅 - 小说书架底部"),
    BANNER_READ_BOTTOM("banner_read_bottom", "横幅 - 小说阅读界面底部"),
    /**
     * The key is singular "banner_setting_bottom" even though the constant says SETTINGS.
     */
    BANNER_SETTINGS_BOTTOM("banner_setting_bottom", "横幅-设置界面底部"),

    // 原生广告 (NATIVE)
    NATIVE_STORE("native_store", "原生-书城"),
    NATIVE_READ("native_read", "原生-阅读");

    /**
     * Both fields are final and set only by the constructor from each constant's arguments.
     */
    private final String value;
    private final String description;

    AdTriggerPoint(String value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * This returns the string key, not the constant's name(). For example, REWARDED_OUT.getValue()
     * is "reward_out", while name() is "REWARDED_OUT".
     */
    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
